/*
 * Shows a pending mall order, lets the user pick delivery or self-pickup, an address, a pickup
 * time and one payment option, then submits the order or resumes its payment. onCreate reads the
 * Order from the intent and fills the screen through displayCarts and handlePayStatus.
 * clickSubmint checks the inputs, may ask for the payment password, and calls createOrder, which
 * either creates the order (status -1) or continues paying for it (status 1). A server reply can
 * complete payment at once or hand off to a charge page, WeChat or Alipay. Each success path sets
 * status 2 and ends in handleOrderFinish, which closes the screen.
 */
package cn.rallenex.mall.order;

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
import cn.rallenex.bean.WechatPayment;
import cn.rallenex.common.pay.PayManager;
import cn.rallenex.login.PwdActivity;
import cn.rallenex.mall.DatePickerMMddHHmmPopupWindow;
import cn.rallenex.mall.InputOrderInfoProductListViewCreater;
import cn.rallenex.mall.addr.ListAddressActivity;
import cn.rallenex.money.ChargeOrderActivity;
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

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request codes that onActivityResult matches: the address picker, and the charge page opened
	 * for a payment URL.
	 */
	private final int REQUEST_SELECT_ADDR=1;
	private final int REQUEST_YIBAO_PAY=2;
	/**
	 * Payment codes sent to the server in the submitted order and compared with
	 * order.getPaymentMethod() when the screen is restored. PAYMETHOD_NO means no payment row is
	 * checked.
	 */
	private final int PAYMETHOD_NO=-1;
	private final int PAYMETHOD_IS_USE_COINS=0;
	private final int PAYMETHOD_BALANCE=1;
	private final int PAYMETHOD_YIBAO=2;
	private final int PAYMETHOD_WEIXIN=3;
	private final int PAYMETHOD_ALIPAY=4;

	private Order order=null;
	/**
	 * Sum of price times quantity over the order's items, set in displayCarts. The coin check and
	 * the "实付款" label both read it.
	 */
	private double realPay;
	/**
	 * -1 means no address chosen yet; with delivery method 0, clickSubmint refuses to submit while
	 * it is -1.
	 */
	private int addressId=-1;


	private LinearLayout container;
	private LinearLayout selectAddressLL;
	private DatePickerMMddHHmmPopupWindow datePickerMMddHHmmPopupWindow;
	private RadioGroup rg_post_or_get_selft;
	private RelativeLayout rl_time;
	private DataBroadcastReceiver dataBroadcastReceiver;

	//配送方式: 0代表配送(普通), 1代表自提
	private int deliveryMethod=0;

	//订单预约时间
	private String subscribeTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settlement);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The order must be read before initView, because displayCarts takes its items, address,
		// status and payment method from it.
		order=(Order) getIntent().getSerializableExtra("order");
		initView();

		//默认预约时间为第二天
		Calendar calendar=Calendar.getInstance();
		// Default pickup time is the current moment plus one day, kept as the string that is sent
		// to the server with a new order.
		calendar.add(Calendar.DATE,1);
		subscribeTime=DateTimeUtil.getDateString_yyyyMMddHHmm(calendar.getTime());
		container= (LinearLayout) findViewById(R.id.container);
		// The picker callback stores the chosen time for submission and mirrors it in tvTime.
		// tvTime is assigned further down, but the callback only runs later, after the user picks.
		datePickerMMddHHmmPopupWindow =new DatePickerMMddHHmmPopupWindow(this,(time)->{
			subscribeTime=time;
			tvTime.setText(time);
		});
		datePickerMMddHHmmPopupWindow.setTitle("预约时间");
		// ":00" is appended to the minute-precision string before it goes to the picker.
		datePickerMMddHHmmPopupWindow.setTime(subscribeTime+":00");
		selectAddressLL= (LinearLayout) findViewById(R.id.selectAddressLL);
		rl_time= (RelativeLayout) findViewById(R.id.rl_time);
		if (rl_time!=null){
			rl_time.setOnClickListener((view)->{
				datePickerMMddHHmmPopupWindow.showAtCenter(container);
			});
		}
		rg_post_or_get_selft= (RadioGroup) findViewById(R.id.rg_post_or_get_selft);
		if (rg_post_or_get_selft!=null){
			// The checked button picks the delivery method: 0 shows the address row, 1 shows the
			// pickup-time row, and any other id sets 2 and hides address, time and message rows.
			// Only method 0 needs an address before submitting.
			rg_post_or_get_selft.setOnCheckedChangeListener((group,checkedId)->{
				View leaveMsgLayout= (View) getLeaveMsgET().getParent();
				if (checkedId==R.id.rb_post){
					deliveryMethod=0;
					selectAddressLL.setVisibility(View.VISIBLE);
					rl_time.setVisibility(View.GONE);
					leaveMsgLayout.setVisibility(View.VISIBLE);
				}else if (checkedId==R.id.rb_get_self){
					deliveryMethod=1;
					selectAddressLL.setVisibility(View.GONE);
					rl_time.setVisibility(View.VISIBLE);
					leaveMsgLayout.setVisibility(View.VISIBLE);
				}else{
					deliveryMethod=2;
					selectAddressLL.setVisibility(View.GONE);
					rl_time.setVisibility(View.GONE);
					leaveMsgLayout.setVisibility(View.GONE);
				}
			});
		}
		tvTime= (TextView) findViewById(R.id.tv_time);
		if (tvTime!=null){
			tvTime.setText(subscribeTime);
		}
		// Registered once here and removed in onDestroy, so WeChat results are only received while
		// this screen exists.
		registerReceiver();
	}

	private void registerReceiver(){
		dataBroadcastReceiver = new DataBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.rmt.wechat.pay.action");
		LocalBroadcastManager.getInstance(this).registerReceiver(dataBroadcastReceiver, intentFilter);
	}

	/**
	 * 微信支付广播接收器
	 */
	class DataBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				String action=intent.getAction();
				if("android.rmt.wechat.pay.action".equals(action)){
					// Success is PayCode 0 only. A missing extra reads as -2, and every non-zero
					// code is ignored, leaving the order unpaid and the buttons as they were.
					int payCode=intent.getIntExtra("PayCode",-2);
					if(payCode==0){
						// WeChat reports back through this local broadcast instead of a callback,
						// so this is where a WeChat payment marks the order paid and closes the
						// screen.
						order.setStatus(2);
						handlePayStatus();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dataBroadcastReceiver);
	}

	/**
	 * Last account data from the server; null until the first reply arrives. payInputPassWord
	 * reads it to see whether a payment password exists.
	 */
	private AccountInfoData accountInfoData;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so a password set in PwdActivity is seen once the user comes
		// back.
		getAccountInfo();
	}

	private void getAccountInfo(){
		// On failure only a toast is shown and accountInfoData keeps its previous value, which may
		// still be null.
		HttpClientUtils.getAccountInfo(new HttpFinishedCallBack<GeneralRsp<AccountInfoData>>() {
			@Override
			public void finished(GeneralRsp<AccountInfoData> result) {
				if(result.getStatus().equals("failed")){
					AppShow.toastShow(result.getErrorMessage());
				}else{
					accountInfoData=result.getData();
				}
			}
		});
	}


	private void initView() {
		setTitle();
		initCB();
		if(order!=null){
			displayCarts();
		}
	}

	private void setTitle(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.input_order1);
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
		boolean handle=false;
		// Only the first back-key event goes through clickBack and is consumed; repeats fall
		// through to the default handling.
		if(keyCode== KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0){
			clickBack();
			handle=true;
		}else{
			handle= super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	/**
	 * 未完成订单退出时, 提示用户是否退出?
	 */
	private void clickBack(){
        // Statuses below 2 (new or awaiting payment) ask for confirmation before leaving. Confirm
        // calls onBackPressed, and cancel stays on the screen.
        if(order.getStatus() < 2){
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
                            onBackPressed();
                            dialog.dismiss();
                        }
                    }).show();
        }else{
            finish();
        }
	}

	public void clickSelectAddr(View v){
		Intent intent=new Intent(this, ListAddressActivity.class);
		// Passes the current selection (-1 if none) to the list screen; the chosen address comes
		// back in onActivityResult.
		intent.putExtra("addressId",addressId);
		startActivityForResult(intent,REQUEST_SELECT_ADDR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so backing out of the address list or charge page changes
		// nothing.
		if(resultCode==RESULT_OK){
			switch (requestCode){
				case REQUEST_SELECT_ADDR:
					DeliveryAddress deliveryAddress=(DeliveryAddress)data.getSerializableExtra("deliveryAddress");
					setAddress(deliveryAddress);
					break;
				case REQUEST_YIBAO_PAY:
					// The charge page returns a boolean "paymentStatus". Only true marks the order
					// paid; false leaves it awaiting payment so the user can retry.
					boolean paySuccess=data.getBooleanExtra("paymentStatus",false);
                    if(paySuccess){
                        order.setStatus(2);
                        handlePayStatus();
                    }
					break;
			}
		}
	}

	private void handlePayStatus(){
		// Status -1 only relabels the button for a new order; 1 locks address and message and
		// offers to continue payment; 2 to 5 lock everything and close. Any other status leaves
		// the screen unchanged.
		switch (order.getStatus()){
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

	private void handleOrderFinish(){
        getSelectAddressLL().setClickable(false);
        getSelectIV().setVisibility(View.INVISIBLE);
        getLeaveMsgET().setEnabled(false);
		// The payment rows stop taking taps, which blocks onClick from changing the method after
		// payment.
		getWeiChatCB().setClickable(false);
		getYibaoCB().setClickable(false);
		getYuECB().setClickable(false);
        getSubmintTV().setText(order.getStatusString());
        getSubmintTV().setEnabled(false);
        // Delayed by 100 ms so the final status text is posted before the activity finishes.
        getSubmintTV().postDelayed(()->{
            finish();
        },100);
	}

	public void clickSubmint(View v){
		// Checked in this order: address, then coin-only, then payment method. Coin-only comes
		// before the method check because choosing coins clears every row, so getPaymentMethod
		// would report PAYMETHOD_NO.
		if(deliveryMethod==0&&addressId==-1){
			AppShow.toastShow(R.string.address_cannot_be_null);
		}else if (isGlodPay){
			payInputPassWord();
		}else if(getPaymentMethod()==PAYMETHOD_NO){
			AppShow.toastShow(R.string.paymethod_cannot_be_null);
		}else if(getPaymentMethod()==PAYMETHOD_YIBAO){
			// Third-party methods submit with an empty password, as the external payment needs no
			// in-app password.
			createOrder("");
		}else if(getPaymentMethod()==PAYMETHOD_WEIXIN){
			createOrder("");
		}else if(getPaymentMethod()==PAYMETHOD_ALIPAY){
			createOrder("");
		}else{
			// The remaining case is the balance row, which needs the payment password.
			payInputPassWord();
		}
	}

	private void payInputPassWord(){
        // accountInfoData is null until getAccountInfo replies, so tapping early also takes the
        // no-password branch.
        if(accountInfoData!=null&& accountInfoData.isAlreadySetPaymentPasswordInd()){
			new MaterialDialog.Builder(this)
					.title(R.string.hint_input_pay_pwd)
					.customView(R.layout.dialog_payment_pwd, true)
					.positiveText(R.string.confirm)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
							String paymentPwd =((EditText)materialDialog.getCustomView().findViewById(R.id.paymentPwdET)).getText().toString();
							createOrder(paymentPwd);
						}
					})
					.show();
        }else{
            new AlertDialogWrapper.Builder(this)
                    .setTitle(R.string.dialog_title_payment_hint)
                    .setMessage(R.string.dialog_no_pay_password)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        dialog.dismiss();
						Intent intent=new Intent();
						// pwdType 2 is passed to PwdActivity as shown. When the user returns,
						// onResume reloads the account, so the next submit can ask for the
						// password.
						intent.putExtra("pwdType",2);
						intent.setClass(this, PwdActivity.class);
						startActivity(intent);
                    }).show();
        }
	}

	private void createOrder(String paymentPwd){
		// A fresh Order carries only what the server needs: id, method, coin flag from the coin
		// row's tag, address id, note and password. The displayed order is not sent.
		Order orderTemp=new Order();
		orderTemp.setOrderId(order.getOrderId());
		orderTemp.setPaymentMethod(getPaymentMethod());
		orderTemp.setUseGlodCoinsInd("1".equals(getIsUseCoinsCB().getTag()));
		DeliveryAddress address=new DeliveryAddress();
		address.setId(addressId);
		orderTemp.setAddress(address);
		orderTemp.setNotes(getLeaveMsgET().getText().toString());
		orderTemp.setPassword(paymentPwd);
		// Status -1 creates the order with delivery method and pickup time; 1 resumes payment of
		// the existing id. Other statuses send nothing.
		switch (order.getStatus()){
			case -1:
				createOrder(orderTemp,deliveryMethod,subscribeTime);
				break;
			case 1:
				continuePay(orderTemp);
				break;
		}
	}
	
	private void continuePay(Order orderA){
		// The reply is handled in this order: completed payment, then a non-empty payment URL,
		// then WeChat data, then Alipay data. A reply with none of these does nothing.
		HttpClientUtils.continuePay(orderA,new HttpFinishedCallBack<GeneralRsp<Order>>() {
			@Override
			public void finished(GeneralRsp<Order> result) {
                if(result.getStatus().equals("failed")){
                    AppShow.toastShow(result.getErrorMessage());
                }else{
                    if(result.getData().getCompletedPaymentInd()){
                        AppShow.toastShow(R.string.payment_success);
                        order.setStatus(2);
                        handlePayStatus();
                    }else if(!result.getData().getCompletedPaymentInd()&&!TextUtils.isEmpty(result.getData().getPaymentUrl())){
                        Intent intent=new Intent();
                        intent.setClass(OrderDetailActivity.this, ChargeOrderActivity.class);
                        intent.putExtra("chargeUrl",result.getData().getPaymentUrl());
                        startActivityForResult(intent,REQUEST_YIBAO_PAY);
                    }else if(result.getData().getWechatPaymentData()!=null){
                        WechatPayment wechatPayment=result.getData().getWechatPaymentData();
                        // The app id comes from the server reply and is registered before use.
                        // Missing or too-old WeChat only shows a toast, and the order stays at
                        // status 1.
                        IWXAPI wxApi= WXAPIFactory.createWXAPI(OrderDetailActivity.this,wechatPayment.appid,true);
                        wxApi.registerApp(wechatPayment.appid);
                        if(!wxApi.isWXAppInstalled()){
                            AppShow.toastShow("没有安装微信");
                        }
                        else if(!wxApi.isWXAppSupportAPI()){
                            AppShow.toastShow("当前版本不支持支付功能");
                        }else{
                            // The request fields are copied one for one from the server's reply.
                            // The result arrives later through DataBroadcastReceiver, not here.
                            PayReq req = new PayReq();
                            req.appId			= wechatPayment.appid;
                            req.partnerId		= wechatPayment.partnerid;
                            req.prepayId		= wechatPayment.prepayid;
                            req.nonceStr		= wechatPayment.noncestr;
                            req.timeStamp		= wechatPayment.timestamp;
                            req.packageValue	= wechatPayment.wechatPayPackage;
                            req.sign			= wechatPayment.sign;
                            req.extData			= "app data";
                            wxApi.sendReq(req);
                        }
                    }else if(result.getData().getAlipayPaymentData()!=null){
                        AlipayPayment alipayPayment=result.getData().getAlipayPaymentData();
                        String info=alipayPayment.OrderInfo;
                        if(!TextUtils.isEmpty(info)){
                            PayManager payManager=new PayManager(OrderDetailActivity.this);
                            // The status callback marks the order paid only on Success; a failed
                            // or cancelled Alipay payment leaves it awaiting payment.
                            payManager.alipay(info, order.getOrderId(), 2, (status)->{
                                if(status.Success){
                                    AppShow.toastShow(R.string.payment_success);
                                    order.setStatus(2);
                                    handlePayStatus();
                                }
                            });
                        }
                    }
                }
			}
		});
	}
	
	private void createOrder(Order orderA,int deliveryMethod,String appointmentTime){
		HttpClientUtils.createOrder(orderA,deliveryMethod,appointmentTime,new HttpFinishedCallBack<GeneralRsp<Order>>() {
			@Override
			public void finished(GeneralRsp<Order> result) {
				if(result.getStatus().equals("failed")){
					AppShow.toastShow(result.getErrorMessage());
				}else{
					// The server's order id is kept even if payment fails afterwards, so a later
					// continuePay refers to the order that now exists.
					order.setOrderId(result.getData().getOrderId());
					if(result.getData().getCompletedPaymentInd()){
						AppShow.toastShow(R.string.payment_success);
                        order.setStatus(2);
                        handlePayStatus();
					}else{
						// Status 1 is set before any payment screen opens, so the next submit goes
						// through continuePay instead of creating a second order, and
						// handlePayStatus locks the address and message.
						order.setStatus(1);
						handlePayStatus();
						// Same dispatch as continuePay: a charge page for a URL, else WeChat, else
						// Alipay.
						if(!result.getData().getCompletedPaymentInd()&&!TextUtils.isEmpty(result.getData().getPaymentUrl())){
                            Intent intent=new Intent();
                            intent.setClass(OrderDetailActivity.this, ChargeOrderActivity.class);
                            intent.putExtra("chargeUrl",result.getData().getPaymentUrl());
                            startActivityForResult(intent,REQUEST_YIBAO_PAY);
						}else if(result.getData().getWechatPaymentData()!=null){
							WechatPayment wechatPayment=result.getData().getWechatPaymentData();
							IWXAPI wxApi= WXAPIFactory.createWXAPI(OrderDetailActivity.this,wechatPayment.appid,true);
							wxApi.registerApp(wechatPayment.appid);
							if(!wxApi.isWXAppInstalled()){
								AppShow.toastShow("没有安装微信");
							}
							else if(!wxApi.isWXAppSupportAPI()){
								AppShow.toastShow("当前版本不支持支付功能");
							}else{
								PayReq req = new PayReq();
								req.appId			= wechatPayment.appid;
								req.partnerId		= wechatPayment.partnerid;
								req.prepayId		= wechatPayment.prepayid;
								req.nonceStr		= wechatPayment.noncestr;
								req.timeStamp		= wechatPayment.timestamp;
								req.packageValue	= wechatPayment.wechatPayPackage;
								req.sign			= wechatPayment.sign;
								req.extData			= "app data";
								wxApi.sendReq(req);
							}
						}else if(result.getData().getAlipayPaymentData()!=null){
							AlipayPayment alipayPayment=result.getData().getAlipayPaymentData();
							String info=alipayPayment.OrderInfo;
							if(!TextUtils.isEmpty(info)){
								PayManager payManager=new PayManager(OrderDetailActivity.this);
								payManager.alipay(info, order.getOrderId(), 2, (status)->{
									if(status.Success){
										AppShow.toastShow(R.string.payment_success);
										order.setStatus(2);
                                        handlePayStatus();
									}
								});
							}
						}
					}
				}
			}
		});
	}
	// 是否用金币清抵
	private boolean isGlodPay=false;
	/**
	 * Example: three items at 0.1 sum to 0.30000000000000004, and 0.3 in coins rounds to 30 cents
	 * on both sides, so the coins count as enough.
	 */
	private boolean isCoinsEnough(){
	    double glodCoinsAmount=order.getGlodCoinsAmount();
	    // compared in cents, so a total summed from fractional prices still matches
	    return Math.round(glodCoinsAmount*100)>=Math.round(realPay*100);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.order_gold_check_lay:
                // The coin row does nothing at all when coins fall short of realPay, so a partial
                // coin discount can't be chosen here.
                if(isCoinsEnough()){
                    String isChecked=(String) getIsUseCoinsCB().getTag();
                    if("1".equals(isChecked)){ // 由选中变为取消
						// When coin-only payment is turned off, WeChat is re-checked, so the order
						// never lands with no method selected.
						if (isGlodPay){
							resetCheck();
							getWeiChatIMG().setImageResource(R.drawable.order_checkbox_checked);
							getWeiChatCB().setTag("1");
							isGlodPay=false;
						}
                        getIsUseCoinsCB().setTag("0");
                        getIsUseCoinsIMG().setImageDrawable(null);
                        // Unchecking restores the full amount, e.g. "实付款：￥30.00" for realPay
                        // 30.00.
                        getRealPayTV().setText(String.format("实付款：￥%.2f",realPay));
                    }else{
						// The row only reacts when coins cover realPay, so the order becomes
						// coin-only. Every method is then cleared, and the method rows ignore taps
						// while isGlodPay is set. Example: realPay 30.00 with 30.00 in coins shows
						// "实付款：￥0.00".
						isGlodPay=true;
						resetCheck();
                        getIsUseCoinsCB().setTag("1");
                        getIsUseCoinsIMG().setImageResource(R.drawable.order_checkbox_checked);
                        getRealPayTV().setText(String.format("实付款：￥%.2f",Math.max(0,realPay-order.getGlodCoinsAmount())));
                    }
                }
                break;
            case R.id.order_payment_weichat_lay:
            	// While isGlodPay is set, these rows ignore taps; otherwise each tap clears the
            	// others first, so at most one tag is "1".
            	if (!isGlodPay){
					resetCheck();
					getWeiChatIMG().setImageResource(R.drawable.order_checkbox_checked);
					getWeiChatCB().setTag("1");
				}
                break;
            case R.id.order_payment_ali_lay:
				if (!isGlodPay){
					resetCheck();
					getAlipayImg().setImageResource(R.drawable.order_checkbox_checked);
					getAlipayCB().setTag("1");
				}
                break;
            case R.id.order_payment_yibao_lay:
				if (!isGlodPay){
					resetCheck();
					getYibaoIMG().setImageResource(R.drawable.order_checkbox_checked);
					getYibaoCB().setTag("1");
				}
                break;
            case R.id.order_payment_yue_lay:
            	if (!isGlodPay){
					resetCheck();
					getYuEIMG().setImageResource(R.drawable.order_checkbox_checked);
					getYuECB().setTag("1");
				}
                break;
        }
    }
    
    /**
     * Each row's tag ("1" or "0") is its selection state, read by getPaymentMethod; the image only
     * shows the check mark. The coin row's tag is left alone.
     */
    private void resetCheck(){
    	getWeiChatIMG().setImageDrawable(null);
		getAlipayImg().setImageDrawable(null);
		getYibaoIMG().setImageDrawable(null);
		getYuEIMG().setImageDrawable(null);

		getWeiChatCB().setTag("0");
		getAlipayCB().setTag("0");
		getYibaoCB().setTag("0");
		getYuECB().setTag("0");
    }
	
	private void initCB(){
		// Only these five rows route taps to onClick; each case there is matched by the row's view
		// id.
		getWeiChatCB().setOnClickListener(this);
		getAlipayCB().setOnClickListener(this);
		getYibaoCB().setOnClickListener(this);
		getYuECB().setOnClickListener(this);
		getIsUseCoinsCB().setOnClickListener(this);
	}

	/**
	 * Rows are read in a fixed order and a later "1" overwrites an earlier one, so if several were
	 * set, balance would win over Yibao, Yibao over Alipay, Alipay over WeChat. resetCheck
	 * normally leaves only one set.
	 */
	private int getPaymentMethod(){
		int method=PAYMETHOD_NO;
		String weichat=(String) getWeiChatCB().getTag();
		if("1".equals(weichat)){
			method=PAYMETHOD_WEIXIN;
		}
		String aliPay=(String) getAlipayCB().getTag();
		if("1".equals(aliPay)){
			method=PAYMETHOD_ALIPAY;
		}
		String yibao=(String) getYibaoCB().getTag();
		if("1".equals(yibao)){
			method=PAYMETHOD_YIBAO;
		}
		String yue=(String) getYuECB().getTag();
		if("1".equals(yue)){
			method=PAYMETHOD_BALANCE;
		}
		return method;
	}

	private void displayCarts(){
		LinearLayout productLL= (LinearLayout) findViewById(R.id.productLL);
		InputOrderInfoProductListViewCreater orderProductListViewCreater=new InputOrderInfoProductListViewCreater(productLL);
		// Product rows are built per merchant by the creater class from order.getMalls(); the
		// total below comes from order.getItems().
		orderProductListViewCreater.createFromMerchantList(order.getMalls());

		List<Cart> carts=order.getItems();



		// Reset before summing. Example: two items at 9.9 × 3 and 5.0 × 1 give 34.7, shown as
		// "实付款：￥34.70".
		realPay=0;
        for(Cart cart:carts){
			realPay+=cart.getPrice()*cart.getQty();
        }
		getRealPayTV().setText(String.format("实付款：￥%.2f", realPay));
		getGoldTV().setText("共"+order.getTotalGlodCoins()+"金币 可抵扣");
        getGoldNumTV().setText(order.getGlodCoinsAmount()+"元");
		setAddress(order.getAddress());

		// Run after the address is set, so a paid order (status 2 to 5) is locked and closed and
		// an awaiting one shows the continue-payment label.
		handlePayStatus();
		// Restores a saved method for the balance, Yibao and WeChat rows; any other value, Alipay
		// included, leaves every row unchecked.
		switch (order.getPaymentMethod()){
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
		}
	}
	
	private void setAddress(DeliveryAddress address){
		// A null address is skipped, so addressId stays -1 and the blank-address text stays
		// visible.
		if(address!=null){
			addressId=address.getId();
			getBlankAddressTV().setVisibility(View.GONE);
			getDefaultAddressLL().setVisibility(View.VISIBLE);
			getNameTV().setText(address.getName());
			getPhoneTV().setText(address.getPhoneNumber());
			// When the single address field is empty, the two parts are joined without a
			// separator, e.g. "Street 1" + "Room 2" gives "Street 1Room 2".
			String s= TextUtils.isEmpty(address.getAddress())?address.getAddress1()+address.getAddress2():address.getAddress();
			getAddressTV().setText(s);
		}
	}
	
	public RelativeLayout getProductItemView(Cart cart){
		RelativeLayout view=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_settlement_list, null);
		TextView titleTV=(TextView) view.findViewById(R.id.productNameTV);
		titleTV.setText(cart.getProductName());
		TextView productSpecificationTV=(TextView) view.findViewById(R.id.productSpecificationTV);
		List<ProductPropertySelected> properties=cart.getProperties();
		StringBuilder stringBuilder=new StringBuilder();
		// Each selected property value is followed by a space, so "Red" and "L" show as "Red L "
		// with a trailing space.
		for(ProductPropertySelected property:properties){
			stringBuilder.append(property.Value).append(" ");
		}
		productSpecificationTV.setText(stringBuilder.toString());
		TextView  productPriceTV=(TextView) view.findViewById(R.id.productPriceTV);
		productPriceTV.setText("￥"+cart.getPrice());
		TextView  qtyTV=(TextView) view.findViewById(R.id.qtyTV);
		qtyTV.setText("x"+cart.getQty());
		
		final ImageView imgIV=(ImageView) view.findViewById(R.id.imgIV);
		String url=cart.getImageUrl();
		if(!TextUtils.isEmpty(url)){
			// The image is resolved to a file path through the cache first, then handed to Glide.
			// Failures are only printed, so the row keeps the default image from the layout.
			ImageCacheUtils.getInstance().getImageFilePathByUrl(url,new HttpFinishedCallBack<String>() {
				@Override
				public void finished(String result) {
					AppLog.v("SettlementActivity imagepath-->"+result);
					try {
						Glide.with(imgIV.getContext()).load(result).centerCrop().placeholder(R.drawable.default_image).dontAnimate().into(imgIV);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		return view;
	}

	private TextView tvTime;
	/**
	 * These getters call findViewById on every use instead of caching views; they return null if
	 * the layout lacks the id.
	 */
	private TextView getRealPayTV(){
		return (TextView) findViewById(R.id.realPayTV);
	}
	//提交按钮
	private TextView getSubmintTV(){
		return (TextView) findViewById(R.id.submintTV);
	}
	private EditText getLeaveMsgET(){
		return (EditText) findViewById(R.id.leaveMsgET);
	}
	//联系人姓名
	private TextView getNameTV(){
		return (TextView) findViewById(R.id.nameTV);
	}
	//联系人手机号
	private TextView getPhoneTV(){
		return (TextView) findViewById(R.id.phoneTV);
	}
	//默认地址
	private TextView getAddressTV(){
		return (TextView) findViewById(R.id.addressTV);
	}

	/**
	 * 使用金币清抵
     */
    private RelativeLayout getIsUseCoinsCB(){
        return (RelativeLayout) findViewById(R.id.order_gold_check_lay);
    }
    private ImageView getIsUseCoinsIMG(){
        return (ImageView) findViewById(R.id.order_gold_check_img);
    }

	private RelativeLayout getAlipayCB(){
		return (RelativeLayout) findViewById(R.id.order_payment_ali_lay);
	}
    private ImageView getAlipayImg(){
        return (ImageView) findViewById(R.id.order_payment_ali_img);
    }
	private RelativeLayout getWeiChatCB(){
		return (RelativeLayout) findViewById(R.id.order_payment_weichat_lay);
	}
	private RelativeLayout getYibaoCB(){
		return (RelativeLayout) findViewById(R.id.order_payment_yibao_lay);
	}
	private RelativeLayout getYuECB(){
		return (RelativeLayout) findViewById(R.id.order_payment_yue_lay);
	}


	private ImageView getWeiChatIMG(){
		return (ImageView) findViewById(R.id.order_payment_weichat_img);
	}
	private ImageView getYibaoIMG(){
		return (ImageView) findViewById(R.id.order_payment_yibao_img);
	}
	private ImageView getYuEIMG(){
		return (ImageView) findViewById(R.id.order_payment_yue_img);
	}
	//未设置收货地址
	private TextView getBlankAddressTV(){
		return (TextView) findViewById(R.id.blankAddressTV);
	}
	//默认详细地址
	private LinearLayout getDefaultAddressLL(){
		return (LinearLayout) findViewById(R.id.defaultAddressLL);
	}

	//选择收货地址（layout）
	private LinearLayout getSelectAddressLL(){
		return (LinearLayout) findViewById(R.id.selectAddressLL);
	}
	private ImageView getSelectIV(){
		return (ImageView) findViewById(R.id.selectIV);
	}

	//金币抵扣提示
	private TextView getGoldTV(){
		return (TextView) findViewById(R.id.order_gold_tv);
	}
	private TextView getGoldNumTV(){
		return (TextView) findViewById(R.id.order_gold_num);
	}
}
