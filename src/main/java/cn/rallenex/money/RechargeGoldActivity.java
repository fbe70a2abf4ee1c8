package cn.rallenex.money;

import android.content.Intent;
import android.widget.EditText;

import cn.rallenex.bean.ChargeOrder;
import cn.rallenex.bean.GeneralRsp;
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
 * 充值金币: the amount goes to a charge order paid on the web payment page, with the money
 * center's amount checks.
 */
@EActivity(R.layout.activity_recharge_gold)
public class RechargeGoldActivity extends BaseActivity {
    @ViewById
    protected EditText etAmount;

    @AfterViews
    protected void afterViews() {
        setToolBarWithBack(getString(R.string.money_recharge_gold));
    }

    @Click(R.id.btnRecharge)
    protected void onRecharge() {
        double amount;
        try {
            amount = Double.parseDouble(etAmount.getText().toString());
        } catch (NumberFormatException e) {
            AppShow.toastShow(etAmount.length() == 0 ? R.string.please_input_recharge_amount : R.string.please_input_correct_recharge_amount);
            return;
        }
        if (amount <= 0) {
            AppShow.toastShow(R.string.please_input_recharge_amount_0);
        } else if (amount >= 100000) {
            AppShow.toastShow(R.string.please_input_recharge_amount_1);
        } else {
            HttpClientUtils.createChargeOrder(amount, 0, 2, new HttpFinishedCallBack<GeneralRsp<ChargeOrder>>() {
                @Override
                public void finished(GeneralRsp<ChargeOrder> result) {
                    if (result.getStatus().equals("failed")) {
                        AppShow.toastShow(result.getErrorMessage());
                    } else {
                        startActivity(new Intent(RechargeGoldActivity.this, ChargeOrderActivity.class)
                                .putExtra("chargeUrl", result.getData().getChargeUrl()));
                    }
                }
            });
        }
    }
}
