package cn.rallenex.common.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.net.NetServices;
import cn.rallenex.net.model.account.QueryOrderPaymentStatus;
import cn.rallenex.network.v2.NetSubscriber;
import cn.rallenex.rmt.MainApplication;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Alipay: runs the SDK's pay task off the main thread, then asks the server whether the order
 * (orderType 1 recharge, 2 shop order) is paid; the answer reaches the callback on the main thread.
 */
public class PayManager {

    private final Activity activity;

    public PayManager(Activity activity) {
        this.activity = activity;
    }

    public void alipay(String orderInfo, int orderId, int orderType, PayCallback callback) {
        Observable.just(orderInfo)
                .observeOn(Schedulers.io())
                .map(info -> new PayTask(activity).pay(info, true))
                .flatMap(result -> NetServices.queryOrderPaymentStatus(MainApplication.getUniqueDeviceId(),
                        MySharedPrefs.getUserId(), MySharedPrefs.getToken(), orderId, orderType))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber<QueryOrderPaymentStatus>() {
                    @Override
                    public void onNext(QueryOrderPaymentStatus status) {
                        callback.onPayFinished(status);
                    }
                });
    }
}
