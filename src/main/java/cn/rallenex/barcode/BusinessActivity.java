/*
 * Business-card screen showing the nickname and id read from shared preferences. The annotations
 * bind the layout and both text views, and afterViews runs only once they are injected, so the
 * views are non-null there.
 */
package cn.rallenex.barcode;

import android.widget.TextView;

import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的名片：昵称和ID
 */
@EActivity(R.layout.activity_business)
public class BusinessActivity extends BaseActivity {

    @ViewById
    protected TextView businessNickNameTV, businessIdTV;

    @AfterViews
    protected void afterViews() {
        setToolBarWithBack(getString(R.string.nav_business));
        businessNickNameTV.setText(MySharedPrefs.getNickName());
        // The id is passed as an argument to a string-resource template instead of being shown
        // raw.
        businessIdTV.setText(getString(R.string.business_id_template, MySharedPrefs.getRmtId()));
    }
}
