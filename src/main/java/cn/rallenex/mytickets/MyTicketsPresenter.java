/*
 * Loads the user's tickets of one type via NetServices and passes the result to an ITicketsView on
 * the main thread. On success the view gets the list and then endRefreshing; on failure it gets
 * only endRefreshing.
 */
package cn.rallenex.mytickets;

import android.content.Context;

import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.net.NetServices;
import cn.rallenex.net.model.cart.my_tickets.MyTickets;
import cn.rallenex.network.v2.NetSubscriber;
import cn.rallenex.rmt.MainApplication;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class MyTicketsPresenter {
    private ITicketsView view;

    public MyTicketsPresenter(Context context, ITicketsView view) {
        this.view = view;
    }

    public void reqMyTickets(int ticketType) {
        // Credentials are read from MySharedPrefs and MainApplication at call time. observeOn puts
        // the callbacks on the main thread, while the request itself runs on io.
        NetServices.getMyTickets(MainApplication.getUniqueDeviceId(), MySharedPrefs.getUserId(), MySharedPrefs.getToken(), ticketType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber<List<MyTickets>>() {
                    @Override
                    public void onNext(List<MyTickets> myTickets) {
                        view.setTickets(myTickets);
                        view.endRefreshing();
                    }

                    @Override
                    public void onError() {
                        view.endRefreshing();
                    }
                });
    }
}
