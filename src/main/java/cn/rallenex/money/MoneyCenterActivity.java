/*
 * Account money hub: shows the available balance, starts recharges and controls entry to the
 * withdrawal screen. Each onResume fetches the account info and the bank-card count again, so
 * changes made on other screens appear on return. clickRecharge opens a dialog whose choices call
 * toChargeOrder. That method checks the amount, creates a charge order on the server and hands off
 * by paymentMethod: 2 opens ChargeOrderActivity, 3 goes to the WeChat SDK, and 4 goes to
 * PayManager. clickCash uses the fetched account data and card count to decide which setup screen,
 * if any, opens first.
 */
package cn.rallenex.money;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rallenex.bean.AccountInfoData;
import cn.rallenex.bean.AlipayPayment;
import cn.rallenex.bean.BankCard;
import cn.rallenex.bean.ChargeOrder;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.WechatPayment;
import cn.rallenex.common.pay.PayManager;
import cn.rallenex.login.PwdActivity;
import cn.rallenex.my.ListBankCardActivity;
import cn.rallenex.mynew.profile.MyProfileActivity_;
import cn.rallenex.net.model.account.QueryOrderPaymentStatus;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.AppShow;
import cn.rallenex.widget.RechargeDialog;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MoneyCenterActivity extends BaseActivity {
    /**
     * Card count from the last successful fetch. It stays 0 when the fetch fails or has not yet
     * returned.
     */
    private int bankCardNum = 0;
    /**
     * Null until the first successful account-info reply, and clickCash does nothing while it is
     * null.
     */
    private AccountInfoData accountInfoData;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.navigation_money);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                MoneyCenterActivity.this.onBackPressed();
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        // This request and getBankCard run independently, so either may finish first. A failed
        // reply leaves the earlier values in place.
        HttpClientUtils.getAccountInfo(new HttpFinishedCallBack<GeneralRsp<AccountInfoData>>() {
            @Override public void finished(GeneralRsp<AccountInfoData> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    // Adding "" turns the amount into text, whatever its numeric type.
                    getAvailableAmountTV().setText(result.getData().getAvailableAmount() + "");
                    accountInfoData = result.getData();
                }
            }
        });

        getBankCard();
    }

    private void getBankCard() {
        HttpClientUtils.getUserBankCards(new HttpFinishedCallBack<GeneralListRsp<BankCard>>() {
            @Override public void finished(GeneralListRsp<BankCard> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    bankCardNum = result.getData().size();
                }
            }
        });
    }

    /**
     * Both active dialog choices dismiss the dialog before creating the order. They pass terminal
     * 0, with method 3 or method 2.
     */
    public void clickRecharge(View view) {
        RechargeDialog.getInstance(this, new RechargeDialog.RechargeDialogClickListener() {
            @Override public void clickWeiChat(DialogInterface d, String rechargeAmount) {
                d.dismiss();
                toChargeOrder(rechargeAmount, 0, 3);
            }

            @Override public void clickYiBao(DialogInterface d, String rechargeAmount) {
                d.dismiss();
                toChargeOrder(rechargeAmount, 0, 2);
            }

            @Override public void clickAlipay(DialogInterface d, String rechargeAmount) {
            }

            @Override public void clickClose(DialogInterface d) {
                d.dismiss();
            }
        }).show();
    }

    /**
     * Setup items are checked in a fixed order: real name, then payment password, then at least
     * one bank card. Only the first missing item is reported, so with a real name set but no
     * password and no card, only the password dialog appears. Confirming a dialog opens the screen
     * for that item, and the withdrawal screen opens only when all three are present.
     */
    public void clickCash(View view) {
        if (accountInfoData == null) return;

        if (TextUtils.isEmpty(accountInfoData.getRealName())) {
            showConfirmDialog(R.string.cash_dialog_hint, R.string.cash_dialog_empty_realname, () -> {
                Intent intent = new Intent(this, MyProfileActivity_.class);
                intent.putExtra("viewId", R.id.realnameLL);
                startActivity(intent);
            });
        } else if (!accountInfoData.isAlreadySetPaymentPasswordInd()) {
            showConfirmDialog(R.string.cash_dialog_hint, R.string.dialog_no_pay_password, () -> {
                Intent intent = new Intent();
                intent.putExtra("pwdType", 2);
                intent.setClass(this, PwdActivity.class);
                startActivity(intent);
            });
        } else if (bankCardNum <= 0) {
            showConfirmDialog(R.string.cash_dialog_hint, R.string.cash_dialog_no_id_card, () -> {
                Intent intent = new Intent();
                intent.setClass(this, ListBankCardActivity.class);
                startActivity(intent);
            });
        } else {
            Intent intent = new Intent();
            intent.setClass(this, CashActivity.class);
            startActivity(intent);
        }
    }

    /**
     * onConfirm runs only from the positive button, since no other button is set, so closing the
     * dialog any other way does not call it.
     */
    private void showConfirmDialog(int titleResId, int msgResId, OnConfirmListener onConfirmListener) {
        new AlertDialogWrapper.Builder(this)
                .setTitle(titleResId)
                .setMessage(msgResId)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    onConfirmListener.onConfirm();
                })
                .show();
    }

    /**
     * One-method interface, so clickCash can pass each setup action as a lambda.
     */
    interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * The amount must be non-empty, parse as a double and lie strictly between 0 and 100000, and
     * each failed check shows its own toast. For example, "0" and "100000" are both rejected while
     * "99999.99" passes. A parse failure reaches the NumberFormatException catch at the end.
     */
    private void toChargeOrder(String rechargeAmount, final int paymentTerminal, final int paymentMethod) {
        if (TextUtils.isEmpty(rechargeAmount)) {
            AppShow.toastShow(R.string.please_input_recharge_amount);
        } else {
            try {
                double amount = Double.parseDouble(rechargeAmount);
                if (amount <= 0) {
                    AppShow.toastShow(R.string.please_input_recharge_amount_0);
                } else if (amount >= 100000) {
                    AppShow.toastShow(R.string.please_input_recharge_amount_1);
                } else {
                    // The callback runs once the reply arrives. paymentTerminal and paymentMethod
                    // are final so the anonymous class can read paymentMethod when choosing the
                    // hand-off.
                    HttpClientUtils.createChargeOrder(amount, paymentTerminal, paymentMethod, new HttpFinishedCallBack<GeneralRsp<ChargeOrder>>() {
                        @Override public void finished(GeneralRsp<ChargeOrder> result) {
                            if (result.getStatus().equals("failed")) {
                                AppShow.toastShow(result.getErrorMessage());
                            } else {
                                AppLog.v("createChargeOrder:" + result.getData().getChargeUrl());
                                if (paymentMethod == 2) {
                                    Intent intent = new Intent();
                                    intent.setClass(MoneyCenterActivity.this, ChargeOrderActivity.class);
                                    intent.putExtra("chargeUrl", result.getData().getChargeUrl());
                                    startActivity(intent);
                                } else if (paymentMethod == 3) {
                                    WechatPayment wechatPayment = result.getData().getWechatPaymentData();
                                    // The app id comes from the server reply and is registered
                                    // before any install check or request.
                                    IWXAPI msgApi = WXAPIFactory.createWXAPI(MoneyCenterActivity.this, wechatPayment.appid, true);
                                    msgApi.registerApp(wechatPayment.appid);

                                    // If the app is not installed or does not support the API, a
                                    // toast is shown and no payment request is sent.
                                    if (!msgApi.isWXAppInstalled()) {
                                        AppShow.toastShow("没有安装微信");
                                    } else if (!msgApi.isWXAppSupportAPI()) {
                                        AppShow.toastShow("当前版本不支持支付功能");
                                    } else {
                                        PayReq req = new PayReq();
                                        req.appId = wechatPayment.appid;
                                        req.partnerId = wechatPayment.partnerid;
                                        req.prepayId = wechatPayment.prepayid;
                                        req.nonceStr = wechatPayment.noncestr;
                                        req.timeStamp = wechatPayment.timestamp;
                                        req.packageValue = wechatPayment.wechatPayPackage;
                                        req.sign = wechatPayment.sign;
                                        req.extData = "app data"; // optional
                                        msgApi.sendReq(req);
                                    }

                                } else if (paymentMethod == 4) {
                                    final ChargeOrder order = result.getData();
                                    AlipayPayment alipayPayment = order.getAlipayPaymentData();
                                    final String info = alipayPayment.OrderInfo;
                                    // When the order info is null or empty, payment is skipped
                                    // with no message.
                                    if (!TextUtils.isEmpty(info)) {
                                        new PayManager(MoneyCenterActivity.this).alipay(info, order.getOrderId(), 1, (QueryOrderPaymentStatus status) -> {
                                            // Only a successful status gives a toast, and an
                                            // unsuccessful one is silent here.
                                            if (status.Success) {
                                                AppShow.toastShow(R.string.recharge_success);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
            } catch (NumberFormatException e) {
                AppShow.toastShow(R.string.please_input_correct_recharge_amount);
                e.printStackTrace();
            }
        }
    }

    private TextView getAvailableAmountTV() {
        return (TextView) findViewById(R.id.availableAmountTV);
    }
}
