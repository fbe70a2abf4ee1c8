/*
 * Collects feedback text and sends it with HttpClientUtils.sendFeedback, showing a progress dialog
 * while the request runs. clickSubmitBtn takes a View, as a click handler does. It closes the
 * screen only on success.
 */
package cn.rallenex.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setToolBarWithBack(getString(R.string.setting_feedback));
    }

    public void clickSubmitBtn(View view) {
        String content = ((EditText) findViewById(R.id.feedbackET)).getText().toString().trim();
        // Text that is empty after trimming, such as only spaces, gets a toast and sends no
        // request.
        if (TextUtils.isEmpty(content)) {
            AppShow.toastShow(R.string.feedback_cannot_be_null);
            return;
        }
        AppShow.showProgress(this, R.string.loading);
        HttpClientUtils.sendFeedback(content, new HttpFinishedCallBack<GeneralRsp>() {
            @Override
            public void finished(GeneralRsp result) {
                // hideAllProgress closes every tracked progress dialog, not only this screen's.
                AppShow.hideAllProgress();
                // Only a "failed" status counts as an error; any other status shows the success
                // toast and closes the screen.
                if ("failed".equals(result.getStatus())) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    AppShow.toastShow(R.string.feedback_success);
                    finish();
                }
            }
        });
    }
}
