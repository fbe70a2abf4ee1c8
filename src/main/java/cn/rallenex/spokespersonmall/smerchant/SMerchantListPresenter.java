package cn.rallenex.spokespersonmall.smerchant;

import android.content.Context;

import cn.rallenex.net.model.mall.spokesperson.MallSpokespersonInfo;

public class SMerchantListPresenter {
    private ISMerchantListView view;

    public SMerchantListPresenter(Context context, ISMerchantListView view) {
        this.view = view;
    }

    public void setLatLng(CustomLatLng latLng) {
    }

    public void setMerchantType(int type) {
    }

    public void setSearchWord(String word) {
    }

    public void setMallId(int mallId) {
    }

    public void loadFirstPage() {
        view.stopRefresh();
    }

    public void loadMorePage() {
        view.stopLoadMore();
    }

    public void requestSpokespersonInfo() {
        view.setSpokesperson(null);
    }

    public MallSpokespersonInfo getSpokespersonInfo() {
        return null;
    }
}
