/*
 * Shows the about page on the shared text-page layout under a toolbar with a back button. The
 * about_text string is filled with the app name and MainApplication's version name.
 */
package cn.rallenex.setting;

import android.os.Bundle;
import android.widget.TextView;

import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.MainApplication;
import cn.rallenex.rmt.R;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        setToolBarWithBack(getString(R.string.setting_about));
        ((TextView) findViewById(R.id.contentTV)).setText(
                getString(R.string.about_text, getString(R.string.app_name), MainApplication.getVersionName()));
    }
}
