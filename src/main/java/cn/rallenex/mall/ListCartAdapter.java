/*
 * Binds cart rows to the item layout and groups them visually by mall and by merchant. A row shows
 * a mall header when it begins a new mall run, and a merchant header when it begins either a mall
 * run or a merchant run. Each header is decided by comparing a row only with the row before it, so
 * a group appears once only when its rows are adjacent in the list. The merchant box is checked
 * only when every row of that mall and merchant is selected. Clicks on registered child views go
 * to the activity, and images load asynchronously behind a view-tag check.
 */
package cn.rallenex.mall;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.rallenex.bean.Cart;
import cn.rallenex.bean.ProductPropertySelected;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.ImageCacheUtils;

import com.bumptech.glide.Glide;

import java.util.List;

public class ListCartAdapter extends BGARecyclerViewAdapter<Cart>
{
    public ListCartAdapter(RecyclerView recyclerView)
    {
        super(recyclerView, R.layout.item_cart_list);
    }

    /**
     * Registers the five child views whose clicks reach the activity's onItemChildClick; a view
     * not listed here never triggers it.
     */
    @Override
    public void setItemChildListener(BGAViewHolderHelper viewHolderHelper)
    {
        viewHolderHelper.setItemChildClickListener(R.id.merchantCB);
        viewHolderHelper.setItemChildClickListener(R.id.merchantNameTV);
        viewHolderHelper.setItemChildClickListener(cn.rallenex.net.R.id.checkbox);
        viewHolderHelper.setItemChildClickListener(R.id.numMinus);
        viewHolderHelper.setItemChildClickListener(R.id.numAdd);
    }

    @Override
    public void fillData(BGAViewHolderHelper viewHolderHelper, int position, final Cart model)
    {
        boolean isShowMall = isShowMallLL(position, model);
        viewHolderHelper.setVisibility(R.id.MallNameLL, isShowMall ? View.VISIBLE : View.GONE);
        viewHolderHelper.setText(R.id.MallNameTV, "" + model.getMallName());

        // A new mall always forces the merchant header too, even when the merchant id matches the
        // previous row.
        boolean isShowMerchant = isShowMall || isShowMerchantLL(position, model);
        viewHolderHelper.setVisibility(R.id.merchantLL, isShowMerchant ? View.VISIBLE : View.GONE);

        if (isShowMerchant)
        {
            viewHolderHelper.setChecked(R.id.merchantCB, isMerchantSelected(model));
        }

        // Shown only for a merchant header inside an unchanged mall run. For example, rows (mall
        // 1, merchant 3) then (mall 1, merchant 4) show it on the second row.
        viewHolderHelper.setVisibility(R.id.MallAndMerchantView, (!isShowMall && isShowMerchant) ? View.VISIBLE : View.GONE);
        viewHolderHelper.setText(R.id.merchantNameTV, "" + model.getMerchantName());

        viewHolderHelper.setText(R.id.productNameTV, "" + model.getProductDescription());

        List<ProductPropertySelected> properties = model.getProperties();
        StringBuilder stringBuilder = new StringBuilder();
        // Each property becomes one "Name：Value" line. For example, two properties give two lines,
        // and with none the text stays empty.
        for (ProductPropertySelected property : properties)
        {
            stringBuilder.append(property.Name).append("：").append(property.Value).append("\n");
        }
        String str = "";
        if (!TextUtils.isEmpty(stringBuilder))
        {
            // drop the trailing line break
            str = stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        viewHolderHelper.setText(R.id.productSpecificationTV, str);
        viewHolderHelper.setText(R.id.productPriceTV, String.format("%.2f", model.getPrice()));
        viewHolderHelper.setText(R.id.qtyTV, "" + model.getQty());
        viewHolderHelper.setChecked(cn.rallenex.net.R.id.checkbox, model.isSelected());

        final ImageView imgIV = viewHolderHelper.getView(R.id.imgIV);
        // A recycled row first drops the picture of its previous item. The image is set in the
        // callback, once the path is resolved, and only if the row still shows this item's URL.
        Glide.clear(imgIV);
        imgIV.setImageResource(R.drawable.default_image);
        imgIV.setTag(R.id.imgIV, model.getImageUrl());
        if (!TextUtils.isEmpty(model.getImageUrl()))
        {
            ImageCacheUtils.getInstance().getImageFilePathByUrl(model.getImageUrl(), new HttpFinishedCallBack<String>()
            {
                @Override
                public void finished(String result)
                {
                    AppLog.v("ListCartAdapter imagepath-->" + result);
                    if (model.getImageUrl().equals(imgIV.getTag(R.id.imgIV)))
                    {
                        Glide.with(mContext).load(result).centerCrop().placeholder(R.drawable.default_image).dontAnimate().into(imgIV);
                    }
                }
            });
        }
    }

    /**
     * Scans all rows of the same mall and merchant, including the current one, and returns false
     * at the first unselected row. With every match selected it returns true.
     */
    private boolean isMerchantSelected(final Cart currentCart)
    {
        boolean isSelected = true;
        List<Cart> carts = getDatas();
        for (Cart cart : carts)
        {
            if (cart.getMallId() == currentCart.getMallId() && cart.getMerchantId() == currentCart.getMerchantId())
            {
                if (!cart.isSelected())
                {
                    isSelected = false;
                    break;
                }
            }
        }
        return isSelected;
    }

    /**
     * The first row always gets a header. After that, a previous row with mall id 0 also opens a
     * header, so consecutive rows with mall id 0 each show one.
     */
    private boolean isShowMallLL(int position, final Cart currentCart)
    {
        boolean isShow = true;
        if (position == 0)
        {
            isShow = true;
        } else
        {
            List<Cart> carts = getDatas();
            Cart preCart = carts.get(position - 1);
            isShow = preCart.getMallId() == 0 || preCart.getMallId() != currentCart.getMallId();
        }
        return isShow;
    }

    /**
     * Uses the same rule as isShowMallLL but compares merchant ids only. The mall change is
     * handled by the caller, which ORs in isShowMall.
     */
    private boolean isShowMerchantLL(int position, final Cart currentCart)
    {
        boolean isShow = true;
        if (position == 0)
        {
            isShow = true;
        } else
        {
            List<Cart> carts = getDatas();
            Cart preCart = carts.get(position - 1);
            isShow = preCart.getMerchantId() == 0 || preCart.getMerchantId() != currentCart.getMerchantId();
        }
        return isShow;
    }
}
