/*
 * Tests the launch and login screens: the splash pager and where it leads, the automatic login
 * from a saved account, the offline path, the login form's checks and the More dialog. The splash
 * is moved on by idling the main looper in steps until it starts another activity. Other checks
 * read the latest toast, the next started intent and the values kept in MySharedPrefs.
 */
package cn.rallenex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.rmt.MainActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static String toast() {
        // String.valueOf turns a missing toast into the text null, so comparisons fail with a
        // readable message instead of crashing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static Intent nextStarted(android.app.Activity a) {
        // Removes the intent from the queue, so a second call returns the activity started after
        // it, or null.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The splash moves on by itself once its pages have shown. */
    private static Intent splashUntilNext(LogoActivity_ logo) {
        // Polls for up to ten seconds of wall time, idling 200 ms of looper time each round so the
        // splash's delayed steps run; it returns null if nothing started, and the caller's
        // getComponent then throws.
        long end = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = nextStarted(logo)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return next;
    }

    @Test
    public void firstLaunchShowsSplashThenLogin() {
        TestApp.backend();
        LogoActivity_ logo = Robolectric.buildActivity(LogoActivity_.class).setup().get();
        assertEquals(3, logo.mViewPager.getAdapter().getCount());
        assertEquals(LoginActivity.class.getName(), splashUntilNext(logo).getComponent().getClassName());
    }

    @Test
    public void savedAccountLogsInByItselfAndOpensMain() {
        TestApp.backend();
        // A saved account and password make the splash log in by itself; user id 1 and the nick
        // name are stored from the server's answer.
        MySharedPrefs.putLoginInfo("13800000001", "123456");
        LogoActivity_ logo = Robolectric.buildActivity(LogoActivity_.class).setup().get();
        assertEquals(MainActivity.class.getName(), splashUntilNext(logo).getComponent().getClassName());
        assertEquals(1, MySharedPrefs.getUserId());
        assertEquals("张三", MySharedPrefs.getNickName());
    }

    @Test
    public void offlineLaunchToastsAndShowsLogin() {
        TestApp.backend();
        MySharedPrefs.putLoginInfo("13800000001", "123456");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network marks the device as offline; the splash shows its toast during
        // setup, so the test reads it with no waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        LogoActivity_ logo = Robolectric.buildActivity(LogoActivity_.class).setup().get();
        assertEquals(logo.getString(R.string.network_error), toast());
        // Even with saved login data, being offline sends the splash to the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(logo).getComponent().getClassName());
    }

    /** Form checks, the server's message, then a saved login that opens the main screen. */
    @Test
    public void loginChecksFormShowsServerErrorAndOpensMain() {
        TestApp.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = (EditText) login.findViewById(R.id.accountET);
        EditText password = (EditText) login.findViewById(R.id.passwordET);
        // With both fields empty the account is reported first; the password message comes only
        // once an account is typed.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(login.getString(R.string.account_cannot_be_null), toast());
        account.setText("13800000001");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(login.getString(R.string.password_cannot_be_null), toast());

        password.setText("wrong");
        login.findViewById(R.id.loginBtn).performClick();
        // The message for a wrong password comes from the server's answer, so the test waits for
        // it.
        TestApp.waitFor(() -> "账号或密码错误".equals(toast()));

        password.setText("123456");
        login.findViewById(R.id.loginBtn).performClick();
        TestApp.started(MainActivity.class);
        assertEquals("13800000001", MySharedPrefs.getAccount());
        assertEquals(1, MySharedPrefs.getUserId());
        assertTrue(MySharedPrefs.getToken().length() > 0);
    }

    @Test
    public void moreOffersSwitchAccountAndRegister() {
        TestApp.backend();
        // A saved account with an empty password; with it, the More list holds two items.
        MySharedPrefs.putLoginInfo("13800000001", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.moreTV).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertEquals(2, items.getAdapter().getCount());
        // onItemClick is called on the dialog itself, and position 1 opens the register screen.
        dialog.onItemClick(items, items.getAdapter().getView(1, null, items), 1, 1);
        assertEquals(RegisterPhoneActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        login.findViewById(R.id.moreTV).performClick();
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView list = again.getListView();
        // Position 0 clears the saved account and makes the tv_login_name_lay view visible.
        again.onItemClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("", MySharedPrefs.getAccount());
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.tv_login_name_lay).getVisibility());
    }
}
