/*
 * Shows the privacy terms string on the shared text-page layout under a toolbar with a back
 * button.
 */
package cn.rallenex.setting;

import android.os.Bundle;
import android.widget.TextView;

import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;

/**
 * 隐私条款
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setToolBarWithBack(getString(R.string.setting_privacy));
        ((TextView) findViewById(R.id.contentTV)).setText(R.string.privacy_text);
    }
}
