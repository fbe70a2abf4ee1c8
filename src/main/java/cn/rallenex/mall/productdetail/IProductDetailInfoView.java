package cn.rallenex.mall.productdetail;

public interface IProductDetailInfoView {
    void setHtmlContent(String baseCssUrl, String productDetail);

    void setCartTotalQty(int cartTotalQty);

    void onAdd2CartSuccess();

    void onAdd2CartFailed();
}
