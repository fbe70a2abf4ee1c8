/*
 * Runs the checkout screen for the SelectCart passed in the intent under "selectCart". The screen
 * lists the products and sums price times quantity into realPay. The user picks a delivery mode,
 * an address, coin use and one payment row; each choice is kept as a "1"/"0" tag on its row view.
 * Submitting builds an Order and either creates it (status -1) or continues paying it (status 1).
 * The server reply then marks the order paid, opens a payment page, or starts WeChat Pay or
 * Alipay. Every success route sets status 2, and handlePayStatus then locks the form and closes
 * the screen.
 */
package cn.rallenex.mall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallenex.bean.AccountInfoData;
import cn.rallenex.bean.AlipayPayment;
import cn.rallenex.bean.Cart;
import cn.rallenex.bean.DeliveryAddress;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.Order;
import cn.rallenex.bean.ProductPropertySelected;
import cn.rallenex.bean.SelectCart;
import cn.rallenex.bean.WechatPayment;
import cn.rallenex.common.pay.PayCallback;
import cn.rallenex.common.pay.PayManager;
import cn.rallenex.login.PwdActivity;
import cn.rallenex.mall.addr.ListAddressActivity;
import cn.rallenex.money.ChargeOrderActivity;
import cn.rallenex.net.model.account.QueryOrderPaymentStatus;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.AppShow;
import cn.rallenex.util.DateTimeUtil;
import cn.rallenex.util.ImageCacheUtils;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Calendar;
import java.util.List;

/**
 * 结算.
 */
public class SettlementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so the two must
     * stay distinct.
     */
    private final int REQUEST_SELECT_ADDR = 1;
    private final int REQUEST_YIBAO_PAY = 2;

    // 无
    private final int PAYMETHOD_NO = -1;
    // 使用金币
    private final int PAYMETHOD_IS_USE_COINS = 0;
    // 余额
    private final int PAYMETHOD_BALANCE = 1;
    // 易保
    private final int PAYMETHOD_YIBAO = 2;
    // 微信支付
    private final int PAYMETHOD_WEIXIN = 3;
    // 支付宝支付
    private final int PAYMETHOD_ALIPAY = 4;

    /**
     * Order being settled. Its status drives the UI: -1 means not yet created, 1 means created but
     * unpaid, and 2 to 5 mean finished. It is null when the intent lacks the extra; initView then
     * skips the product list.
     */
    private SelectCart order = null;
    /**
     * Sum of price times quantity, computed in displayCarts. The coin deduction only changes the
     * displayed amount, never this field.
     */
    private double realPay;

    /**
     * Anchor view used when showing the appointment time picker.
     */
    private LinearLayout container;

    private LinearLayout selectAddressLL;
    private RadioGroup rg_post_or_get_selft;
    private RelativeLayout rl_time;

    /**
     * -1 means no address is chosen. clickSubmint refuses post delivery while it is -1, and
     * createOrder attaches an address only when it is not -1.
     */
    private int addressId = -1;
    /**
     * 0 is post, 1 is self-pickup with an appointment time, and any other radio choice gives 2.
     * The value is sent to the server unchanged in createOrder.
     */
    private int deliveryMethod = 0;

    /**
     * Appointment time sent with a new order. It defaults to the same clock time tomorrow and is
     * replaced when the user picks a time.
     */
    private String subscribeTime;

    private DatePickerMMddHHmmPopupWindow datePickerMMddHHmmPopupWindow;
    private TextView tvTime;
    /**
     * True while coins alone cover the amount. While it is set, payment-row clicks are ignored and
     * submit goes straight to the password dialog.
     */
    private boolean isGlodPay = false;
    /**
     * Refreshed on every resume and null until the first reply arrives. payInputPassWord treats
     * null the same as no payment password being set.
     */
    private AccountInfoData accountInfoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        // Keeps the soft keyboard closed when the screen opens, even though the message field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Read before initView, because initView and displayCarts render from it.
        order = (SelectCart) getIntent().getSerializableExtra("selectCart");
        initView();

        Calendar c = Calendar.getInstance();
        // Adding one day gives a default appointment of tomorrow at the current clock time.
        c.add(Calendar.DATE, 1);
        subscribeTime = DateTimeUtil.getDateString_yyyyMMddHHmm(c.getTime());

        container = (LinearLayout) findViewById(R.id.container);


        datePickerMMddHHmmPopupWindow = new DatePickerMMddHHmmPopupWindow(this, new DatePickerMMddHHmmPopupWindow.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String time) {
                // Only a user selection reaches this callback. tvTime is assigned later in
                // onCreate, before any selection can occur.
                subscribeTime = time;
                tvTime.setText(time);
            }
        });
        datePickerMMddHHmmPopupWindow.setTitle("预约时间");
        // The picker is given the stored time with ":00" appended.
        datePickerMMddHHmmPopupWindow.setTime(subscribeTime + ":00");




        selectAddressLL = (LinearLayout) findViewById(R.id.selectAddressLL);
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        // The time row, the radio group and the time label are each null-checked before use, so a
        // layout without them still opens.
        if(rl_time!=null)
        {
            rl_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datePickerMMddHHmmPopupWindow.showAtCenter(container);
                }
            });
        }

        rg_post_or_get_selft = (RadioGroup) findViewById(R.id.rg_post_or_get_selft);

        if(rg_post_or_get_selft!=null)
        {
            rg_post_or_get_selft.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // The leave-message field's parent layout is toggled, so its whole row hides
                    // for the third delivery option.
                    View leaveMsgLayout = (View) getLeaveMsgET().getParent();

                    // Post shows the address row, self-pickup shows the time row, and any other
                    // choice hides both along with the message row.
                    if (checkedId == R.id.rb_post) {
                        deliveryMethod = 0;
                        selectAddressLL.setVisibility(View.VISIBLE);
                        rl_time.setVisibility(View.GONE);

                        leaveMsgLayout.setVisibility(View.VISIBLE);
                    } else if (checkedId == R.id.rb_get_self) {
                        deliveryMethod = 1;
                        selectAddressLL.setVisibility(View.GONE);
                        rl_time.setVisibility(View.VISIBLE);

                        leaveMsgLayout.setVisibility(View.VISIBLE);
                    } else {
                        deliveryMethod = 2;
                        selectAddressLL.setVisibility(View.GONE);
                        rl_time.setVisibility(View.GONE);

                        leaveMsgLayout.setVisibility(View.GONE);
                    }

                }

            });
        }

        tvTime=(TextView)findViewById(R.id.tv_time);
        if(tvTime!=null)
        {
            tvTime.setText(subscribeTime);
        }

        // Listens for the WeChat pay result, which arrives as a local broadcast after the request
        // leaves this screen.
        registerReceiver();

    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app reach the
     * receiver. onDestroy removes it.
     */
    private void registerReceiver() {
        dataBroadcastReceiver = new DataBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.rmt.wechat.pay.action");
        LocalBroadcastManager.getInstance(this).registerReceiver(dataBroadcastReceiver, filter);
    }

    private DataBroadcastReceiver dataBroadcastReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver created in onCreate, so no pay result is delivered to a
        // destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from PwdActivity after a password is set updates the
        // flag that payInputPassWord checks.
        getAccountInfo();
    }

    /**
     * 获取帐户信息.
     */
    private void getAccountInfo() {
        HttpClientUtils.getAccountInfo(new HttpFinishedCallBack<GeneralRsp<AccountInfoData>>() {
            @Override
            public void finished(GeneralRsp<AccountInfoData> result) {
                // On a "failed" status the error is shown and accountInfoData keeps its previous
                // value, which may still be null.
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    accountInfoData = result.getData();
                }
            }
        });
    }

    /**
     * 初始化视图.
     */
    private void initView() {
        // The click listeners are set before displayCarts, and displayCarts may restore a
        // previously chosen payment row.
        setTitle();
        initCB();
        if (order != null) {
            displayCarts();
        }
    }

    /**
     * 设置标题.
     */
    private void setTitle() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.input_order);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first back key event is intercepted; repeated key events fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            clickBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void clickBack() {
        // Statuses below 2 (not created, or created but unpaid) ask for confirmation before
        // leaving; a paid order closes at once.
        if (order.getStatus() < 2) {
            new AlertDialogWrapper.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.order_unfinish_hint)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettlementActivity.this.onBackPressed();
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    /**
     * 点击选择地址
     */
    public void clickSelectAddr(View view) {
        // Passes the current addressId, which is -1 when none is chosen; the picked address
        // returns through onActivityResult.
        Intent intent = new Intent(this, ListAddressActivity.class);
        intent.putExtra("addressId", addressId);
        startActivityForResult(intent, REQUEST_SELECT_ADDR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled address pick or payment page leaves all state
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_ADDR:
                    //选择地址界面选择地址回调
                    DeliveryAddress deliveryAddress = (DeliveryAddress) data.getSerializableExtra("deliveryAddress");
                    // setAddress ignores null, so a missing extra keeps the previous address.
                    setAddress(deliveryAddress);
                    break;
                case REQUEST_YIBAO_PAY:
                    //易宝购买回调
                    boolean paymentStatus = data.getBooleanExtra("paymentStatus", false);
                    if (paymentStatus) {
                        order.setStatus(2);
                        handlePayStatus();
                    }
                    break;
            }
        }
    }

    /**
     * 根据订单状态调整界面样式.
     */
    private void handlePayStatus() {
        // Statuses not listed here, such as 0 or 6, leave the screen unchanged. At status 1 the
        // address and message are locked but the payment rows stay clickable, so another method
        // can be picked before continuing.
        switch (order.getStatus()) {
            case -1:
                getSubmintTV().setText(R.string.submit_order);
                break;
            case 1:
                getSelectAddressLL().setClickable(false);
                getSelectIV().setVisibility(View.INVISIBLE);
                getLeaveMsgET().setEnabled(false);
                getSubmintTV().setText(R.string.payment_continue);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                handleOrderFinish();
                break;
        }
    }

    /**
     * 处理订单完成时界面样式.
     */
    private void handleOrderFinish() {
        // The coin and Alipay rows are not made unclickable here. The screen closes 100 ms later,
        // posted on the submit view.
        getSelectAddressLL().setClickable(false);
        getSelectIV().setVisibility(View.INVISIBLE);
        getLeaveMsgET().setEnabled(false);
        getWeiChatCB().setClickable(false);
        getYibaoCB().setClickable(false);
        getYuECB().setClickable(false);
        getSubmintTV().setText(order.getStatusString());
        getSubmintTV().setEnabled(false);
        getSubmintTV().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * 支付时验证表单
     */
    public void clickSubmint(View view) {
        // The checks run in order. A missing post address blocks first. Full coin payment then
        // skips the method check, because getPaymentMethod returns -1 once every row is cleared.
        // WeChat, the Yibao row and Alipay submit without a password. Only the balance row reaches
        // the final branch and asks for the password.
        if (deliveryMethod == 0 && addressId == -1) {
            AppShow.toastShow(R.string.address_cannot_be_null);
        } else if (isGlodPay) {
            payInputPassWord();
        } else if (getPaymentMethod() == PAYMETHOD_NO) {
            AppShow.toastShow(R.string.paymethod_cannot_be_null);
        } else if (getPaymentMethod() == PAYMETHOD_WEIXIN) {
            createOrder("");
        } else if (getPaymentMethod() == PAYMETHOD_YIBAO) {
            createOrder("");
        } else if (getPaymentMethod() == PAYMETHOD_ALIPAY) {
            createOrder("");
        } else {
            payInputPassWord();
        }
    }

    /**
     * 填写支付密码进行支付.
     */
    private void payInputPassWord() {
        // The password dialog appears only when account info has loaded and reports a password.
        // Otherwise the user is sent to PwdActivity with pwdType 2 to set one.
        if (accountInfoData != null && accountInfoData.isAlreadySetPaymentPasswordInd()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.hint_input_pay_pwd)
                    .customView(R.layout.dialog_payment_pwd, true)
                    .positiveText(R.string.confirm)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            EditText editText = (EditText) materialDialog.getCustomView().findViewById(R.id.paymentPwdET);
                            // The entered text is passed as-is, even when empty.
                            String paymentPwd = editText.getText().toString();
                            createOrder(paymentPwd);
                        }
                    })
                    .show();
        } else {
            new AlertDialogWrapper.Builder(this)
                    .setTitle(R.string.dialog_title_payment_hint)
                    .setMessage(R.string.dialog_no_pay_password)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent();
                            intent.putExtra("pwdType", 2);
                            intent.setClass(SettlementActivity.this, PwdActivity.class);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    /**
     * 创建订单
     */
    private void createOrder(String paymentPwd) {
        Order orderTemp = new Order();
        orderTemp.setOrderId(order.getOrderId());
        orderTemp.setPaymentMethod(getPaymentMethod());
        // String.valueOf turns an unset tag into "null", so coin use counts only when the tag is
        // exactly "1".
        orderTemp.setUseGlodCoinsInd("1".equals(String.valueOf(getIsUseCoinsCB().getTag())));
        if (addressId != -1) {
            DeliveryAddress address = new DeliveryAddress();
            address.setId(addressId);
            orderTemp.setAddress(address);
        }
        orderTemp.setNotes(getLeaveMsgET().getText().toString());
        orderTemp.setPassword(paymentPwd);

        // Status -1 creates the order and status 1 pays the existing one. Any other status sends
        // nothing.
        switch (order.getStatus()) {
            case -1:
                createOrder(orderTemp, deliveryMethod, subscribeTime);
                break;
            case 1:
                continuePay(orderTemp);
                break;
        }
    }

    /**
     * 继续支付
     */
    private void continuePay(Order orderA) {
        // The reply is handled in order. A completed payment marks the order paid. Otherwise a
        // non-empty paymentUrl opens the payment page, WeChat data starts WeChat Pay, and Alipay
        // data starts Alipay.
        HttpClientUtils.continuePay(orderA, new HttpFinishedCallBack<GeneralRsp<Order>>() {
            @Override
            public void finished(GeneralRsp<Order> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    if (result.getData().getCompletedPaymentInd()) {
                        AppShow.toastShow(R.string.payment_success);
                        order.setStatus(2);
                        handlePayStatus();
                    } else {
                        if (!result.getData().getCompletedPaymentInd() && !TextUtils.isEmpty(result.getData().getPaymentUrl())) {
                            Intent intent = new Intent();
                            intent.setClass(SettlementActivity.this, ChargeOrderActivity.class);
                            intent.putExtra("chargeUrl", result.getData().getPaymentUrl());
                            startActivityForResult(intent, REQUEST_YIBAO_PAY);
                        } else {
                            if (result.getData().getWechatPaymentData() != null) {
                                WechatPayment wechatPayment = result.getData().getWechatPaymentData();
                                // The app id comes from the server reply and is registered before
                                // sendReq. The WeChat result later arrives through
                                // DataBroadcastReceiver, not in this callback.
                                IWXAPI wxApi = WXAPIFactory.createWXAPI(SettlementActivity.this, wechatPayment.appid, true);
                                wxApi.registerApp(wechatPayment.appid);
                                if (!wxApi.isWXAppInstalled()) {
                                    AppShow.toastShow("没有安装微信");
                                } else if (!wxApi.isWXAppSupportAPI()) {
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
                                    wxApi.sendReq(req);
                                }

                            } else if (result.getData().getAlipayPaymentData() != null) {
                                AlipayPayment alipayPayment = result.getData().getAlipayPaymentData();
                                final String info = alipayPayment.OrderInfo;
                                if (!TextUtils.isEmpty(info)) {
                                    // Only a successful result changes state; a failed Alipay
                                    // payment leaves status 1, so submit retries through
                                    // continuePay.
                                    new PayManager(SettlementActivity.this).alipay(info, order.getOrderId(), 2, new PayCallback() {
                                        @Override
                                        public void onPayFinished(QueryOrderPaymentStatus status) {
                                            if (status.Success) {
                                                AppShow.toastShow(R.string.payment_success);
                                                order.setStatus(2);
                                                handlePayStatus();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 提交订单到服务器
     */
    private void createOrder(Order orderA, int deliveryMethod, String appointmentTime) {
        HttpClientUtils.createOrder(orderA, deliveryMethod, appointmentTime, new HttpFinishedCallBack<GeneralRsp<Order>>() {
            @Override
            public void finished(GeneralRsp<Order> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    // The server's order id is stored first, so any later continuePay names this
                    // order.
                    order.setOrderId(result.getData().getOrderId());
                    if (result.getData().getCompletedPaymentInd()) {
                        AppShow.toastShow(R.string.payment_success);
                        order.setStatus(2);
                        handlePayStatus();
                    } else {
                        // Status 1 is set before the external payment starts. A retry after a
                        // failed payment then goes through continuePay instead of creating a
                        // second order.
                        order.setStatus(1);
                        handlePayStatus();
                        if (!result.getData().getCompletedPaymentInd() && !TextUtils.isEmpty(result.getData().getPaymentUrl())) {
                            Intent intent = new Intent();
                            intent.setClass(SettlementActivity.this, ChargeOrderActivity.class);
                            intent.putExtra("chargeUrl", result.getData().getPaymentUrl());
                            startActivityForResult(intent, REQUEST_YIBAO_PAY);
                        } else {
                            if (result.getData().getWechatPaymentData() != null) {
                                WechatPayment wechatPayment = result.getData().getWechatPaymentData();
                                IWXAPI wxApi = WXAPIFactory.createWXAPI(SettlementActivity.this, wechatPayment.appid, true);
                                wxApi.registerApp(wechatPayment.appid);
                                if (!wxApi.isWXAppInstalled()) {
                                    AppShow.toastShow("没有安装微信");
                                } else if (!wxApi.isWXAppSupportAPI()) {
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
                                    wxApi.sendReq(req);
                                }

                            } else if (result.getData().getAlipayPaymentData() != null) {
                                AlipayPayment alipayPayment = result.getData().getAlipayPaymentData();
                                final String info = alipayPayment.OrderInfo;
                                if (!TextUtils.isEmpty(info)) {
                                    new PayManager(SettlementActivity.this).alipay(info, order.getOrderId(), 2, new PayCallback() {
                                        @Override
                                        public void onPayFinished(QueryOrderPaymentStatus status) {
                                            if (status.Success) {
                                                AppShow.toastShow(R.string.payment_success);
                                                order.setStatus(2);
                                                handlePayStatus();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_gold_check_lay:
                // The coin row reacts only when the order has a positive coin amount.
                if(order.getGlodCoinsAmount()>0) {

                    String isChecked = (String) getIsUseCoinsCB().getTag();
                    if ("1".equals(isChecked)) {

                        // If coins had covered everything, no method row is checked, so unchecking
                        // coins selects the WeChat row again to leave one method chosen.
                        if (isGlodPay) {
                            resetCheck();
                            getWeiChatIMG().setImageResource(R.drawable.order_checkbox_checked);
                            getWeiChatCB().setTag("1");
                            isGlodPay = false;
                        }

                        getIsUseCoinsCB().setTag("0");
                        getIsUseCoinsIMG().setImageDrawable(null);
                        // Shows the full realPay again, since realPay never had the coins
                        // deducted.
                        getRealPayTV().setText(String.format("实付款：￥%.2f", realPay));
                    } else {
                        // Coins alone pay for the order when they cover the total, compared in
                        // cents. In that case every method row is cleared, and getPaymentMethod
                        // returns -1. For example, goods totalling 30.00 with a coin amount of 30
                        // give a difference of 0. With a coin amount of 10, the difference is 20
                        // and another method is still needed.
                        if (Math.round((realPay - order.getGlodCoinsAmount()) * 100) <= 0) {
                            isGlodPay = true;
                            resetCheck();
                        }
                        // The coin row is tagged "1" even when coins do not cover the total, so
                        // createOrder sends coin use together with the chosen method.
                        getIsUseCoinsCB().setTag("1");
                        getIsUseCoinsIMG().setImageResource(R.drawable.order_checkbox_checked);
                        // Math.max keeps the shown amount at zero or above; with realPay 30 and
                        // coins 50, it shows 0.00.
                        getRealPayTV().setText(String.format("实付款：￥%.2f", Math.max(0, realPay - order.getGlodCoinsAmount())));
                    }
                }
                break;
            case R.id.order_payment_weichat_lay:
                // Each method row is ignored while coins cover the total. Otherwise resetCheck
                // clears the other rows first, so at most one row holds the "1" tag.
                if (!isGlodPay) {
                    resetCheck();
                    getWeiChatIMG().setImageResource(R.drawable.order_checkbox_checked);
                    getWeiChatCB().setTag("1");
                }
                break;
            case R.id.order_payment_ali_lay:
                if (!isGlodPay) {
                    resetCheck();
                    getAlipayImg().setImageResource(R.drawable.order_checkbox_checked);
                    getAlipayCB().setTag("1");
                }
                break;
            case R.id.order_payment_yibao_lay:
                if (!isGlodPay) {
                    resetCheck();
                    getYibaoIMG().setImageResource(R.drawable.order_checkbox_checked);
                    getYibaoCB().setTag("1");
                }
                break;
            case R.id.order_payment_yue_lay:
                if (!isGlodPay) {
                    resetCheck();
                    getYuEIMG().setImageResource(R.drawable.order_checkbox_checked);
                    getYuECB().setTag("1");
                }
                break;
        }
    }

    /**
     * Clears the four payment-method rows but leaves the coin row untouched.
     */
    private void resetCheck() {
        getWeiChatIMG().setImageDrawable(null);
        getAlipayImg().setImageDrawable(null);
        getYibaoIMG().setImageDrawable(null);
        getYuEIMG().setImageDrawable(null);

        getWeiChatCB().setTag("0");
        getAlipayCB().setTag("0");
        getYibaoCB().setTag("0");
        getYuECB().setTag("0");
    }

    /**
     * The activity is the listener for all five rows, and onClick tells them apart by view id.
     */
    private void initCB() {
        getWeiChatCB().setOnClickListener(this);
        getAlipayCB().setOnClickListener(this);
        getYibaoCB().setOnClickListener(this);
        getYuECB().setOnClickListener(this);
        getIsUseCoinsCB().setOnClickListener(this);
    }

    /**
     * Later checks overwrite earlier ones, so if several tags were "1" the balance row wins, then
     * the Yibao row, then Alipay, then WeChat. A row that was never clicked has a null tag, and
     * String.valueOf turns it into "null", not "1".
     */
    private int getPaymentMethod() {
        int method = PAYMETHOD_NO;
        String weichat = String.valueOf(getWeiChatCB().getTag());
        if ("1".equals(weichat)) {
            method = PAYMETHOD_WEIXIN;
        }
        String aliPay = String.valueOf(getAlipayCB().getTag());
        if ("1".equals(aliPay)) {
            method = PAYMETHOD_ALIPAY;
        }
        String yibao = String.valueOf(getYibaoCB().getTag());
        if ("1".equals(yibao)) {
            method = PAYMETHOD_YIBAO;
        }

        String yue = String.valueOf(getYuECB().getTag());
        if ("1".equals(yue)) {
            method = PAYMETHOD_BALANCE;
        }

        return method;
    }

    /**
     * 显示商品列表.
     */
    private void displayCarts() {
        LinearLayout productLL = (LinearLayout) findViewById(R.id.productLL);
        InputOrderInfoProductListViewCreater orderProductListViewCreater = new InputOrderInfoProductListViewCreater(productLL);
        orderProductListViewCreater.createFromMerchantList(order.getMalls());

        List<Cart> carts = order.getCartItems();
        // Reset before summing. For example, items of 12.50 x 2 and 5.00 x 1 give 30.00.
        realPay = 0;
        for (Cart cart : carts) {
            realPay += cart.getPrice() * cart.getQty();
        }

        getRealPayTV().setText(String.format("实付款：￥%.2f", realPay));
        getGoldTV().setText("共" + order.getTotalGlodCoins() + "金币 可抵扣");
        getGoldNumTV().setText(order.getGlodCoinsAmount() + "元");
        setAddress(order.getAddress());
        // For statuses 2 to 5 this already disables the form and schedules the screen to close.
        handlePayStatus();
        // Any other value leaves every row unchecked.
        switch (order.getPaymentMethod()) {
            case PAYMETHOD_BALANCE:
                getYuEIMG().setImageResource(R.drawable.order_checkbox_checked);
                getYuECB().setTag("1");
                break;
            case PAYMETHOD_YIBAO:
                getYibaoIMG().setImageResource(R.drawable.order_checkbox_checked);
                getYibaoCB().setTag("1");
                break;
            case PAYMETHOD_WEIXIN:
                getWeiChatIMG().setImageResource(R.drawable.order_checkbox_checked);
                getWeiChatCB().setTag("1");
                break;
            case PAYMETHOD_ALIPAY:
                getAlipayImg().setImageResource(R.drawable.order_checkbox_checked);
                getAlipayCB().setTag("1");
                break;

        }
    }

    /**
     * A null address is ignored, so addressId and the shown text stay as they were.
     */
    private void setAddress(DeliveryAddress deliveryAddress) {
        if (deliveryAddress != null) {
            addressId = deliveryAddress.getId();
            getBlankAddressTV().setVisibility(View.GONE);
            getDefaultAddressLL().setVisibility(View.VISIBLE);
            getNameTV().setText(deliveryAddress.getName());
            getPhoneTV().setText(deliveryAddress.getPhoneNumber());
            // When the full address string is empty, the two address parts are joined with no
            // separator.
            String s = TextUtils.isEmpty(deliveryAddress.getAddress()) ?
                    deliveryAddress.getAddress1() + deliveryAddress.getAddress2() :
                    deliveryAddress.getAddress();
            getAddressTV().setText(s);
        }
    }

    /**
     * 获取商品的创建视图.
     *
     * @param cart 商品信息
     * @return 商品View
     */
    public RelativeLayout getProductItemView(Cart cart) {
        // Inflated with no parent, so the caller is responsible for adding the row to a layout.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_settlement_list, null);

        TextView titleTV = (TextView) view.findViewById(R.id.productNameTV);
        titleTV.setText(cart.getProductName());


        TextView productSpecificationTV = (TextView) view.findViewById(R.id.productSpecificationTV);
        List<ProductPropertySelected> properties = cart.getProperties();
        StringBuilder stringBuilder = new StringBuilder();
        // Each property value is followed by a space, which leaves a trailing space.
        for (ProductPropertySelected property : properties) {
            stringBuilder.append(property.Value).append(" ");
        }
        productSpecificationTV.setText(stringBuilder.toString());

        TextView productPriceTV = (TextView) view.findViewById(R.id.productPriceTV);
        productPriceTV.setText("￥" + cart.getPrice());

        TextView qtyTV = (TextView) view.findViewById(R.id.qtyTV);
        qtyTV.setText("x" + cart.getQty());

        final ImageView imgIV = (ImageView) view.findViewById(R.id.imgIV);

        if (!TextUtils.isEmpty(cart.getImageUrl())) {
            // The image path is resolved through the cache first, and Glide loads it
            // asynchronously. An exception thrown while starting the load is caught and printed,
            // so the row keeps no image.
            ImageCacheUtils.getInstance().getImageFilePathByUrl(cart.getImageUrl(), new HttpFinishedCallBack<String>() {
                @Override
                public void finished(String result) {
                    AppLog.v("SettlementActivity imagepath-->" + result);
                    try {
                        Glide.with(imgIV.getContext())
                                .load(result)
                                .centerCrop()
                                .placeholder(R.drawable.default_image)
                                .dontAnimate()
                                .into(imgIV);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return view;
    }

    /**
     * Each view getter here calls findViewById again on every use; none of them caches the view.
     */
    private TextView getRealPayTV() {
        return (TextView) this.findViewById(R.id.realPayTV);
    }

    private TextView getSubmintTV() {
        return (TextView) this.findViewById(R.id.submintTV);
    }

    private EditText getLeaveMsgET() {
        return (EditText) this.findViewById(R.id.leaveMsgET);
    }

    private TextView getNameTV() {
        return (TextView) this.findViewById(R.id.nameTV);
    }

    private TextView getPhoneTV() {
        return (TextView) this.findViewById(R.id.phoneTV);
    }

    private TextView getAddressTV() {
        return (TextView) this.findViewById(R.id.addressTV);
    }

    /**
     * The coin row's tag, "1" or "0", records coin use and is read by onClick and createOrder.
     */
    private RelativeLayout getIsUseCoinsCB() {
        return (RelativeLayout) this.findViewById(R.id.order_gold_check_lay);
    }

    private ImageView getIsUseCoinsIMG() {
        return (ImageView) this.findViewById(R.id.order_gold_check_img);
    }

    private RelativeLayout getAlipayCB() {
        return (RelativeLayout) this.findViewById(R.id.order_payment_ali_lay);
    }

    private ImageView getAlipayImg() {
        return (ImageView) this.findViewById(R.id.order_payment_ali_img);
    }

    private RelativeLayout getWeiChatCB() {
        return (RelativeLayout) this.findViewById(R.id.order_payment_weichat_lay);
    }

    private RelativeLayout getYibaoCB() {
        return (RelativeLayout) this.findViewById(R.id.order_payment_yibao_lay);
    }

    private RelativeLayout getYuECB() {
        return (RelativeLayout) this.findViewById(R.id.order_payment_yue_lay);
    }

    private ImageView getWeiChatIMG() {
        return (ImageView) this.findViewById(R.id.order_payment_weichat_img);
    }

    private ImageView getYibaoIMG() {
        return (ImageView) this.findViewById(R.id.order_payment_yibao_img);
    }

    private ImageView getYuEIMG() {
        return (ImageView) this.findViewById(R.id.order_payment_yue_img);
    }

    private TextView getBlankAddressTV() {
        return (TextView) this.findViewById(R.id.blankAddressTV);
    }

    private LinearLayout getDefaultAddressLL() {
        return (LinearLayout) this.findViewById(R.id.defaultAddressLL);
    }

    private LinearLayout getSelectAddressLL() {
        return (LinearLayout) this.findViewById(R.id.selectAddressLL);
    }

    private ImageView getSelectIV() {
        return (ImageView) this.findViewById(R.id.selectIV);
    }

    private TextView getGoldTV() {
        return (TextView) this.findViewById(R.id.order_gold_tv);
    }

    private TextView getGoldNumTV() {
        return (TextView) this.findViewById(R.id.order_gold_num);
    }

    /**
     * Inner, non-static receiver, so it can update order and call handlePayStatus directly.
     */
    class DataBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("android.rmt.wechat.pay.action".equals(action)) {
                    // The code defaults to -2 when absent. Only 0 marks the order paid; every
                    // other code leaves it at status 1.
                    int payCode = intent.getIntExtra("PayCode", -2);
                    switch (payCode) {
                        case 0:
                            order.setStatus(2);
                            handlePayStatus();
                            break;
                        case -2:
                        default:
                            break;
                    }
                }
            }
        }
    }


}
