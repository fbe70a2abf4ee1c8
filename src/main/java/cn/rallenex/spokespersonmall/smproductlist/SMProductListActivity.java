/*
 * Lists one merchant's products from HttpClientUtils.searchProduct, page by page, in a
 * pull-to-refresh layout that starts refreshing once the views are bound. Tapping a row opens the
 * product detail with the spokesperson id, and the row's add-cart button posts the product to the
 * cart. The cart menu item opens the cart list. page records the last page shown and changes only
 * on successful responses.
 */
package cn.rallenex.spokespersonmall.smproductlist;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.Product;
import cn.rallenex.mall.ListCartActivity;
import cn.rallenex.mall.productdetail.ProductDetailInfoActivity_;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

/**
 * The products of one star-mall merchant, 10 a page: add one to the cart, or open its detail page.
 */
@EActivity(R.layout.activity_common_friend)
@OptionsMenu(R.menu.menu_product_detail)
public class SMProductListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Merchant whose products are searched; read on every load.
     */
    @Extra
    protected int merchantId;
    /**
     * Passed on to the product detail screen.
     */
    @Extra
    protected int spokespersonId;
    @Extra
    protected int mallId;
    @ViewById(R.id.refreshLayout)
    protected BGARefreshLayout refreshLayout;
    @ViewById(R.id.data)
    protected RecyclerView rvProducts;
    private BGARecyclerViewAdapter<Product> adapter;
    /**
     * Last page shown; a refresh sets it to 1, and load more asks for page + 1.
     */
    private int page = 1;

    @AfterViews
    protected void afterViews() {
        setToolBarWithBack(getString(R.string.s_m_product_list_title));
        rvProducts.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BGARecyclerViewAdapter<Product>(rvProducts, R.layout.s_m_product_item) {
            @Override
            protected void fillData(BGAViewHolderHelper helper, int position, Product product) {
                ((SimpleDraweeView) helper.getView(R.id.sdv_image)).setImageURI(Uri.parse(product.getImageUrl()));
                helper.setText(R.id.tv_name, product.getProductName());
                helper.setText(R.id.tv_price, "￥" + product.getProductPrice());
            }

            @Override
            protected void setItemChildListener(BGAViewHolderHelper helper) {
                helper.setItemChildClickListener(R.id.btn_add_cart);
            }
        };
        // Fires for the add-cart button registered in setItemChildListener above.
        adapter.setOnItemChildClickListener((parent, child, position) -> add2Cart(adapter.getItem(position)));
        adapter.setOnRVItemClickListener((parent, itemView, position) -> ProductDetailInfoActivity_.intent(this)
                .productId(adapter.getItem(position).getProductId()).isSMall(true).spokespersonId(spokespersonId).start());
        rvProducts.setAdapter(adapter);
        // The true flag enables load more, which drives onBGARefreshLayoutBeginLoadingMore.
        BGAMoocStyleRefreshViewHolder holder = new BGAMoocStyleRefreshViewHolder(this, true);
        holder.setOriginalImage(R.drawable.bga_refresh_moooc);
        holder.setUltimateColor(R.color.bga_ultimate_color);
        refreshLayout.setRefreshViewHolder(holder);
        refreshLayout.setDelegate(this);
        // Starts the first load of page 1 through onBGARefreshLayoutBeginRefreshing.
        refreshLayout.beginRefreshing();
    }

    @OptionsItem(R.id.actionCart)
    protected void onCart() {
        startActivity(new Intent(this, ListCartActivity.class));
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout layout) {
        load(1);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout layout) {
        load(page + 1);
        // Returning true keeps the layout in its loading state until load's callback calls
        // endLoadingMore.
        return true;
    }

    private void load(int pageIndex) {
        HttpClientUtils.searchProduct(merchantId, "", "", true, pageIndex, new HttpFinishedCallBack<GeneralListRsp<Product>>() {
            @Override
            public void finished(GeneralListRsp<Product> result) {
                // Calls onFailure first, so both indicators stop on every response whatever its
                // status.
                onFailure();
                if ("failed".equals(result.getStatus())) {
                    AppShow.toastShow(result.getErrorMessage());
                } else if (pageIndex == 1) {
                    page = 1;
                    adapter.setDatas(result.getData());
                } else if (!result.getData().isEmpty()) {
                    page = pageIndex;
                    adapter.addMoreDatas(result.getData());
                }
            }

            @Override
            public void onFailure() {
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
            }
        });
    }

    private void add2Cart(Product product) {
        HttpClientUtils.addProductToCart(product.getProductId(), null, new HttpFinishedCallBack<GeneralRsp>() {
            @Override
            public void finished(GeneralRsp result) {
                if ("failed".equals(result.getStatus())) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    AppShow.toastShow(R.string.add_product_to_cart_success);
                }
            }

            @Override
            public void onFailure() {
                // Here onFailure gets a fixed message, while a "failed" status in finished shows
                // the server's own error message.
                AppShow.toastShow(R.string.s_m_product_list_add2cart_failed);
            }
        });
    }
}
