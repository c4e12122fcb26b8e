/*
 * Describes one image load and runs it: a Builder collects the URL, target view, size, decoding
 * options, tag and callback, and start or into builds a request and submits it to the factory's
 * executor. On a worker thread the request drains a queue of steps seeded with a DefaultStep, and
 * steps may enqueue further ones through addStep. An exception ends the run through an ErrorStep
 * with code 2000. Results pass through a wrapper that sets the bitmap on a live, matching
 * ImageView and delivers callbacks either on the main thread or on the thread reporting them.
 */
package com.bytedance.sdk.component.image.c;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bytedance.sdk.component.image.ImageResult;
import com.bytedance.sdk.component.image.ImageTask;
import com.bytedance.sdk.component.image.ImageThread;
import com.bytedance.sdk.component.image.ImageRequestBuilder;
import com.bytedance.sdk.component.image.ResultCallback;
import com.bytedance.sdk.component.image.ResultType;
import com.bytedance.sdk.component.image.StepListener;
import com.bytedance.sdk.component.image.b.StatusListener;
import com.bytedance.sdk.component.image.c.a.MemoryCacheBuilder;
import com.bytedance.sdk.component.image.d.DefaultStep;
import com.bytedance.sdk.component.image.d.ErrorStep;
import com.bytedance.sdk.component.image.d.RequestStep;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class ImageRequest implements ImageTask {
    private String url;
    private String cacheKey;
    private String viewTag;
    private MemoryCacheBuilder memoryCacheBuilder;
    private ImageView.ScaleType scaleType;
    private Bitmap.Config bitmapConfig;
    private int width;
    private int height;
    private ResultType resultType;
    private boolean cacheEnabled;
    private boolean fadeIn;
    private ResultCallback resultCallback;
    /**
     * Weak so a pending request does not keep the view alive; it wraps null when the request came
     * from start, so get then returns null.
     */
    private WeakReference<ImageView> viewRef;
    /**
     * Steps run in FIFO order, and the concurrent queue lets steps be added from any thread while
     * the worker polls.
     */
    private Queue<RequestStep> queue = new LinkedBlockingQueue<>();
    /**
     * Bound to the main looper so view updates and MAIN-thread callbacks are posted to the UI
     * thread, whichever thread builds the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageThread thread;
    private boolean active = true;
    private StatusListener statusListener;
    private StepListener stepListener;
    /**
     * Volatile because it is read by the worker loop and by addStep, possibly on different
     * threads.
     */
    private volatile boolean cancelled;

    private ImageRequest(Builder builder) {
        this.url = builder.url;
        this.resultCallback = new ResultCallbackWrapper(builder.callback);
        // viewRef must be assigned before setViewTag below, which writes the tag onto the view
        // through it.
        this.viewRef = new WeakReference<>(builder.view);
        this.memoryCacheBuilder = builder.memoryCacheBuilder == null ? MemoryCacheBuilder.create() : builder.memoryCacheBuilder;
        this.scaleType = builder.scaleType;
        this.bitmapConfig = builder.bitmapConfig;
        this.width = builder.width;
        this.height = builder.height;
        this.resultType = builder.resultType == null ? ResultType.BITMAP : builder.resultType;
        this.thread = builder.thread == null ? ImageThread.MAIN : builder.thread;
        this.stepListener = builder.stepListener;
        // With an empty or null tag, viewTag stays null, and the success path then never sets the
        // bitmap on the view because the tag match fails.
        if (!TextUtils.isEmpty(builder.tag)) {
            setViewTag(builder.tag);
            setCacheKey(builder.tag);
        }
        this.cacheEnabled = !builder.ignoreCache;
        this.fadeIn = builder.fadeInFlag;
        // The DefaultStep is queued first, so the worker runs it before any step added later.
        queue.add(new DefaultStep());
    }

    public String getUrl() {
        return url;
    }

    public MemoryCacheBuilder getMemoryCacheBuilder() {
        return memoryCacheBuilder;
    }

    public ResultCallback getResultCallback() {
        return resultCallback;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getViewTag() {
        return viewTag;
    }

    public void setViewTag(String viewTag) {
        // the tag lets a finished request check that the view still belongs to it
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().setTag(1094453505, viewTag);
        }
        this.viewTag = viewTag;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isFadeIn() {
        return fadeIn;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public StatusListener getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Returns false once the request is cancelled so no new work is queued; otherwise the step
     * runs after those already queued.
     */
    public boolean addStep(RequestStep step) {
        if (cancelled) {
            return false;
        }
        return queue.add(step);
    }

    /**
     * Future of the worker run, set by submit; stays null if no executor was returned.
     */
    Future<?> task;

    private ImageTask submit() {
        try {
            // getInstance fails before ImageFactory.init; that exception is caught below and
            // reported as error 2000 instead of reaching the caller.
            ExecutorService executor = ImageFactory.getInstance().getExecutor();
            if (executor != null) {
                task = executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs until the queue is empty or cancelled is set; steps executed
                            // here may add more steps, which this loop then picks up in turn.
                            while (!cancelled) {
                                RequestStep step = queue.poll();
                                if (step == null) {
                                    break;
                                }
                                if (stepListener != null) {
                                    stepListener.onStepStart(step.getName(), ImageRequest.this);
                                }
                                step.execute(ImageRequest.this);
                                if (stepListener != null) {
                                    stepListener.onStepEnd(step.getName(), ImageRequest.this);
                                }
                            }
                            // Checked after the loop so a cancellation between steps is reported
                            // as failure 1003 rather than ending silently.
                            if (cancelled) {
                                fail(1003, "canceled", null);
                            }
                        } catch (Throwable throwable) {
                            // Any Throwable from a step or listener is reported as failure 2000,
                            // and the end event is sent under the name "exception" since the
                            // failing step is not in scope here.
                            fail(2000, throwable.getMessage(), throwable);
                            if (stepListener != null) {
                                stepListener.onStepEnd("exception", ImageRequest.this);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("ImageRequest", e.getMessage());
            ImageLogger.logError(e.getMessage());
            fail(2000, e.getMessage(), e);
        }
        // Returns the request even when submission failed, so the caller always gets an ImageTask.
        return this;
    }

    private void fail(int code, String message, Throwable throwable) {
        // Runs the ErrorStep inline on the current thread, then clears the queue so no leftover
        // step runs after the failure.
        new ErrorStep(code, message, throwable).execute(this);
        queue.clear();
    }

    /**
     * Each start or into builds a fresh ImageRequest from the fields set so far; the builder keeps
     * its state, so a second call reuses the same settings.
     */
    public static class Builder implements ImageRequestBuilder {
        private String url;
        private ResultCallback callback;
        private MemoryCacheBuilder memoryCacheBuilder;
        private ImageView.ScaleType scaleType;
        private Bitmap.Config bitmapConfig;
        private int width;
        private int height;
        private ResultType resultType;
        private ImageThread thread;
        private StepListener stepListener;
        private String tag;
        private boolean fadeInFlag;
        private boolean ignoreCache;
        private ImageView view;

        public ImageRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }


        @Override
        public ImageRequestBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        @Override
        public ImageRequestBuilder setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        @Override
        public ImageRequestBuilder setBitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        @Override
        public ImageRequestBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        @Override
        public ImageRequestBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        @Override
        public ImageRequestBuilder setResultType(ResultType resultType) {
            this.resultType = resultType;
            return this;
        }

        @Override
        public ImageRequestBuilder setStepListener(StepListener stepListener) {
            this.stepListener = stepListener;
            return this;
        }


        @Override
        public ImageRequestBuilder setIgnoreCache(boolean ignoreCache) {
            this.ignoreCache = ignoreCache;
            return this;
        }

        @Override
        public ImageTask start(ResultCallback callback) {
            this.callback = callback;
            ImageRequest request = new ImageRequest(this);
            return request.submit();
        }

        /**
         * Leaves callback as set by an earlier start on this builder, or null, in which case the
         * wrapper skips delegating.
         */
        @Override
        public ImageTask into(ImageView view) {
            this.view = view;
            ImageRequest request = new ImageRequest(this);
            return request.submit();
        }
    }

    /**
     * Wraps the caller's callback so view updates and the delivery thread are handled in one
     * place; a null delegate is allowed and simply skipped.
     */
    private class ResultCallbackWrapper implements ResultCallback {
        private ResultCallback delegate;

        public ResultCallbackWrapper(ResultCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onSuccess(final ImageResult result) {
            final ImageView view = viewRef.get();
            // The bitmap is set only when the view is still alive, the result is a bitmap, and the
            // view's tag still equals this request's viewTag; for example, if the view was later
            // taken by a request tagged "b", a finished request tagged "a" leaves it untouched.
            if (view != null
                    && resultType == ResultType.BITMAP
                    && isViewTagMatching(view)) {
                // The cast relies on resultType being BITMAP, checked just above.
                final Bitmap bitmap = (Bitmap) result.getData();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
            // With ImageThread.MAIN the callback is posted to the main looper; otherwise it runs
            // directly on the thread reporting the result.
            if (thread == ImageThread.MAIN) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null) {
                            delegate.onSuccess(result);
                        }
                    }
                });
            } else {
                if (delegate != null) {
                    delegate.onSuccess(result);
                }
            }
        }

        /**
         * A null viewTag never matches, even when the view has no tag, since both a null view tag
         * and equals(null) give false.
         */
        private boolean isViewTagMatching(ImageView view) {
            if (view != null) {
                Object tag = view.getTag(1094453505);
                if (tag != null && tag.equals(viewTag)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onFailed(final int code, final String message, final Throwable throwable) {
            // Failures follow the same thread rule as onSuccess but never touch the view.
            if (thread == ImageThread.MAIN) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate != null) {
                            delegate.onFailed(code, message, throwable);
                        }
                    }
                });
            } else {
                if (delegate != null) {
                    delegate.onFailed(code, message, throwable);
                }
            }
        }
    }
}
