/*
 * Screen that lists ways to get gold: after the views load it puts a fixed string resource into
 * tvNickName. Its two rows open RechargeGoldActivity_ and ToSpokespersonActivity_ through their
 * generated intent builders, and the back icon acts like the system back key.
 */
package cn.rallenex.money;

import android.widget.TextView;

import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.spokespersonmall.tospokesperson.ToSpokespersonActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 获取金币
 */
@EActivity(R.layout.activity_obtain_gold) public class ObtainGoldActivity extends BaseActivity {
    @ViewById protected TextView tvNickName;

    @AfterViews protected void afterViews() {
        tvNickName.setText(R.string.how_gold_icon_get1);
    }

    @Click(R.id.ivBack) protected void onIvBackClick() {
        onBackPressed();
    }

    @Click(R.id.llRechargeGold) protected void onRechargeGold() {
        RechargeGoldActivity_.intent(this).start();
    }

    @Click(R.id.llToSpokesperson) protected void onToSpokesperson() {
        ToSpokespersonActivity_.intent(this).start();
    }
}
