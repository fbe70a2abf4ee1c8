/*
 * Shows one product's detail page in a WebView with a bottom bar for the cart. After views are
 * injected, afterViews sets up the WebView, hides the bar when isSMall is true, and asks the
 * presenter for the product detail and the cart count. The presenter answers through the
 * IProductDetailInfoView callbacks below. totalQty keeps the last count it reported and is raised
 * locally after each successful add, so the badge changes without another request.
 */
package cn.rallenex.mall.productdetail;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallenex.mall.ListCartActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.service.ListServiceActivity;
import cn.rallenex.util.AppShow;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 商品详情
 */
@EActivity(R.layout.product_detail_info_activity) public class ProductDetailInfoActivity extends AppCompatActivity implements IProductDetailInfoView {

    @Extra protected int productId;
    @Extra protected boolean isSMall = false;
    @Extra protected int spokespersonId;
    /**
     * Passed unchanged to the presenter on every add-to-cart, and stays null unless the launching
     * intent supplies it.
     */
    @Extra protected HashMap<String, String> properties = null;// 商品属性列表

    @ViewById protected WebView webView;
    @ViewById protected RelativeLayout rlBottomToolbar;
    @ViewById protected TextView tvCartTotalQty;

    /**
     * Mirrors the number shown in tvCartTotalQty so that onAdd2CartSuccess can increment it.
     */
    private int totalQty;
    private ProductDetailInfoPresenter presenter;

    @AfterViews protected void afterViews() {
        WebSettings webSettings = webView.getSettings();
        // With JavaScript on, scripts inside the product HTML run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDisplayZoomControls(false);
        webView.requestFocusFromTouch();

        // GONE frees the bar's space, unlike INVISIBLE. The cart count is still requested below in
        // either case.
        rlBottomToolbar.setVisibility(isSMall ? View.GONE : View.VISIBLE);

        presenter = new ProductDetailInfoPresenter(this, this);
        presenter.getProductDetail(productId);
        presenter.getCartTotalQty();
    }

    @Click(R.id.ivBack) protected void onIvBackClick() {
        onBackPressed();
    }

    @Click(R.id.tvService) protected void onTvServiceClick() {
        Intent intent = new Intent(this, ListServiceActivity.class);
        startActivity(intent);
    }

    @Click(R.id.llCart) protected void onLlCartClick() {
        Intent intent = new Intent(this, ListCartActivity.class);
        startActivity(intent);
    }

    @Click(R.id.tvAdd2Cart) protected void onTvAdd2CartClick() {
        presenter.add2Cart(productId, properties);
    }

    @Override public void setHtmlContent(String baseCssUrl, String productDetail) {
        // Wraps the presenter's HTML fragment in a full page that links the stylesheet at
        // baseCssUrl and gives the body the id product_detail. Both values go in as-is through %s,
        // so ("a.css", "<p>x</p>") yields a head link to a.css and a body of <p>x</p>.
        String htmlContent = String.format("<html>"
                        + "<head>"
                        + "<link type=\"text/css\" rel=\"stylesheet\" href=\"%s\"/>"
                        + "</head>"
                        + "<body id=\"product_detail\">"
                        + "%s"
                        + "</body>"
                        + "</html>",
                baseCssUrl, productDetail);

        // With a null base URL, relative links in the page have no real base to resolve against,
        // so the stylesheet href needs to be absolute.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }

    @Override public void setCartTotalQty(int cartTotalQty) {
        this.totalQty = cartTotalQty;
        tvCartTotalQty.setText(String.valueOf(cartTotalQty));
    }

    @Override public void onAdd2CartSuccess() {
        // If the presenter last reported 3, one successful add shows 4 without fetching the count
        // again.
        totalQty++;
        tvCartTotalQty.setText(String.valueOf(totalQty));
        AppShow.toastShow(R.string.add_product_to_cart_success);
    }

    @Override public void onAdd2CartFailed() {
        AppShow.toastShow(R.string.s_m_product_list_add2cart_failed);
    }

}
