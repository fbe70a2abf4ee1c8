/*
 * Shows the become-a-spokesperson layout under a back-button toolbar titled by the
 * money_to_spokesperson string.
 */
package cn.rallenex.spokespersonmall.tospokesperson;

import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 成为代言人: a titled screen.
 */
@EActivity(R.layout.activity_to_spokesperson)
public class ToSpokespersonActivity extends BaseActivity {

    @AfterViews
    protected void afterViews() {
        setToolBarWithBack(getString(R.string.money_to_spokesperson));
    }
}
