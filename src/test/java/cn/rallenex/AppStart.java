/*
 * Drives the app under Robolectric from its first screen through login to the main screen's
 * drawer, saving a screenshot at each step. Screens follow one another through started intents:
 * next waits for one, then builds its activity and runs it through setup. Native graphics mode
 * makes the snapshots real rendered pixels.
 */
package cn.rallenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import cn.rallenex.login.LogoActivity_;
import cn.rallenex.rmt.R;
import cn.rallenex.testsupport.TestApp;

/**
 * The start command (README): the backend stand-in, then the app from its launcher as a phone
 * would run it, a login with the seeded account, and a screenshot of each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Polls up to 100 rounds, each advancing the main looper by 100 ms and sleeping 50 ms so that
     * background work can post back, which is about 5 s of sleeping in all; the test fails if no
     * activity has started by then.
     */
    private static Activity next(Activity from) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            intent = shadowOf(from).getNextStartedActivity();
            Thread.sleep(50);
        }
        System.out.println("screen: " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    /**
     * Loading the class by name lets the intent decide which activity to build; an unknown name
     * becomes an unchecked exception.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + TestApp.backend().url());
        Activity logo = Robolectric.buildActivity(LogoActivity_.class).setup().get();
        TestApp.snap(logo.getWindow().getDecorView(), "1_splash");
        Activity login = next(logo);
        TestApp.snap(login.getWindow().getDecorView(), "2_login");
        ((EditText) login.findViewById(R.id.accountET)).setText("13800000001");
        ((EditText) login.findViewById(R.id.passwordET)).setText("123456");
        // Login runs against the test backend, and next then waits for the main screen.
        login.findViewById(R.id.loginBtn).performClick();
        Activity main = next(login);
        TestApp.idle();
        TestApp.snap(main.getWindow().getDecorView(), "3_main");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation, and the screenshot waits until Glide has set the
        // avatar, so the picture is complete.
        ImageView avatar = (ImageView) main.findViewById(R.id.profile_image);
        TestApp.waitFor(() -> avatar.getDrawable() instanceof GlideDrawable);
        TestApp.snap(main.getWindow().getDecorView(), "4_main_drawer");
        System.out.println("screenshots in target/screens/");
    }
}
