/*
 * Runs four forms that share one screen: sign-up, reset of the login password, setting the pay
 * password and resetting the pay password. All four go through an SMS code. pwdType selects the
 * title, which code request is sent, the submit chain and the success message. Every request uses
 * then(), which stops the chain and shows the server's message when the status is "failed". The
 * progress dialog stays open until the last step succeeds or any step fails.
 */
package cn.rallenex.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

/**
 * 验证码设置密码：pwdType 0 注册(RegisterPhoneActivity)，1 找回登录密码，2 设置支付密码，3 重置支付密码
 */
public class PwdActivity extends BaseActivity {

    /**
     * Read once in onCreate. It defaults to 0 (sign-up) and is used as an index into pwd_titles
     * and pwd_success.
     */
    private int pwdType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_code_pwd);
        pwdType = getIntent().getIntExtra("pwdType", 0);
        setToolBarWithBack(getResources().getStringArray(R.array.pwd_titles)[pwdType]);
        // Pay-password types 2 and 3 are for the signed-in account, so the phone is filled from
        // the saved account and cannot be edited.
        if (pwdType > 1) {
            getET(R.id.phoneET).setText(MySharedPrefs.getAccount());
            getET(R.id.phoneET).setEnabled(false);
        }
    }

    public void clickSendCodeBtn(View view) {
        String phone = textOf(R.id.phoneET);
        // The check runs for every type. For types 2 and 3 it fails only when no account has been
        // saved.
        if (TextUtils.isEmpty(phone)) {
            AppShow.toastShow(R.string.pwd_phone_cannot_be_null);
            return;
        }
        AppShow.showProgress(this, R.string.loading);
        HttpFinishedCallBack<GeneralRsp> sent = then(() -> {
            AppShow.hideAllProgress();
            AppShow.toastShow(R.string.pwd_code_sent);
        });
        switch (pwdType) {
            case 0: HttpClientUtils.sendCreateValiCode(phone, sent); break;
            case 1: HttpClientUtils.sendForgetPwdValiCode(phone, sent); break;
            // Pay-password code requests send no phone number.
            case 2: HttpClientUtils.sendSetPayPwdValiCode(sent); break;
            // Covers type 3 and any other value above 2.
            default: HttpClientUtils.sendResetPayPwdValiCode(sent);
        }
    }

    public void clickSubmitBtn(View view) {
        String phone = textOf(R.id.phoneET);
        String code = textOf(R.id.codeET);
        // The passwords are compared exactly as typed, without trimming, so "ab " and "ab" do not
        // match.
        String password = textOf(R.id.passwordET);
        String confirmPassword = textOf(R.id.confirmPasswordET);
        if (TextUtils.isEmpty(phone)) {
            AppShow.toastShow(R.string.pwd_phone_cannot_be_null);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            AppShow.toastShow(R.string.pwd_code_cannot_be_null);
            return;
        }
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            AppShow.toastShow(R.string.password_cannot_be_null);
            return;
        }
        if (!password.equals(confirmPassword)) {
            AppShow.toastShow(R.string.confirmpwd_not_equals_pwd);
            return;
        }
        AppShow.showProgress(this, R.string.loading);
        HttpFinishedCallBack<GeneralRsp> done = then(() -> {
            AppShow.hideAllProgress();
            AppShow.toastShow(getResources().getStringArray(R.array.pwd_success)[pwdType]);
            // Reports success to an activity that started this screen for a result.
            setResult(RESULT_OK);
            finish();
        });
        switch (pwdType) {
            // Sign-up takes two requests. createAccount is sent only after the code check
            // succeeds, and a failure at either step ends the chain.
            case 0:
                HttpClientUtils.checkCreateValiCode(phone, code,
                        then(() -> HttpClientUtils.createAccount(phone, code, password, done)));
                break;
            case 1:
                HttpClientUtils.checkForgetValiCode(phone, code,
                        then(() -> HttpClientUtils.resetPassword(phone, code, password, done)));
                break;
            // Pay-password types send the code together with the new password, with no separate
            // code check.
            case 2: HttpClientUtils.setPayPwd(code, password, done); break;
            default: HttpClientUtils.resetPayPwd(code, password, done);
        }
    }

    /** 成功时执行next，失败时提示服务器的消息 */
    private HttpFinishedCallBack<GeneralRsp> then(Runnable next) {
        return new HttpFinishedCallBack<GeneralRsp>() {
            @Override
            public void finished(GeneralRsp result) {
                // A null status does not equal "failed", so it counts as success and next runs.
                if ("failed".equals(result.getStatus())) {
                    AppShow.hideAllProgress();
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    next.run();
                }
            }
        };
    }

    private EditText getET(int id) {
        return (EditText) findViewById(id);
    }

    /**
     * Returns the raw text of the field, without trimming.
     */
    private String textOf(int id) {
        return getET(id).getText().toString();
    }
}
