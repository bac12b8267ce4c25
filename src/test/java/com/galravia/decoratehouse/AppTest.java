package com.galravia.decoratehouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galravia.decoratehouse.db.DBOpenHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a small HTTP server in this JVM, set as the JVM's proxy, answers the app's
 * requests with the JSON each test gives (by path, or path and query) and records what it got.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    private HttpServer server;
    private final Map<String, String> replies = Collections.synchronizedMap(new HashMap<String, String>());
    /** "METHOD path?query" then, for a body, a blank line and the body. */
    protected final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        Field helper = DBOpenHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getRawPath();
                String query = exchange.getRequestURI().getRawQuery();
                String line = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query);
                String body = new String(read(exchange.getRequestBody()), "UTF-8");
                requests.add(body.isEmpty() ? line : line + "\n\n" + body);
                String reply = replies.containsKey(line.substring(line.indexOf(' ') + 1))
                        ? replies.get(line.substring(line.indexOf(' ') + 1)) : replies.get(path);
                byte[] bytes = reply == null ? new byte[0] : reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Answers a path under the app's server, e.g. "/resource/decoratehouse/home/page". */
    protected void reply(String pathAndQuery, String json) {
        replies.put(pathAndQuery, json);
    }

    /** The requests received whose request line contains the text. */
    protected List<String> requested(String text) {
        List<String> found = new ArrayList<String>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.split("\n")[0].contains(text)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds (replies arrive on it), at most 10 s. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while so that pending replies are delivered. */
    protected void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** Destroys the activity, as the system does once the user has left it. */
    protected static void destroy(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    /** Whether a Volley queue was stopped: its cache thread has ended. */
    protected static boolean stopped(Object queue) throws InterruptedException {
        Thread dispatcher = ReflectionHelpers.getField(queue, "mCacheDispatcher");
        dispatcher.join(2000);
        return !dispatcher.isAlive();
    }
}
