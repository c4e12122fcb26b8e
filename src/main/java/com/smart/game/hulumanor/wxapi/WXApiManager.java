/*
 * Wraps the WeChat open SDK for login, sharing and subscribe-message requests, and turns WeChat's
 * asynchronous replies into calls on the caller's callbacks. Each request method stores its
 * callback in one field per kind, checks its preconditions, builds an SDK request and sends it,
 * and reports a failed send at once through that callback. The reply arrives later: an intent
 * passed to handleIntent makes the SDK call onResp, which dispatches by command type to a handler
 * that maps the error code to success or an error message. Each invoke helper clears its callback
 * after calling it, so a stored callback fires at most once, and a new request of the same kind
 * replaces any callback still waiting.
 */
package com.smart.game.hulumanor.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;

import com.smart.game.hulumanor.R;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXApiManager implements IWXAPIEventHandler {
    /**
     * Process-wide instance created lazily by getInstance; it keeps whatever Context was passed on
     * the first call.
     */
    private static WXApiManager instance;
    /**
     * Created in registerApi from the constructor; every request method dereferences it without a
     * null check.
     */
    private IWXAPI api;
    /**
     * Used to register the refresh receiver, read the subscribe template id resource and start the
     * activity in onReq.
     */
    private Context context;

    /**
     * Single slot per request kind: a second authLogin before the first reply arrives overwrites
     * this, so only the latest caller hears the result.
     */
    AuthCallback authCallback;//授权登录回调
    ShareCallback shareCallback;//分享回调
    SubscribeCallback subscribeCallback;//订阅消息回调

    /**
     * Double-checked locking around construction; later calls return the existing instance and
     * ignore their context argument.
     */
    public static WXApiManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WXApiManager.class) {
                if (instance == null) {
                    instance = new WXApiManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The api field is always null on a fresh object, so every construction registers with WeChat
     * and adds one broadcast receiver.
     */
    public WXApiManager(Context context) {
        this.context = context;
        if (api == null) {
            registerApi(this.context);
        }
    }


    /**
     * Passes an intent received from WeChat to the SDK, which calls back into onReq or onResp on
     * this object; no callback fires until this is called.
     */
    public void handleIntent(Intent intent) {
        api.handleIntent(intent, this);
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * 注册到微信
     */
    public void registerApi(Context context) {
        // The third argument turns on the SDK's signature check of the installed WeChat app.
        api = WXAPIFactory.createWXAPI(context, "", true);
        api.registerApp("");
        // Registers again whenever WeChat sends its refresh broadcast; the receiver is never
        // unregistered here, so it lives as long as the context.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("");
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }

    private long lastRequestTime;

    /**
     * 微信授权登陆
     */
    public boolean authLogin(AuthCallback authCallback) {
        // Stored before the install check so that even the early failure reaches this caller's
        // onAuthError.
        this.authCallback = authCallback;

        if (!api.isWXAppInstalled()) {
            invokeAuthError("\u60a8\u7684\u8bbe\u5907\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
            return false;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // True only means the request was handed to WeChat; the auth code or error comes later
        // through onResp and handleAuthResp.
        boolean sendReq = api.sendReq(req);
        updateLastRequestTime();
        if (!sendReq)
            invokeAuthError("\u5fae\u4fe1\u5ba2\u6237\u7aef\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
        return sendReq;
    }

    /**
     * 分享文字到微信对话
     */
    public boolean shareText(String text, ShareCallback callback) {
        // Stored first so that the install-check error and a failed send both reach this callback.
        shareCallback = callback;

        if (!api.isWXAppInstalled()) {
            invokeShareError("\u60a8\u7684\u8bbe\u5907\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
            return false;
        }

        WXTextObject textObject = new WXTextObject();
        textObject.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        // The text is reused as the message description.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        boolean sendReq = api.sendReq(req);
        updateLastRequestTime();
        if (!sendReq)
            invokeShareError("\u5fae\u4fe1\u5ba2\u6237\u7aef\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
        return sendReq;
    }

    /**
     * 分享图像到微信对话
     */
    public boolean shareImage(Bitmap bitmap, ShareCallback callback) {
        shareCallback = callback;

        // The null check runs before the install check, so a null bitmap is reported even when
        // WeChat is missing.
        if (bitmap == null) {
            invokeShareError("\u5206\u4eab\u7684bitmap\u4e3a\u7a7a");
            return false;
        }

        if (!api.isWXAppInstalled()) {
            invokeShareError("\u60a8\u7684\u8bbe\u5907\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
            return false;
        }

        // The image object is built while the source bitmap is still usable; the source is
        // recycled a few lines below.
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // Always yields a 150x150 thumbnail regardless of aspect ratio, e.g. a 600x300 image is
        // squashed to 150x150.
        Bitmap newBitMap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        // createScaledBitmap may return the source bitmap itself when it is already 150x150
        if (newBitMap != bitmap) {
            bitmap.recycle();
        }
        // compressBitmap recycles the thumbnail; when createScaledBitmap returned the source
        // itself, that source is recycled here instead, so in both cases the caller's bitmap is
        // unusable after this method.
        msg.thumbData = compressBitmap(newBitMap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        boolean sendReq = api.sendReq(req);
        updateLastRequestTime();
        if (!sendReq)
            invokeShareError("\u5fae\u4fe1\u5ba2\u6237\u7aef\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
        return sendReq;
    }

    /**
     * 分享链接到微信对话
     */
    public boolean shareWebpage(String title, String description, String url, Bitmap thumbBitmap, ShareCallback callback) {
        shareCallback = callback;

        if (thumbBitmap == null) {
            invokeShareError("\u5206\u4eab\u7684bitmap\u4e3a\u7a7a");
            return false;
        }

        if (!api.isWXAppInstalled()) {
            invokeShareError("\u60a8\u7684\u8bbe\u5907\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
            return false;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // Not scaled, so the whole bitmap becomes the thumbnail, and because needRecycle is true
        // the caller's bitmap is recycled and must not be reused.
        msg.thumbData = compressBitmap(thumbBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        boolean sendReq = api.sendReq(req);
        updateLastRequestTime();
        if (!sendReq)
            invokeShareError("\u5fae\u4fe1\u5ba2\u6237\u7aef\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
        return sendReq;
    }

    /**
     * 分享小程序
     */
    public boolean shareMiniProgram(String title, String description, String webpageUrl, Bitmap thumbBitmap, String wxUserName, String path, ShareCallback callback) {
        shareCallback = callback;

        if (thumbBitmap == null) {
            invokeShareError("\u5206\u4eab\u7684bitmap\u4e3a\u7a7a");
            return false;
        }

        if (!api.isWXAppInstalled()) {
            invokeShareError("\u60a8\u7684\u8bbe\u5907\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
            return false;
        }

        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = webpageUrl;

        // Always targets the released mini program, never a development or preview build.
        miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObject.userName = wxUserName;
        miniProgramObject.path = path;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
        msg.title = title;
        msg.description = description;
        msg.thumbData = compressBitmap(thumbBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        // Only this share sets a scene; the other share methods leave the SDK's default scene on
        // the request.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        boolean sendReq = api.sendReq(req);
        updateLastRequestTime();
        if (!sendReq)
            invokeShareError("\u5fae\u4fe1\u5ba2\u6237\u7aef\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
        return sendReq;
    }

    public boolean subscribeMessage(int scene, SubscribeCallback callback) {
        subscribeCallback = callback;

        if (!api.isWXAppInstalled()) {
            invokeSubscribeError("\u60a8\u7684\u8bbe\u5907\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
            return false;
        }

        // Rejects WeChat builds whose supported API level is below the subscribe-message threshold
        // before any request is built.
        if (api.getWXAppSupportAPI() < Build.SUBSCRIBE_MESSAGE_SUPPORTED_SDK_INT) {
            invokeSubscribeError("\u60a8\u7684\u5fae\u4fe1\u7248\u672c\u4e0d\u652f\u6301\u8be5\u529f\u80fd\uff0c\u8bf7\u5347\u7ea7\u5fae\u4fe1app");
            return false;
        }
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = scene;
        // The template id comes from a string resource, so it is read through the stored context.
        req.templateID = context.getString(R.string.wx_subscribe_template_id);
        boolean sendReq = api.sendReq(req);
        if (!sendReq)
            invokeSubscribeError("\u5fae\u4fe1\u5ba2\u6237\u7aef\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
        updateLastRequestTime();
        return sendReq;
    }

    private void updateLastRequestTime() {
        lastRequestTime = System.currentTimeMillis();
    }

    /**
     * Encodes as PNG, for which Android ignores the quality value of 100; when needRecycle is true
     * the bitmap is recycled after encoding, and it must not have been recycled before.
     */
    public byte[] compressBitmap(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] thumbData = outStream.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so the bytes are already safe to
            // return.
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbData;
    }

    private String buildTransaction(final String type) {
        // Appends the current millis to the type to make the request's transaction id, e.g. "img"
        // at 12345 gives "img12345"; a null type gives just "12345".
        return ((type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only a show-message request from WeChat is handled; every other incoming request is
        // ignored.
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && baseReq instanceof ShowMessageFromWX.Req) {
            String url = "smartgame://hulumanor/friend?" + ((ShowMessageFromWX.Req) baseReq).message.messageExt;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Restricting to this app's package keeps the view intent from resolving to another
            // app's handler.
            intent.setPackage(context.getPackageName());
            // Needed because the stored context need not be an activity, and starting an activity
            // from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }


    @Override
    public void onResp(BaseResp baseResp) {
        // The casts in the cases rely on the SDK passing a response of the class that matches its
        // command type; unknown types are dropped and their callbacks stay set.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH: {
                handleAuthResp(baseResp);
                break;
            }
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                handleShareResp((SendMessageToWX.Resp) baseResp);
                break;
            }
            case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE: {
                handleSubscribeResp((SubscribeMessage.Resp) baseResp);
                break;
            }
            default:
                break;
        }
    }

    private void handleShareResp(SendMessageToWX.Resp baseResp) {
        // Only ERR_OK counts as success; cancel, denial and every other code give the same error
        // message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                //用户取消
                invokeShareError("\u5fae\u4fe1\u5206\u4eab\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                break;
            }
            case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                invokeShareError("\u5fae\u4fe1\u5206\u4eab\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                break;
            }
            case BaseResp.ErrCode.ERR_OK: {
                invokeShareSuccess();
                break;
            }
            default: {
                invokeShareError("\u5fae\u4fe1\u5206\u4eab\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                break;
            }

        }
    }

    /**
     * Clearing after the call means a late or repeated response finds no callback and does
     * nothing.
     */
    private void invokeShareSuccess() {
        if (shareCallback != null) {
            shareCallback.onShareSuccess();
            shareCallback = null;
        }
    }

    private void invokeShareError(String errorMsg) {
        if (shareCallback != null) {
            shareCallback.onShareError(errorMsg);
            shareCallback = null;
        }
    }

    private void handleSubscribeResp(SubscribeMessage.Resp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                //用户取消
                invokeSubscribeError("\u5fae\u4fe1\u8ba2\u9605\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                break;
            }
            case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                invokeSubscribeError("\u5fae\u4fe1\u8ba2\u9605\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                break;
            }
            case BaseResp.ErrCode.ERR_OK: {
                // A successful reply still counts as failure unless the user's action was
                // "confirm"; any other action gives an error instead of the openId.
                if (baseResp.action.equals("confirm")) {
                    invokeSubscribeSuccess(baseResp.openId, baseResp.scene);
                } else {
                    invokeSubscribeError("\u5fae\u4fe1\u53d6\u6d88\u6388\u6743\uff0c\u8bf7\u91cd\u8bd5");
                }

                break;
            }
            default: {
                invokeSubscribeError("\u5fae\u4fe1\u8ba2\u9605\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                break;
            }

        }
    }

    /**
     * Passes WeChat's openId and scene through unchanged and then clears the slot.
     */
    private void invokeSubscribeSuccess(String openId, int scene) {
        if (subscribeCallback != null) {
            subscribeCallback.onSubscribeSuccess(openId, scene);
            subscribeCallback = null;
        }
    }

    private void invokeSubscribeError(String errorMsg) {
        if (subscribeCallback != null) {
            subscribeCallback.onSubscribeError(errorMsg);
            subscribeCallback = null;
        }
    }

    /**
     * Every code except ERR_OK, including send failure, maps to the same error message.
     */
    private void handleAuthResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                invokeAuthError("\u5fae\u4fe1\u6388\u6743\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u6388\u6743\u6216\u8005\u4f7f\u7528\u6e38\u5ba2\u767b\u9646");
                break;
            }
            case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                invokeAuthError("\u5fae\u4fe1\u6388\u6743\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u6388\u6743\u6216\u8005\u4f7f\u7528\u6e38\u5ba2\u767b\u9646");
                break;
            }
            case BaseResp.ErrCode.ERR_SENT_FAILED: {
                invokeAuthError("\u5fae\u4fe1\u6388\u6743\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u6388\u6743\u6216\u8005\u4f7f\u7528\u6e38\u5ba2\u767b\u9646");
                break;
            }
            case BaseResp.ErrCode.ERR_OK: {
                // Only on success is the response cast to the auth response type to read the
                // authorization code.
                invokeAuthCode(((SendAuth.Resp) baseResp).code);
                break;
            }
            default: {
                invokeAuthError("\u5fae\u4fe1\u6388\u6743\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u6388\u6743\u6216\u8005\u4f7f\u7528\u6e38\u5ba2\u767b\u9646");
                break;
            }
        }
    }

    private void invokeAuthCode(String authCode) {
        if (authCallback != null) {
            authCallback.onAuthCode(authCode);
            authCallback = null;
        }
    }

    private void invokeAuthError(String errorMsg) {
        if (authCallback != null) {
            authCallback.onAuthError(errorMsg);
            authCallback = null;
        }
    }

}
