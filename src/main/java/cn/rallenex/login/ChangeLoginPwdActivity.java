/*
 * Lets a signed-in user change the login password and then forces a fresh sign-in with it. The
 * confirm button validates the three fields, shows a progress dialog and sends the old and new
 * password to the server. A JSON reply with Status "ok" reveals the success layout, and two
 * seconds later the handler calls logoutAndLogin. That method clears the stored password, logs out
 * of the chat service, opens LoginActivity with switchUser set, clears the activity stack, ends
 * this screen and calls OsUtils.killAllPid.
 */
package cn.rallenex.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.OsUtils;
import cn.rallenex.rmt.R;
import cn.rallenex.util.ActivityManagerUtils;
import cn.rallenex.util.AppShow;

import com.easemob.chat.EMChatManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换登录密码
 *
 */
@EActivity(R.layout.activity_change_login_pwd)
public class ChangeLoginPwdActivity extends BaseActivity {
    
    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;
    /**
     * 原密码
     */
    @ViewById(R.id.et_changer_pwd_primary)
    protected EditText etPrimary;
    /**
     * 新密码
     */
    @ViewById(R.id.et_changer_pwd_pass)
    protected EditText etNewPass;
    
    /**
     * 确认
     */
    @ViewById(R.id.et_changer_pwd_apass)
    protected EditText etApass;

    /**
     *修改成功提示
     */
    @ViewById(R.id.rl_change_login_pwd_toast)
    protected RelativeLayout mOKLay;
    
    @AfterViews
    protected void afterViews() {
        toolbar.setTitle(R.string.change_login_pwd_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The success layout starts hidden and is shown only after the server answers with Status
        // "ok".
        mOKLay.setVisibility(View.GONE);
    }
    
    /**
     * The checks run in a fixed order and each failure shows one toast and sends nothing, so only
     * the first problem is reported. For example, old "a", new "b" and confirm "c" gives the
     * mismatch toast, while old "a", new "a" and confirm "a" passes the match check and is then
     * rejected as unchanged.
     */
    @Click(R.id.btn_next_step)
    protected void onClickConfirm() {
        String strPrimary = etPrimary.getText().toString();
        if (TextUtils.isEmpty(strPrimary)) {
            AppShow.toastShow(R.string.change_login_pwd_input_primary);
        } else {
            String strNewPass = etNewPass.getText().toString();
            if (TextUtils.isEmpty(strNewPass)) {
                AppShow.toastShow(R.string.change_login_pwd_input_pass);
            } else {
                String strApass = etApass.getText().toString();
                if (TextUtils.isEmpty(strApass)) {
                    AppShow.toastShow(R.string.change_login_pwd_input_apass);
                } else if (!strNewPass.equals(strApass)) {
                    AppShow.toastShow(R.string.change_login_pwd_input_no_pass);
                } else if (strPrimary.equals(strNewPass)) {
                    AppShow.toastShow(R.string.change_login_pwd_input_no_same_pass);
                } else {
                    // The progress dialog stays up until the callback hides it, whatever the
                    // outcome.
                    AppShow.showProgress(this, R.string.change_login_pwd_loading);
                    HttpClientUtils.changePassword(strPrimary, strNewPass, new HttpFinishedCallBack<String>() {
                        @Override
                        public void finished(String result) {
                            AppShow.hideAllProgress();
                            // On an empty reply the progress is hidden but no message is shown and
                            // the screen stays as it was.
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject jo = new JSONObject(result);
                                    // Only the Status values "ok" and "failed" are acted on; any
                                    // other value or a missing key leaves the screen unchanged.
                                    if (jo.has("Status") && "ok".equals(jo.getString("Status"))) {
                                        mOKLay.setVisibility(View.VISIBLE);
                                        // The two-second delay keeps the success layout on screen
                                        // before the handler's message starts the logout.
                                        vhandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                vhandler.sendEmptyMessage(0);
                                            }
                                        }, 2000);
                                    } else if (jo.has("Status") && "failed".equals(jo.getString("Status"))) {
                                        // org.json's getString throws JSONException when
                                        // ErrorMessage is missing, so that case falls to the catch
                                        // below and shows the generic server error toast.
                                        AppShow.toastShow(jo.getString("ErrorMessage"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppShow.toastShow(R.string.server_inner_error);
                                }
                            }
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Every message triggers logoutAndLogin, whatever its what value; the success path above sends
     * 0.
     */
    private Handler vhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            logoutAndLogin();
            return false;
        }
    });
    
    /**
     * Order matters: stored password and chat session are cleared first, then the login screen is
     * started, and only then is the stack cleared and this activity finished.
     */
    private void logoutAndLogin() {
        MySharedPrefs.clearPassword();
        EMChatManager.getInstance().logout();
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // LoginActivity reads switchUser=true and skips its automatic login, so the user must type
        // the new password.
        intent.putExtra("switchUser", true);
        startActivity(intent);
        ActivityManagerUtils.getInstance().removeAllActivity();
        finish();
        OsUtils.killAllPid(this);
    }
}
