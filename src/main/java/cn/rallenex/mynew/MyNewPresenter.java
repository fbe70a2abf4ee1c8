/*
 * Requests the user's order counts and passes each result to the IMyNewView given at construction.
 */
package cn.rallenex.mynew;

import android.content.Context;

import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.net.NetServices;
import cn.rallenex.net.model.cart.getorders.OrderSummary;
import cn.rallenex.network.v2.NetSubscriber;
import cn.rallenex.rmt.MainApplication;

import rx.android.schedulers.AndroidSchedulers;

public class MyNewPresenter {
    private Context context;
    private IMyNewView view;

    public MyNewPresenter(Context context, IMyNewView view) {
        this.context = context;
        this.view = view;
    }

    public void reqOrderSummary() {
        // Sends the device id and the stored user id and token. observeOn moves delivery to the
        // Android main thread so onNext can update views, and each call starts a new subscription.
        NetServices.getOrderSummary(MainApplication.getUniqueDeviceId(), MySharedPrefs.getUserId(), MySharedPrefs.getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber<OrderSummary>() {
                    @Override
                    public void onNext(OrderSummary os) {
                        view.updateOrderSummary(os);
                    }
                });
    }
}
