/*
 * Gates SDK setup behind a consent prompt and remembers the answer in the "cocos_game" preferences
 * under "user_authorized_state". authorize stores the listener and then does one of two things.
 * When the manifest "channel" meta-data matches one of two fixed values, it grants consent at
 * once. Otherwise it opens a chain of dialogs: the agreement dialog, then on refusal a second
 * refusal dialog, then on a second refusal an exit dialog. The exit dialog can reopen the
 * agreement dialog or end through listener.onExit. Accepting either of the first two dialogs goes
 * through initChannelSdks, which sets the in-memory flag, notifies the listener and persists the
 * flag.
 */
package com.smart.game.cocos2dx;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.smart.game.analytics.EventTracker;
import com.smart.game.cocos2dx.view.CustomDialog;
import com.smart.game.hulumanor.R;

/**
 * 用户主动进行数据授权
 */
public class UserAuthManager {

    /**
     * Seeded from preferences in the constructor and set to true only by initChannelSdks; no
     * method in this class sets it back to false.
     */
    private boolean authorized = false;
    private Context context;
    /**
     * Set by authorize and read by the dialog buttons. While it is null, accepting does nothing
     * and exiting sends no callback.
     */
    private AuthListener listener;

    public interface AuthListener {
        void  onAuthorized();
        void onExit(String code);
    }

    public UserAuthManager(Context context) {
        this.context = context;
        authorized = readAuthorizedState();
    }

    /**
     * Returns true on both paths and does not check the stored flag, so calling it again after
     * consent still runs the flow.
     */
    public boolean authorize(AuthListener listener) {
        this.listener = listener;
        if (!"notification".equals(getChannel())
                && !"amigolauncher".equals(getChannel())) {
            showAgreementDialog();
            return true;
        }
        initChannelSdks();
        return true;
    }

    private String getChannel() {
        String value = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle throws and is caught, leaving the empty default. A
            // missing key yields null, which matches neither skip value and so leads to the
            // dialog.
            value = info.metaData.getString("channel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void showAgreementDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("温馨提示");

        View view = LayoutInflater.from(context).inflate(R.layout.authorize_dialog_content_view, null);
        TextView textView = view.findViewById(R.id.message_view);

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(context.getString(R.string.auth_message1));
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "http://games.example/static/privacy/videoprotocol.html";
                openUrl(url);
                // Both dialogs route their links through openUrl and use the event label to record
                // which dialog the tap came from.
                EventTracker.onEvent(context, "click_user_agreement", "UserAuthManagershowDialog1");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default underline while keeping the link colour.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "http://games.example/static/privacy/pubprivacy.html";
                openUrl(url);
                EventTracker.onEvent(context, "click_privacy_policy", "UserAuthManagershowDialog1");
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // These offsets index into the text of auth_message1, so they must stay in step with that
        // string resource or the links and their colour land on the wrong characters. Each range
        // gets both a ClickableSpan and a colour span.
        spannable.setSpan(userAgreement, 31, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 31, 37,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privacyPolicy, 38, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 38, 44,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setContentView(view);
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initChannelSdks();
                dialog.dismiss();
                EventTracker.onEvent(context, "auth_dialog1", "label_sure");
            }
        });
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRefusalDialog();
                dialog.dismiss();
                EventTracker.onEvent(context, "auth_dialog1", "label_cancel");
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        // Logged after show(), so the show event is recorded only once the dialog has been
        // displayed.
        EventTracker.onEvent(context, "auth_dialog1", "label_show");
    }

    private void showRefusalDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("温馨提示");

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(context.getString(R.string.auth_message2));
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "http://games.example/static/privacy/videoprotocol.html";
                openUrl(url);
                EventTracker.onEvent(context, "click_user_agreement", "UserAuthManagershowDialog2");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "http://games.example/static/privacy/pubprivacy.html";
                openUrl(url);
                EventTracker.onEvent(context, "click_privacy_policy", "UserAuthManagershowDialog2");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // These offsets refer to auth_message2 and follow the same rule as in the agreement
        // dialog. Here the text is set as the builder's message rather than through a custom view.
        spannable.setSpan(userAgreement, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 6, 12,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(privacyPolicy, 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#2a92cc")), 13, 19,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage(spannable);

        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initChannelSdks();
                dialog.dismiss();
                EventTracker.onEvent(context, "auth_dialog2", "label_sure");
            }
        });
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The refusal dialog is dismissed before the exit dialog is shown, so only one
                // prompt is open at a time.
                dialog.dismiss();
                showExitDialog();
                EventTracker.onEvent(context, "auth_dialog2", "label_cancel");
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        EventTracker.onEvent(context, "auth_dialog2", "label_show");
    }

    private void initChannelSdks() {
        // Requires a listener; without one the flag stays false and nothing is saved. With one,
        // the in-memory flag is set before the callback runs and the preference is written after
        // the callback returns.
        Log.d("ChannelsHelper", "initChannelSdks: 0");
        if (listener != null) {
            authorized = true;
            listener.onAuthorized();
            saveAuthorizedState(true);
        }
    }

    private void showExitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage(R.string.auth_message3);

        builder.setPositiveButton("查看协议", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Returns to the first dialog, so the user can cycle through the agreement,
                // refusal and exit dialogs until accepting or exiting.
                dialog.dismiss();
                showAgreementDialog();
                EventTracker.onEvent(context, "auth_dialog3", "label_sure");
            }
        });
        builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Exiting is left to the listener; this manager only closes its own dialog.
                    listener.onExit("");
                }
                dialog.dismiss();
                EventTracker.onEvent(context, "auth_dialog3", "label_cancel");
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        EventTracker.onEvent(context, "auth_dialog3", "label_show");
    }

    public boolean isAuthorized() {
        return authorized;
    }

    private boolean readAuthorizedState() {
        SharedPreferences prefs = context.getSharedPreferences(
                "cocos_game", Context.MODE_PRIVATE);
        return prefs.getBoolean("user_authorized_state", false);
    }

    /**
     * Reads the same preference as the constructor without creating a manager. It reflects the
     * last saved value, not any instance's in-memory flag.
     */
    public static boolean isUserAuthorized(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "cocos_game", Context.MODE_PRIVATE);
        return prefs.getBoolean("user_authorized_state", false);
    }

    private void saveAuthorizedState(boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(
                "cocos_game", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("user_authorized_state", value);
        // commit writes synchronously, so the value is stored before initChannelSdks returns.
        editor.commit();
    }

    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setClass(context, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        // NEW_TASK lets the browser activity start even when the stored context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
