/*
 * Requests merchant pages built from the mall id, type, search word and optional location, and
 * passes the results to the view on the main thread. The setters only store values, so they apply
 * from the next load call. page holds the last page loaded: loadFirstPage resets it to 1, and
 * loadMorePage asks for page + 1 and advances only when that page is non-empty.
 * requestSpokespersonInfo keeps what it receives for getSpokespersonInfo.
 */
package cn.rallenex.spokespersonmall.smerchant;

import android.content.Context;

import java.util.List;

import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.net.NetServices;
import cn.rallenex.net.model.MerchantInfo;
import cn.rallenex.net.model.mall.spokesperson.MallSpokespersonInfo;
import cn.rallenex.network.v2.NetSubscriber;
import cn.rallenex.rmt.MainApplication;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Loads the star-mall merchants (mall, type, search word, location; page by page) and the user's
 * spokesperson of the mall for ISMerchantListView.
 */
public class SMerchantListPresenter {
    private ISMerchantListView view;
    private CustomLatLng latLng;
    private int mallId;
    private int merchantType;
    private String searchWord = "";
    /**
     * Number of the last page merged into the view.
     */
    private int page = 1;
    private MallSpokespersonInfo spokespersonInfo;

    public SMerchantListPresenter(Context context, ISMerchantListView view) {
        this.view = view;
    }

    public void setLatLng(CustomLatLng latLng) {
        this.latLng = latLng;
    }

    public void setMerchantType(int type) {
        merchantType = type;
    }

    public void setSearchWord(String word) {
        searchWord = word;
    }

    public void setMallId(int mallId) {
        this.mallId = mallId;
    }

    public void loadFirstPage() {
        merchants(1).subscribe(new NetSubscriber<List<MerchantInfo>>() {
            @Override
            public void onNext(List<MerchantInfo> merchantInfos) {
                // Reset only on success, so a failed refresh keeps the old page count for the next
                // load more.
                page = 1;
                view.setMerchantList(merchantInfos);
                view.stopRefresh();
            }

            @Override
            public void onError() {
                view.stopRefresh();
            }
        });
    }

    public void loadMorePage() {
        merchants(page + 1).subscribe(new NetSubscriber<List<MerchantInfo>>() {
            @Override
            public void onNext(List<MerchantInfo> merchantInfos) {
                // An empty page leaves page unchanged, so the next load more asks for the same
                // page again. For example, with page 3 loaded and page 4 empty, the next call
                // still requests page 4.
                if (!merchantInfos.isEmpty()) {
                    page++;
                }
                view.addMerchantList(merchantInfos);
                view.stopLoadMore();
            }

            @Override
            public void onError() {
                view.stopLoadMore();
            }
        });
    }

    public void requestSpokespersonInfo() {
        NetServices.getMallSpokesperson(MainApplication.getUniqueDeviceId(), MySharedPrefs.getUserId(), MySharedPrefs.getToken(), mallId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber<MallSpokespersonInfo>() {
                    @Override
                    public void onNext(MallSpokespersonInfo info) {
                        // The stored info changes only here, so before the first reply, or after a
                        // failed one, getSpokespersonInfo returns the earlier value or null.
                        spokespersonInfo = info;
                        view.setSpokesperson(info);
                    }
                });
    }

    public MallSpokespersonInfo getSpokespersonInfo() {
        return spokespersonInfo;
    }

    private Observable<List<MerchantInfo>> merchants(int pageIndex) {
        // With no location set, both coordinates are sent as null. observeOn keeps every view
        // callback on the main thread.
        return NetServices.getMerchants(MainApplication.getUniqueDeviceId(), MySharedPrefs.getUserId(), MySharedPrefs.getToken(), mallId,
                merchantType, searchWord, latLng == null ? null : latLng.latitude, latLng == null ? null : latLng.longitude, pageIndex)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
