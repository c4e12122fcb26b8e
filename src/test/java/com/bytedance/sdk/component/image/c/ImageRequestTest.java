/*
 * Robolectric tests for ImageRequest against a local HttpServer. The server sends a 3x2 PNG at
 * /a.png, a 302 at /moved and a 404 for any other path, and counts how often the image is sent.
 * load starts a request with a recording ResultCallback and pumps the main looper until a callback
 * arrives. The tests then check which thread got the result, what was decoded, whether the caches
 * saved a fetch, and the code and message of failed fetches.
 */
package com.bytedance.sdk.component.image.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bytedance.sdk.component.image.ImageConfig;
import com.bytedance.sdk.component.image.ImageResult;
import com.bytedance.sdk.component.image.ResultCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageRequestTest {
    /**
     * JUnit builds a new test instance for each test, so the count starts at zero each time; only
     * 200 responses raise it.
     */
    private final AtomicInteger fetches = new AtomicInteger();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3-by-2 bitmap, so a decoded width of 3 and height of 2 show the bytes arrived intact.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = path.equals("/a.png") ? image : "no image".getBytes();
            int status = path.equals("/a.png") ? 200 : path.equals("/moved") ? 302 : 404;
            if (status == 200) {
                fetches.incrementAndGet();
            }
            // Every response carries this header, but only the 302 status makes it a redirect,
            // pointing at https on port 1.
            ex.getResponseHeaders().add("Location", "https://127.0.0.1:1/a.png");
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Re-initialized with a default config before every test.
        ImageFactory.init(RuntimeEnvironment.getApplication(), new ImageConfig());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void fetchesDecodesAndDeliversOnMainThread() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        new ImageRequest.Builder().setUrl(base + "/a.png").into(view);
        // into() finishes asynchronously, so the view is polled until a drawable has been set.
        await(() -> view.getDrawable() != null);
        assertEquals(3, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        // setIgnoreCache forces a fresh fetch and decode instead of reusing the image the view
        // just got.
        Result r = load(new ImageRequest.Builder().setUrl(base + "/a.png").setIgnoreCache(true));
        assertSame(Looper.getMainLooper(), r.looper);
        Bitmap bitmap = (Bitmap) r.result.getData();
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
    }

    @Test
    public void repeatedRequestIsServedFromMemoryThenDiskCache() {
        assertNotNull(load(new ImageRequest.Builder().setUrl(base + "/a.png")).result);
        assertNotNull(load(new ImageRequest.Builder().setUrl(base + "/a.png")).result);
        // The second load got the bitmap without a new fetch.
        assertEquals(1, fetches.get());
        ImageFactory.init(RuntimeEnvironment.getApplication(), new ImageConfig()); // empty memory cache
        assertNotNull(load(new ImageRequest.Builder().setUrl(base + "/a.png")).result);
        // Still one fetch after the memory cache was emptied, so this bitmap came from the disk
        // cache.
        assertEquals(1, fetches.get());
        assertNotNull(load(new ImageRequest.Builder().setUrl(base + "/a.png").setIgnoreCache(true)).result);
        // Ignoring the cache makes the second real fetch.
        assertEquals(2, fetches.get());
    }

    @Test
    public void failedFetchReachesOnFailed() throws Exception {
        Result notFound = load(new ImageRequest.Builder().setUrl(base + "/missing.png"));
        assertNull(notFound.result);
        assertNotNull(notFound.code);
        // a redirect to https is not followed: its page must not become the image
        assertEquals(302, (int) load(new ImageRequest.Builder().setUrl(base + "/moved")).code);
        int closedPort;
        // Binding to port 0 and then closing the socket gives a port with nothing listening, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Result refused = load(new ImageRequest.Builder().setUrl("http://127.0.0.1:" + closedPort + "/a.png"));
        // A connection failure reports code 0 with a message, while the HTTP failures above report
        // a nonzero code such as the 302 status.
        assertEquals(0, (int) refused.code);
        assertNotNull(refused.msg);
    }

    private static Result load(com.bytedance.sdk.component.image.ImageRequestBuilder builder) {
        Result r = new Result();
        builder.start(r);
        // Both callbacks set looper last, so a non-null looper means the result fields are already
        // stored.
        await(() -> r.looper != null);
        assertNotNull("no callback", r.looper);
        return r;
    }

    private static void await(BooleanSupplier done) {
        // Polls for up to 5 seconds, idling the main looper each round so posted callbacks run. On
        // timeout it returns silently and the caller's assertions fail.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }

    private static class Result implements ResultCallback {
        /**
         * volatile because the callback may write it on a thread other than the polling test
         * thread. Its volatile write, made last, also makes the earlier plain fields visible to
         * the test. Recording Looper.myLooper shows which thread delivered the result.
         */
        volatile Looper looper;
        ImageResult result;
        Integer code;
        String msg;

        @Override
        public void onSuccess(ImageResult result) {
            this.result = result;
            looper = Looper.myLooper();
        }

        @Override
        public void onFailed(int code, String msg, Throwable t) {
            this.code = code;
            this.msg = msg;
            looper = Looper.myLooper();
        }
    }
}
