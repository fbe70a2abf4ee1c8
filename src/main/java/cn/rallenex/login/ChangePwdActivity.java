/*
 * Changes the payment password. The forgot-password link opens PwdActivity with pwdType 3 for a
 * result, and this screen closes when that returns RESULT_OK. The next-step handler checks the
 * old, new and confirm fields and passes them to setOrResetPayPwd. That method sends them to the
 * server, shows the server's error on "failed" and otherwise toasts success and finishes.
 */
package cn.rallenex.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

import com.jakewharton.rxbinding.view.RxView;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 支付密码更改
 */
public class ChangePwdActivity extends BaseActivity {
    
    /**
     * Request code for the forgot-password screen; onActivityResult matches on it.
     */
    private static final int CODE_RESET_PWD = 0x10;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //标题重写
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.change_pay_pwd);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Clicks on the forgot-password text are delivered on the main thread, where
        // startActivityForResult must run.
        RxView.clicks(findViewById(R.id.tv_forgotPwd))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    Intent intent = new Intent(ChangePwdActivity.this, PwdActivity.class);
                    // pwdType 3 is the value this screen sends; LoginActivity sends 1 for its own
                    // forgot-password link.
                    intent.putExtra("pwdType", 3);
                    startActivityForResult(intent, CODE_RESET_PWD);
                });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to this request closes the screen; a cancelled reset returns the
        // user here.
        if (requestCode == CODE_RESET_PWD && resultCode == RESULT_OK) {
            finish();
        }
    }
    
    /**
     * 点击下一步
     */

    public void clickNextStepBtn(View view) {
        // Checks stop at the first empty or mismatched field with one toast. An empty confirm
        // field reuses the empty-password message, and an unchanged password is not rejected here.
        String oldPwd = getOldPwdET().getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            AppShow.toastShow(R.string.old_pwd_cannot_be_null);
            return;
        }
        String password = getPasswordET().getText().toString();
        if (TextUtils.isEmpty(password)) {
            AppShow.toastShow(R.string.password_cannot_be_null);
            return;
        }
        String confirmPassword = getConfirmPasswordET().getText().toString();
        if (TextUtils.isEmpty(confirmPassword)) {
            AppShow.toastShow(R.string.password_cannot_be_null);
            return;
        }
        if (!password.equals(confirmPassword)) {
            AppShow.toastShow(R.string.confirmpwd_not_equals_pwd);
            return;
        }
        // At this point confirmPassword equals password, so either could be sent.
        setOrResetPayPwd(oldPwd, confirmPassword);

    }
    
    /**
     * 请求服务器设置/重置支付密码
     */

    private void setOrResetPayPwd(String oldPwd, String confirmPassword) {
        AppShow.showProgress(this, R.string.loading);
        // Any status other than "failed" counts as success, shows the success toast and closes the
        // screen.
        HttpClientUtils.changePayPwd(oldPwd, confirmPassword, new HttpFinishedCallBack<GeneralRsp>() {
            @Override
            public void finished(GeneralRsp result) {
                AppShow.hideAllProgress();
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    AppShow.toastShow(R.string.change_pay_pwd_success);
                    finish();
                }
            }
        });
    }

    /**
     * The EditText getters look the view up on every call.
     */
    private EditText getOldPwdET() {
        return (EditText) findViewById(R.id.oldPwdET);
    }

    private EditText getPasswordET() {
        return (EditText) findViewById(R.id.passwordET);
    }

    private EditText getConfirmPasswordET() {
        return (EditText) findViewById(R.id.confirmPasswordET);
    }

}
