package cn.rallenex.my;

import android.os.Bundle;

import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;

public class RebateCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rebate_card_activity);
        setToolBarWithBack(getString(R.string.my_new_cards));
    }
}
