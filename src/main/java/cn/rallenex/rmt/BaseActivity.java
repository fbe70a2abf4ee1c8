/*
 * Finishes itself when created outside the process cn.rallenex.rmt, unless a subclass turns the
 * check off, and offers a toolbar with a back arrow.
 */
package cn.rallenex.rmt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不在主进程中时关闭界面
        if (isCheckProcessName() && !OsUtils.getProcessName(this).equals("cn.rallenex.rmt")) {
            // finish only schedules closing, so a subclass's onCreate still runs after super
            // returns.
            finish();
        }
    }

    protected boolean isCheckProcessName() {
        return true;
    }

    /**
     * Needs a Toolbar with id toolbar in the content view, so call it after setContentView; the
     * back arrow finishes the activity.
     */
    protected void setToolBarWithBack(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
