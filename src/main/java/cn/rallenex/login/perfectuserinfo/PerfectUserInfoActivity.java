/*
 * Lets a user who has no nickname after the first sign-in set one. The nickname is sent to the
 * server and, on success, also saved locally. AndroidAnnotations builds the activity's generated
 * subclass, binds nickNameET by the field's name, and calls afterViews once the layout is bound.
 */
package cn.rallenex.login.perfectuserinfo;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.Collections;

import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 完善资料：第一次登录没有昵称时填写昵称
 */
@EActivity(R.layout.activity_perfect_user_info)
public class PerfectUserInfoActivity extends BaseActivity {

    /**
     * AndroidAnnotations binds this by its name to R.id.nickNameET. The field must not be private.
     */
    @ViewById
    protected EditText nickNameET;

    @AfterViews
    protected void afterViews() {
        setToolBarWithBack(getString(R.string.perfect_user_info_title));
    }

    @Click(R.id.perfectSubmitBtn)
    protected void onSubmitClick() {
        // Spaces at the start and end are removed first, so a nickname made only of spaces counts
        // as empty.
        String nickName = nickNameET.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            AppShow.toastShow(R.string.perfect_nickname_empty);
            return;
        }
        AppShow.showProgress(this, R.string.loading);
        // Only the NickName field is sent, as a map with one entry.
        HttpClientUtils.batchUpdateUserInfo(Collections.singletonMap("NickName", nickName),
                new HttpFinishedCallBack<GeneralRsp>() {
                    @Override
                    public void finished(GeneralRsp result) {
                        // The progress dialog is hidden before either branch, so it closes on both
                        // failure and success.
                        AppShow.hideAllProgress();
                        if ("failed".equals(result.getStatus())) {
                            AppShow.toastShow(result.getErrorMessage());
                        } else {
                            // Saved locally only after the server accepts it, so
                            // MySharedPrefs.getNickName() matches the server.
                            MySharedPrefs.setNickName(nickName);
                            finish();
                        }
                    }
                });
    }
}
