package cn.rallenex.mall.productdetail;

import android.content.Context;

import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.Product;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.util.AppShow;

import java.util.HashMap;

public class ProductDetailInfoPresenter {
    private IProductDetailInfoView view;

    public ProductDetailInfoPresenter(Context context, IProductDetailInfoView view) {
        this.view = view;
    }

    public void getProductDetail(int productId) {
        HttpClientUtils.getProductDetail(productId, new HttpFinishedCallBack<GeneralRsp<Product>>() {
            @Override
            public void finished(GeneralRsp<Product> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    view.setHtmlContent(result.getData().getBaseCssUrl(), result.getData().getProductDetail());
                }
            }
        });
    }

    public void getCartTotalQty() {
        HttpClientUtils.getCartTotalQty(new HttpFinishedCallBack<GeneralRsp<Integer>>() {
            @Override
            public void finished(GeneralRsp<Integer> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    view.setCartTotalQty(result.getData());
                }
            }
        });
    }

    public void add2Cart(int productId, HashMap<String, String> properties) {
        HttpClientUtils.addProductToCart(productId, properties, new HttpFinishedCallBack<GeneralRsp>() {
            @Override
            public void finished(GeneralRsp result) {
                if (result.getStatus().equals("failed")) {
                    view.onAdd2CartFailed();
                } else {
                    view.onAdd2CartSuccess();
                }
            }
        });
    }
}
