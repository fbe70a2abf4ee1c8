/*
 * Shows the state of a VIP application on a text page: status 3 shows the not-passed text, and any
 * other value shows the under-review text.
 */
package cn.rallenex.vip;

import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;

/**
 * The state of the VIP application: 1 under review, 3 not passed.
 */
@EActivity(R.layout.activity_text_page)
public class VipExamineActivity extends BaseActivity {
    @Extra
    protected int applyStatus;
    @ViewById
    protected TextView contentTV;

    /**
     * Runs after the annotated views are bound, so contentTV is set here.
     */
    @AfterViews
    protected void afterViews() {
        setToolBarWithBack(getString(R.string.vip_examine_title));
        contentTV.setText(applyStatus == 3 ? R.string.vip_examine_not_passed : R.string.vip_examine_reviewing);
    }
}
