/*
 * Handles sign-in to the app server and then to the chat service. On creation it loads the cached
 * head image and shows the saved account. When an account and password are stored and the intent
 * lacks switchUser, it logs in automatically through clickLoginBtn. A successful server login
 * stores the returned user data in MySharedPrefs, then logs in to the chat service with the user
 * id and the returned chat password, and only a successful chat login opens MainActivity. The
 * "more" menu clears the saved account or opens registration, depending on whether the account row
 * is hidden.
 */
package cn.rallenex.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.LoginRspData;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.MainActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.AppShow;
import cn.rallenex.util.CheckNetworkAvailable;
import cn.rallenex.util.ImageCacheUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不自动弹出键盘
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        showHeadImage();
        displaySavedUserInfo();
    }
    
    /**
     * Resolves the saved head image URL to a local path through ImageCacheUtils, then loads it
     * center-cropped with a placeholder; any exception from the load is printed and the view is
     * left as it was.
     */
    private void showHeadImage() {
        ImageCacheUtils.getInstance().getImageFilePathByUrl(MySharedPrefs.getHeadImgPath(), new HttpFinishedCallBack<String>() {
            @Override
            public void finished(String result) {
                AppLog.v("mainactivity imagepath-->" + result);
                try {
                    Glide.with(LoginActivity.this).load(result).centerCrop().placeholder(R.drawable.icon_item_chat).dontAnimate().into(getHeadImage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    private ImageView getHeadImage() {
        return (ImageView) findViewById(R.id.headImgIV);
    }
    
    /**
     * The account input row and its divider are visible by default. A non-empty saved account
     * hides them and fills both the account label and the account field.
     */
    private void displaySavedUserInfo() {
        String account = MySharedPrefs.getAccount();
        String password = MySharedPrefs.getPassword();
        getAccountLL().setVisibility(View.VISIBLE);
        getAccountVL().setVisibility(View.VISIBLE);
        getAccountTV().setText("");
        if (!account.equals("")) {
            getAccountLL().setVisibility(View.GONE);
            getAccountVL().setVisibility(View.GONE);
            getAccountTV().setText(account);
            getAccountET().setText(account);
        }
        // ChangeLoginPwdActivity sets switchUser to true, which blocks the automatic login below
        // even if credentials are still stored.
        boolean switchUser = getIntent().getBooleanExtra("switchUser", false);
        AppLog.v("switchUser---------------------------" + switchUser);
        if (!switchUser && !account.equals("") && !password.equals("")) {
            getAccountET().setText(account);
            getPasswordET().setText(password);
            // The view argument is not used by clickLoginBtn, so null is passed for the automatic
            // login.
            clickLoginBtn(null);
        }
    }
    
    private void initTestAccount() {
    }
    
    private void checkIsTaskRoot() {
        AppLog.w("---------------------------checkIsTaskRoot");
        //不是任务栈的根界面时关闭当前界面
        if (!isTaskRoot()) {
            finish();
        }
    }
    
    private TextView getAccountTV() {
        return (TextView) findViewById(R.id.tv_login_name);
    }
    
    /**
     * The visibility of this row is what clickMore uses to tell whether a saved account is being
     * shown (GONE) or typed in (VISIBLE).
     */
    private LinearLayout getAccountLL() {
        return (LinearLayout) findViewById(R.id.tv_login_name_lay);
    }
    
    private View getAccountVL() {
        return findViewById(R.id.v_login_line_name);
    }
    
    private EditText getAccountET() {
        return (EditText) findViewById(R.id.accountET);
    }
    
    private EditText getPasswordET() {
        return (EditText) findViewById(R.id.passwordET);
    }
    
    /**
     * 点击登录
     */
    public void clickLoginBtn(View view) {
        AppLog.w("clickLoginBtn---------------------------");
        // Network, then account, then password are checked; the first failure shows a toast and no
        // request is sent.
        if (!CheckNetworkAvailable.isNetworkAvailable()) {
            AppShow.toastShow(R.string.network_error);
            return;
        }
        String account = getAccountET().getText().toString();
        if (TextUtils.isEmpty(account)) {
            AppShow.toastShow(R.string.account_cannot_be_null);
            return;
        }
        String password = getPasswordET().getText().toString();
        if (TextUtils.isEmpty(password)) {
            AppShow.toastShow(R.string.password_cannot_be_null);
            return;
        }
        // The progress dialog stays up across both the server login and the chat login; it is
        // hidden on server failure or in the chat callbacks.
        AppShow.showProgress(this, R.string.logining);
        //请求登录服务
        HttpClientUtils.login(account, password, new HttpFinishedCallBack<GeneralRsp<LoginRspData>>() {
            @Override
            public void finished(GeneralRsp<LoginRspData> result) {
                // Any status other than "failed" is treated as success and its data is read.
                if (result.getStatus().equals("failed")) {
                    AppShow.hideAllProgress();
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    //保存账号、密码和登录成功的信息
                    MySharedPrefs.putLoginInfo(account, password);
                    //保存服务器返回的UserId
                    MySharedPrefs.setUserId(result.getData().getUserId());
                    //保存服务器返回的Token
                    MySharedPrefs.setToken(result.getData().getToken());
                    //保存服务器返回的昵称
                    MySharedPrefs.setNickName(result.getData().getNickName());
                    //保存服务器返回的rmtId
                    MySharedPrefs.setRmtId(result.getData().getRmtId());
                    //保存用户头像路径
                    MySharedPrefs.setHeadImgPath(result.getData().getImageUrl());
                    // The chat username is the numeric user id as a string, e.g. id 42 logs in as
                    // "42".
                    loginEMChat(result.getData().getUserId(), result.getData().getEaseMobPassword());
                }
            }
        });
    }
    
    /**
     * Progress is hidden in both chat outcomes. The toast and the navigation are posted with
     * runOnUiThread.
     */
    private void loginEMChat(int myUserId, String easeMobPassword) {
        EMChatManager.getInstance().login("" + myUserId, easeMobPassword, new EMCallBack() { //回调
            @Override
            public void onSuccess() {
                AppShow.hideAllProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.v("登陆聊天服务器成功！");
                        // Navigation happens only after the chat login succeeds; a server login
                        // that succeeds is not enough.
                        toMainActivity();
                    }
                });
            }
            
            @Override
            public void onProgress(int progress, String status) {
            
            }
            
            @Override
            public void onError(int code, final String message) {
                AppShow.hideAllProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // By now the account, password and user data are already saved, so a
                        // failed chat login leaves them stored while the user stays here.
                        AppShow.toastShow(R.string.login_emchat_failed);
                        AppLog.e("登陆聊天服务器失败:" + message, null);
                    }
                });
            }
        });
    }
    
    /**
     * 登录成功后，跳转到MainActivity
     */
    private void toMainActivity() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        // onBackPressed is used to leave the login screen once MainActivity has been started.
        onBackPressed();
    }
    
    /**
     * 忘记密码
     */
    public void clickForgetPwd(View view) {
        Intent intent = new Intent();
        // pwdType 1 is the value sent from the login screen; ChangePwdActivity sends 3.
        intent.putExtra("pwdType", 1);
        intent.setClass(this, PwdActivity.class);
        startActivity(intent);
    }
    
    /**
     * 更多----注册或切换/添加账号
     */
    public void clickMore(View view) {
        
        // With a saved account shown (row GONE) the list_login_more items are offered; otherwise
        // list_login_more1.
        String items[] = null;
        if (getAccountLL().getVisibility() == View.GONE) {
            items = getResources().getStringArray(R.array.list_login_more);
        } else {
            items = getResources().getStringArray(R.array.list_login_more1);
        }
        
        MaterialDialog dialog = new MaterialDialog.Builder(this).items(items)
                .itemsColor(getResources().getColor(R.color.pure_black))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Visibility is read again at selection time. With a saved account, item 0
                        // clears it and item 1 opens registration; with the row visible, every
                        // item opens registration.
                        if (getAccountLL().getVisibility() == View.GONE) {
                            switch (which) {
                                case 0:
                                    getAccountLL().setVisibility(View.VISIBLE);
                                    getAccountVL().setVisibility(View.VISIBLE);
                                    // Saving empty account and password means the next launch has
                                    // nothing to auto-login with.
                                    MySharedPrefs.putLoginInfo("", "");
                                    getAccountET().setText("");
                                    getAccountET().requestFocus();
                                    getAccountTV().setText("");
                                    getPasswordET().setText("");
                                    getHeadImage().setImageResource(R.drawable.icon_item_chat);
                                    break;
                                case 1:
                                    Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this, RegisterPhoneActivity.class);
                                    startActivity(intent);
                                    break;
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, RegisterPhoneActivity.class);
                            startActivity(intent);
                        }
                    }
                }).show();
    }
    
}
