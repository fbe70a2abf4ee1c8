/*
 * Shows a product's name, price and one radio row per property, built by
 * ProductPropertySelectedHelper. The product and the spokesperson id come in the intent set by
 * start(). The add-to-cart and detail buttons both read the currently checked values through
 * getSelectedProperties(), so each uses what is checked at the moment of the click.
 */
package cn.rallenex.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.Product;
import cn.rallenex.mall.productdetail.ProductDetailInfoActivity_;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The product page: name, price and one radio row per property; adds the product with the
 * checked values to the cart, or opens the detail page with them.
 */
public class DetailProductActivity extends BaseActivity {
    /**
     * Passed as a serialized extra. onCreate needs it, because the layout is built from it.
     */
    private Product product;
    /**
     * 0 when the intent has no value. It is forwarded to the detail page unchanged.
     */
    private int spokespersonId;
    /**
     * One helper per property, in the order of product.getProperties().
     */
    private List<ProductPropertySelectedHelper> helpers = new ArrayList<>();

    /**
     * Builds the intent with the keys that onCreate reads back.
     */
    public static void start(Context context, Product product, int spokespersonId) {
        Intent intent = new Intent(context, DetailProductActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("spokespersonId", spokespersonId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_product);
        setToolBarWithBack(getString(R.string.product_detail));
        product = (Product) getIntent().getSerializableExtra("product");
        // Defaults to 0 when the caller did not put the extra.
        spokespersonId = getIntent().getIntExtra("spokespersonId", 0);

        ((TextView) findViewById(R.id.productNameTV)).setText(product.getProductName());
        ((TextView) findViewById(R.id.productPriceTV)).setText(String.format("￥%.2f", product.getProductPrice()));
        LinearLayout propertiesLL = (LinearLayout) findViewById(R.id.propertiesLL);
        // Each helper inflates its row, adds it to propertiesLL and is kept, so the checked value
        // can be read later.
        for (Product.Property property : product.getProperties()) {
            ProductPropertySelectedHelper helper = new ProductPropertySelectedHelper(getLayoutInflater(), propertiesLL, property);
            helper.buildAndAdd();
            helpers.add(helper);
        }
    }

    /**
     * Maps each property name to its checked value. Two properties with the same name collapse
     * into one entry, the later one winning.
     */
    private HashMap<String, String> getSelectedProperties() {
        HashMap<String, String> properties = new HashMap<>();
        for (ProductPropertySelectedHelper helper : helpers) {
            properties.put(helper.getName(), helper.getSelectedValue());
        }
        return properties;
    }

    /**
     * Sends the product id and the checked values. The result is only reported in a toast, and the
     * screen stays open.
     */
    public void clickAdd2Cart(View view) {
        HttpClientUtils.addProductToCart(product.getProductId(), getSelectedProperties(), new HttpFinishedCallBack<GeneralRsp>() {
            @Override
            public void finished(GeneralRsp result) {
                // Only the status "failed" is shown as an error. Any other status counts as added.
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    AppShow.toastShow(R.string.add_product_to_cart_success);
                }
            }
        });
    }

    /**
     * Opens the generated detail activity with the product id, the spokesperson id and the checked
     * properties.
     */
    public void clickDetail(View view) {
        ProductDetailInfoActivity_.intent(this).productId(product.getProductId())
                .spokespersonId(spokespersonId).properties(getSelectedProperties()).start();
    }
}
