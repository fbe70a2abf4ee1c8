/*
 * Exercises account flows under Robolectric against the TestApp backend: registering by phone and
 * code, resetting the login password, setting, resetting and changing the payment password, and
 * the settings screen's entries. Each test drives real activities by typing into fields and
 * clicking, then checks a toast, the next started intent, the activity's finishing state, or the
 * user and API records the backend stored. The private helpers at the bottom wrap these steps.
 * toastAfter clears toasts before an action and waits for one exact text. sendCode pairs the code
 * button with reading the code the backend issued, and find walks the view tree so a view can be
 * clicked by its label.
 */
package cn.rallenex.login;

import static cn.rallenex.testsupport.TestApp.next;
import static cn.rallenex.testsupport.TestApp.start;
import static cn.rallenex.testsupport.TestApp.started;
import static cn.rallenex.testsupport.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.rallenex.backend.Backend;
import cn.rallenex.backend.MainApi;
import cn.rallenex.backend.RegisterApi;
import cn.rallenex.bean.AccountInfoData;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.LoginRspData;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.rmt.MainActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.setting.AboutActivity;
import cn.rallenex.setting.FeedbackActivity;
import cn.rallenex.setting.PrivacyActivity;
import cn.rallenex.setting.SettingActivity;
import cn.rallenex.testsupport.TestApp;

/** Register, passwords by validation code, settings, change login / payment password. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {

    @Test
    public void registerWithPrintedCodeThenLogIn() {
        // Readies the backend before any screen starts; the tests that need a signed-in user call
        // login instead.
        TestApp.backend();
        LoginActivity login = start(LoginActivity.class, null);
        // clickMore(null) opens the More list dialog; item 0 is clicked through the ListView, and
        // the intent that click started opens the register screen.
        login.clickMore(null);
        ListView more = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        more.performItemClick(more.getAdapter().getView(0, null, more), 0, 0);
        // start builds the screen from the intent the click started, so it runs with whatever
        // extras the login screen set; RegisterPhoneActivity is held as a PwdActivity.
        PwdActivity reg = start(RegisterPhoneActivity.class, next());
        type(reg, R.id.phoneET, "13900000099");
        // The code is read from the backend for this phone and the CREATE purpose, so the test can
        // type the real code.
        String code = sendCode(reg, "13900000099", RegisterApi.CREATE);
        // wrong(code) gives a six-digit code that always differs from the real one, so the
        // submission is refused and the form stays open for the second try.
        fill(reg, wrong(code), "abc123");
        toastAfter(() -> click(reg, R.id.submitBtn), "验证码错误");
        fill(reg, code, "abc123");
        toastAfter(() -> click(reg, R.id.submitBtn), "注册成功，请登录");
        // A successful registration finishes the register screen; the login activity started
        // earlier is still live and is reused below.
        assertTrue(reg.isFinishing());

        // Logging in with the new account shows that the backend stored the password typed at
        // registration.
        type(login, R.id.accountET, "13900000099");
        type(login, R.id.passwordET, "abc123");
        login.clickLoginBtn(null);
        started(MainActivity.class);
    }

    @Test
    public void registerFormChecksInOrder() {
        TestApp.backend();
        PwdActivity reg = start(RegisterPhoneActivity.class, null);
        // The messages come in the form's checking order: phone, then code, then password, then
        // confirmation; the send-code button checks the phone first as well.
        toastAfter(() -> click(reg, R.id.sendCodeBtn), str(R.string.pwd_phone_cannot_be_null));
        toastAfter(() -> click(reg, R.id.submitBtn), str(R.string.pwd_phone_cannot_be_null));
        type(reg, R.id.phoneET, "13900000077");
        toastAfter(() -> click(reg, R.id.submitBtn), str(R.string.pwd_code_cannot_be_null));
        type(reg, R.id.codeET, "123456");
        toastAfter(() -> click(reg, R.id.submitBtn), str(R.string.password_cannot_be_null));
        // With the password a1 typed and the confirmation still empty, the same password message
        // comes back, so that check covers more than an empty password field.
        type(reg, R.id.passwordET, "a1");
        toastAfter(() -> click(reg, R.id.submitBtn), str(R.string.password_cannot_be_null));
        // Only a different confirmation gives the mismatch message; at no point does the form
        // submit, so the screen stays open.
        type(reg, R.id.confirmPasswordET, "b2");
        toastAfter(() -> click(reg, R.id.submitBtn), str(R.string.confirmpwd_not_equals_pwd));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void forgotLoginPasswordResetsItByCode() {
        TestApp.backend();
        LoginActivity login = start(LoginActivity.class, null);
        // clickForgetPwd starts PwdActivity, and next() hands its intent to start so the screen
        // opens in the mode the login screen chose.
        login.clickForgetPwd(null);
        PwdActivity pwd = start(PwdActivity.class, next());
        type(pwd, R.id.phoneET, "13800000002");
        fill(pwd, sendCode(pwd, "13800000002", RegisterApi.FORGET), "654321");
        click(pwd, R.id.submitBtn);
        // Submission is answered later, so the test waits for the screen to finish before it reads
        // the RESULT_OK it set.
        TestApp.waitFor(pwd::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        // loginStatus goes to the server directly, proving that the new password works and the old
        // one, 123456, no longer does.
        assertEquals("ok", loginStatus("13800000002", "654321"));
        assertEquals("failed", loginStatus("13800000002", "123456"));
    }

    @Test
    public void setPaymentPasswordByCodeOfOwnPhone() {
        TestApp.login("13800000002");
        // With pwdType 2 the screen fills the phone field with the logged-in account, locks it,
        // and asks for a SET_PAY code.
        PwdActivity pwd = start(PwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PwdActivity.class).putExtra("pwdType", 2));
        assertEquals("13800000002", text(pwd, R.id.phoneET));
        assertFalse(pwd.findViewById(R.id.phoneET).isEnabled());
        fill(pwd, sendCode(pwd, "13800000002", RegisterApi.SET_PAY), "112233");
        click(pwd, R.id.submitBtn);
        TestApp.waitFor(pwd::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        // A fresh account-info request confirms that the server now records a payment password for
        // this user.
        GeneralRsp<AccountInfoData> info = TestApp.await(HttpClientUtils::getAccountInfo);
        assertTrue(info.getData().isAlreadySetPaymentPasswordInd());
    }

    @Test
    public void resetPaymentPasswordFromChangeScreenClosesIt() {
        TestApp.login("13800000001");
        ChangePwdActivity change = start(ChangePwdActivity.class, null);
        // The forgot link starts PwdActivity for a result; idling first lets the click's work
        // finish before the intent is read.
        click(change, R.id.tv_forgotPwd);
        TestApp.idle();
        ShadowActivity.IntentForResult forgot = shadowOf(change).getNextStartedActivityForResult();
        // Starting the screen from forgot.intent keeps the extras set by the change screen, and
        // those lead to a RESET_PAY code.
        PwdActivity pwd = start(PwdActivity.class, forgot.intent);
        fill(pwd, sendCode(pwd, "13800000001", RegisterApi.RESET_PAY), "778899");
        click(pwd, R.id.submitBtn);
        TestApp.waitFor(pwd::isFinishing);
        // receiveResult passes pwd's result code back to the change screen, and that result is
        // what closes it.
        shadowOf(change).receiveResult(forgot.intent, shadowOf(pwd).getResultCode(), null);
        assertTrue(change.isFinishing());
        // User 1 is the account 13800000001, and the reset payment password is stored on that
        // backend record.
        assertEquals("778899", TestApp.backend().user(1).PaymentPassword);
    }

    @Test
    public void settingsVersionFeedbackAboutPrivacy() {
        TestApp.login("13800000001");
        Backend b = TestApp.backend();
        SettingActivity s = start(SettingActivity.class, null);
        // With the server's version at 1.0.0 the check answers that no update is needed; raising
        // it to 1.0.1 brings up the update dialog.
        MainApi.of(b).appVersion = "1.0.0";
        toastAfter(() -> clickText(s, R.string.setting_check_version), str(R.string.need_not_update));
        MainApi.of(b).appVersion = "1.0.1";
        clickText(s, R.string.setting_check_version);
        // The dialog appears only after the server answers, so the test waits for a MaterialDialog
        // before reading its title.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(str(R.string.version_update_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        clickText(s, R.string.setting_feedback);
        FeedbackActivity feedback = start(FeedbackActivity.class, next());
        type(feedback, R.id.feedbackET, "希望增加夜间模式");
        toastAfter(() -> click(feedback, R.id.submitBtn), str(R.string.feedback_success));
        // The first feedback record holds the typed text and user id 1, the logged-in account.
        assertEquals("希望增加夜间模式", RegisterApi.of(b).feedback.get(0).Content);
        assertEquals(1, RegisterApi.of(b).feedback.get(0).UserId);

        clickText(s, R.string.setting_about);
        String about = text(start(AboutActivity.class, next()), R.id.contentTV);
        // The assert message is the about text itself, so a failure shows what the screen actually
        // wrote.
        assertTrue(about, about.contains(str(R.string.app_name)) && about.contains("1.0"));
        clickText(s, R.string.setting_privacy);
        assertEquals(str(R.string.privacy_text), text(start(PrivacyActivity.class, next()), R.id.contentTV));
    }

    @Test
    public void settingsChangeUserOpensEmptyLoginAndExitCloses() {
        TestApp.login("13800000001");
        SettingActivity s = start(SettingActivity.class, null);
        clickText(s, R.string.setting_change_user);
        // The switch-user entry asks first; confirmDialog accepts it.
        confirmDialog();
        Intent relogin = next();
        // The relogin intent carries switchUser; the saved password is cleared while the account
        // stays, which the login screen then shows.
        assertTrue(relogin.getBooleanExtra("switchUser", false));
        assertTrue(s.isFinishing());
        assertEquals("", MySharedPrefs.getPassword());
        LoginActivity login = start(LoginActivity.class, relogin);
        assertEquals("13800000001", text(login, R.id.accountET));
        assertEquals("", text(login, R.id.passwordET));
        // Opened with switchUser, the login screen does not log in by itself, so nothing is
        // started.
        assertNull(shadowOf(login).getNextStartedActivity());

        // A new settings screen is needed because the first one has already finished.
        SettingActivity s2 = start(SettingActivity.class, null);
        clickText(s2, R.string.setting_exit);
        confirmDialog();
        assertTrue(s2.isFinishing());
    }

    @Test
    public void changeLoginPasswordChecksThenRelogin() {
        TestApp.login("13800000001");
        SettingActivity s = start(SettingActivity.class, null);
        clickText(s, R.string.change_login_pwd_title);
        ChangeLoginPwdActivity c = start(ChangeLoginPwdActivity_.class, next());
        View ok = c.findViewById(R.id.btn_next_step);
        // Empty fields are reported in field order: old, new, then confirmation; after that come
        // the mismatch and then a new password equal to the old one.
        toastAfter(ok::performClick, str(R.string.change_login_pwd_input_primary));
        type(c, R.id.et_changer_pwd_primary, "123456");
        toastAfter(ok::performClick, str(R.string.change_login_pwd_input_pass));
        type(c, R.id.et_changer_pwd_pass, "123456");
        toastAfter(ok::performClick, str(R.string.change_login_pwd_input_apass));
        type(c, R.id.et_changer_pwd_apass, "654321");
        toastAfter(ok::performClick, str(R.string.change_login_pwd_input_no_pass));
        type(c, R.id.et_changer_pwd_apass, "123456");
        toastAfter(ok::performClick, str(R.string.change_login_pwd_input_no_same_pass));
        type(c, R.id.et_changer_pwd_primary, "000000");
        type(c, R.id.et_changer_pwd_pass, "abcdef");
        type(c, R.id.et_changer_pwd_apass, "abcdef");
        // Only once the local checks pass does the old password reach the server, which answers
        // with its own message.
        toastAfter(ok::performClick, "原密码错误");
        type(c, R.id.et_changer_pwd_primary, "123456");
        ok.performClick();
        // On success the screen shows its own in-page notice layout instead of a toast.
        TestApp.waitFor(() -> c.findViewById(R.id.rl_change_login_pwd_toast).getVisibility() == View.VISIBLE);
        // Idling the main looper for two seconds runs the delayed step after the notice; only then
        // is the login screen started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestApp.idle();
        Intent relogin = started(LoginActivity.class);
        assertTrue(relogin.getBooleanExtra("switchUser", false));
        // The saved password is cleared, and the new one, abcdef, now logs in on the server.
        assertEquals("", MySharedPrefs.getPassword());
        assertEquals("ok", loginStatus("13800000001", "abcdef"));
    }

    @Test
    public void changePaymentPasswordNeedsTheOldOne() {
        TestApp.login("13800000001");
        ChangePwdActivity c = start(ChangePwdActivity.class, null);
        // The confirm button is found by its label; an empty old password is the first thing it
        // reports.
        toastAfter(() -> clickText(c, R.string.confirm), str(R.string.old_pwd_cannot_be_null));
        type(c, R.id.oldPwdET, "000000");
        type(c, R.id.passwordET, "246810");
        type(c, R.id.confirmPasswordET, "246810");
        // The server refuses a wrong old payment password; with 123456 the change succeeds, the
        // screen finishes and the backend stores 246810.
        toastAfter(() -> clickText(c, R.string.confirm), "原支付密码错误");
        type(c, R.id.oldPwdET, "123456");
        toastAfter(() -> clickText(c, R.string.confirm), str(R.string.change_pay_pwd_success));
        assertTrue(c.isFinishing());
        assertEquals("246810", TestApp.backend().user(1).PaymentPassword);
    }

    /**
     * Resolves the string through the application, so helpers can use it without an activity at
     * hand.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Finds a view by its visible label anywhere in the window, for targets located by text rather
     * than id; if none is found, the assert fails with that label as its message.
     */
    private static void clickText(Activity a, int textId) {
        View v = find(a.getWindow().getDecorView(), str(textId));
        assertNotNull(str(textId), v);
        v.performClick();
    }

    /**
     * Depth-first search in pre-order that returns the first TextView, Button included, whose text
     * equals the label exactly; it returns null when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // For a view that is not a ViewGroup the condition fails at once, so leaves end the
        // recursion.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clearing toasts first means a matching toast left by an earlier step cannot satisfy the
     * wait; only a toast with exactly this text ends it.
     */
    private static void toastAfter(Runnable action, String toast) {
        ShadowToast.reset();
        action.run();
        TestApp.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void confirmDialog() {
        // Assumes the latest dialog is a MaterialDialog, and a ClassCastException follows
        // otherwise; idling after the click lets its handler's work run.
        Dialog d = ShadowDialog.getLatestDialog();
        ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE).performClick();
        TestApp.idle();
    }

    /** Sends the validation code and returns what the SMS stand-in printed. */
    private static String sendCode(Activity a, String phone, String purpose) {
        // The code is read only after the code-sent toast, by which time the backend has issued it
        // for this phone and purpose.
        toastAfter(() -> click(a, R.id.sendCodeBtn), str(R.string.pwd_code_sent));
        return RegisterApi.of(TestApp.backend()).code(phone, purpose);
    }

    private static String wrong(String code) {
        // Given 000000 it returns 111111, and for any other code it returns 000000, so the result
        // never equals the input.
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * Both password fields get the same text, so the match check passes and only the code decides
     * the outcome.
     */
    private static void fill(Activity a, String code, String password) {
        type(a, R.id.codeET, code);
        type(a, R.id.passwordET, password);
        type(a, R.id.confirmPasswordET, password);
    }

    private static String loginStatus(String phone, String password) {
        // Calls the login API directly, bypassing the UI; the tests compare the returned status
        // with ok or failed.
        GeneralRsp<LoginRspData> answer = TestApp.await(cb -> HttpClientUtils.login(phone, password, cb));
        return answer.getStatus();
    }
}
