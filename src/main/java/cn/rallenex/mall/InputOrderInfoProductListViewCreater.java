/*
 * Rebuilds a LinearLayout as a grouped list of the order's products. Each mall gets a heading line
 * and each of its merchants an indented line, followed by one item_settlement_list row per cart
 * item. The rows show the name, the property values, the price, the quantity and, when there is a
 * URL, the image.
 */
package cn.rallenex.mall;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.rallenex.bean.Cart;
import cn.rallenex.bean.OrderMall;
import cn.rallenex.bean.OrderMerchant;
import cn.rallenex.bean.ProductPropertySelected;
import cn.rallenex.rmt.R;

/**
 * Fills the order's product list: a line per mall, a line per merchant, then its item_settlement_list rows.
 */
public class InputOrderInfoProductListViewCreater {
    /**
     * The container this class owns. Each build clears it first.
     */
    private LinearLayout productLL;

    public InputOrderInfoProductListViewCreater(LinearLayout productLL) {
        this.productLL = productLL;
    }

    public void createFromMerchantList(List<OrderMall> malls) {
        // Removing the old views first makes a repeated call replace the list instead of adding to
        // it.
        productLL.removeAllViews();
        for (OrderMall mall : malls) {
            addLine(mall.getMallName());
            for (OrderMerchant merchant : mall.getMerchants()) {
                // The leading full-width space indents merchant lines under their mall.
                addLine("　" + merchant.getMerchantName());
                for (Cart cart : merchant.getItems()) {
                    productLL.addView(itemView(cart));
                }
            }
        }
    }

    private void addLine(String text) {
        TextView tv = new TextView(productLL.getContext());
        // The padding values are raw pixels, not dp.
        tv.setPadding(24, 12, 24, 0);
        tv.setText(text);
        productLL.addView(tv);
    }

    private View itemView(Cart cart) {
        // Inflated with productLL as parent but not attached, so the row gets the container's
        // layout params and is added by the caller.
        View view = LayoutInflater.from(productLL.getContext()).inflate(R.layout.item_settlement_list, productLL, false);
        StringBuilder properties = new StringBuilder();
        for (ProductPropertySelected property : cart.getProperties()) {
            // The values are joined with spaces and the trailing one is trimmed, so "Red" and "XL"
            // show as "Red XL". No properties give an empty line.
            properties.append(property.Value).append(" ");
        }
        ((TextView) view.findViewById(R.id.productNameTV)).setText(cart.getProductName());
        ((TextView) view.findViewById(R.id.productSpecificationTV)).setText(properties.toString().trim());
        ((TextView) view.findViewById(R.id.productPriceTV)).setText(String.format("￥%.2f", cart.getPrice()));
        ((TextView) view.findViewById(R.id.qtyTV)).setText("x" + cart.getQty());
        // With no image URL, Glide is skipped and the image view keeps what the layout gives it.
        if (!TextUtils.isEmpty(cart.getImageUrl())) {
            // default_image shows while the image loads.
            Glide.with(productLL.getContext()).load(cart.getImageUrl()).placeholder(R.drawable.default_image)
                    .into((ImageView) view.findViewById(R.id.imgIV));
        }
        return view;
    }
}
