/*
 * Callbacks driven by SMerchantListPresenter: replace or append the merchant list, end the refresh
 * or load-more indicators, and show the mall's spokesperson.
 */
package cn.rallenex.spokespersonmall.smerchant;

import java.util.List;

import cn.rallenex.net.model.MerchantInfo;
import cn.rallenex.net.model.mall.spokesperson.MallSpokespersonInfo;

public interface ISMerchantListView {
    void stopRefresh();

    void stopLoadMore();

    void setMerchantList(List<MerchantInfo> merchantInfos);

    void addMerchantList(List<MerchantInfo> merchantInfos);

    void setSpokesperson(MallSpokespersonInfo spokesperson);
}
