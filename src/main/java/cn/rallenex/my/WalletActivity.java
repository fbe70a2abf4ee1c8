package cn.rallenex.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rallenex.bean.AccountInfoData;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.login.ChangePwdActivity;
import cn.rallenex.login.PwdActivity;
import cn.rallenex.money.MoneyCenterActivity;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

/**
 * Wallet: the balance, rows to the money center and the bank cards, and the payment password row
 * (set when none is set yet, else change).
 */
public class WalletActivity extends BaseActivity {
    private boolean isAlreadySetPayPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        setToolBarWithBack(getString(R.string.money_wallet));
        isAlreadySetPayPwd = getIntent().getBooleanExtra("isAlreadySetPayPwd", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindPayPwdRow();
        HttpClientUtils.getAccountInfo(new HttpFinishedCallBack<GeneralRsp<AccountInfoData>>() {
            @Override
            public void finished(GeneralRsp<AccountInfoData> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    ((TextView) findViewById(R.id.walletBalanceTV)).setText(result.getData().getAvailableAmount() + "");
                    // A password set from this screen shows on return.
                    isAlreadySetPayPwd = result.getData().isAlreadySetPaymentPasswordInd();
                    bindPayPwdRow();
                }
            }
        });
    }

    private void bindPayPwdRow() {
        ((TextView) findViewById(R.id.walletPayPwdTV)).setText(isAlreadySetPayPwd ? R.string.money_wallet_change_pay_pwd : R.string.money_wallet_set_pay_pwd);
    }

    public void clickMoneyCenter(View view) {
        startActivity(new Intent(this, MoneyCenterActivity.class));
    }

    public void clickBankCards(View view) {
        startActivity(new Intent(this, ListBankCardActivity.class));
    }

    public void clickPayPwd(View view) {
        if (isAlreadySetPayPwd) {
            startActivity(new Intent(this, ChangePwdActivity.class));
        } else {
            startActivity(new Intent(this, PwdActivity.class).putExtra("pwdType", 2));
        }
    }
}
