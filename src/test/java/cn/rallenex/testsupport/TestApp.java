/*
 * Gives Robolectric tests one local backend per test application, with AppConfig pointed at it,
 * plus helpers that drive the main looper until a condition holds. backend() replaces the backend
 * whenever RuntimeEnvironment hands out a different Application, so tests do not share server
 * state; login() and await() build on it. waitFor is the shared wait loop used by await, next and
 * started, and it idles the looper each round so that work posted there runs. The remaining
 * helpers read views, lay out a RecyclerView and write PNG screenshots.
 */
package cn.rallenex.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cn.rallenex.backend.Backend;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.LoginRspData;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.AppConfig;

/** Test support: a fresh backend stand-in per test, the app pointed at it, waiting and screenshots. */
public final class TestApp {
    /**
     * Static, so it lives across tests in the JVM; startedFor records which Application the
     * current backend was started for.
     */
    private static Backend backend;
    private static Application startedFor;

    private TestApp() {
    }

    /** The backend stand-in of this test (a new one for each test's application). */
    public static synchronized Backend backend() {
        Application app = RuntimeEnvironment.getApplication();
        // An Application that differs from startedFor means a new test, so the old server is
        // stopped before a new one replaces it and AppConfig is pointed at the new one.
        if (backend == null || startedFor != app) {
            if (backend != null) {
                backend.stop();
            }
            try {
                backend = new Backend().start();
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            startedFor = app;
            // Both the base URL and the APK download URL are set here, so the app's HTTP calls and
            // its download both reach the local backend.
            AppConfig.setBaseUrl(backend.url());
            AppConfig.setDownloadUrl(backend.url() + "/Common/DownloadApk");
        }
        return backend;
    }

    /** Runs an HttpClientUtils call and waits for its answer. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Consumer<HttpFinishedCallBack<T>> call) {
        Object[] out = new Object[1];
        call.accept(new HttpFinishedCallBack<T>() {
            @Override
            public void finished(T result) {
                out[0] = result;
            }
        });
        // Completion is detected only by a non-null result, so a call that finishes with null
        // never ends the wait and fails after 10 s.
        waitFor(() -> out[0] != null);
        return (T) out[0];
    }

    /** Logs a seeded user in as LoginActivity does; returns the user id. */
    public static int login(String phone) {
        // Makes sure the backend exists and AppConfig points at it before the login request is
        // sent.
        backend();
        GeneralRsp<LoginRspData> answer = await(cb -> HttpClientUtils.login(phone, "123456", cb));
        LoginRspData data = answer.getData();
        assertNotNull("login of " + phone, data);
        // Stores the same credentials and session fields the app reads, so later screens see a
        // logged-in user; seeded users all share the password 123456.
        MySharedPrefs.putLoginInfo(phone, "123456");
        MySharedPrefs.setUserId(data.getUserId());
        MySharedPrefs.setToken(data.getToken());
        MySharedPrefs.setNickName(data.getNickName());
        MySharedPrefs.setRmtId(data.getRmtId());
        MySharedPrefs.setHeadImgPath(data.getImageUrl());
        return data.getUserId();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets queued main-thread work run before each check, and the check comes
            // before the timeout test, so a condition that becomes true at the deadline still
            // returns.
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                // The short sleep gives other threads time to deliver results before the next idle
                // and check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the next screen started (by any activity). */
    public static Intent next() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Peeking leaves the intent queued and getNextStartedActivity then removes it, so each
        // call consumes exactly one started screen.
        waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** Waits for the next screen started and checks its class. */
    public static Intent started(Class<?> type) {
        Intent i = next();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Lays the list out and returns row i. */
    public static View row(RecyclerView rv, int i) {
        // An exact 480 by 8000 px size lets the RecyclerView lay out many rows; a position that
        // was not laid out gives a null holder and a NullPointerException on itemView.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 8000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Draws the view into target/screens/name.png. */
    public static File snap(View view, String name) throws Exception {
        // Math.max(1, ...) stops createBitmap from rejecting a zero size when the view was never
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so screenshots land under target/screens
        // of wherever the tests run.
        File out = new File("target/screens", name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
