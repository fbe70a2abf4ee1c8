/*
 * Binds each product to a grid cell: price and name as text, and a picture whose URL
 * ImageCacheUtils resolves to a path that Glide then loads into the cell. The URL is stored as a
 * tag on the image view so the asynchronous callback can tell whether the cell still shows the
 * same product.
 */
package cn.rallenex.mall;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.rallenex.bean.Product;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.ImageCacheUtils;

import com.bumptech.glide.Glide;

public class ListProductAdapter extends BGARecyclerViewAdapter<Product> {

    public ListProductAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.activity_list_product_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper viewHolderHelper, int position, Product model) {
        // Concatenating with an empty string turns the price into a String for setText.
        viewHolderHelper.setText(R.id.tv_price, "" + model.getProductPrice());
        viewHolderHelper.setText(R.id.tv_name, model.getProductName());

        final ImageView iv_product_img = (ImageView) viewHolderHelper.getView(R.id.iv_product_img);
        // A recycled cell first drops the picture of its previous product; with a null or empty
        // URL it keeps the placeholder.
        Glide.clear(iv_product_img);
        iv_product_img.setImageResource(R.drawable.default_image);
        // The tag is keyed by the view's own id and set before the lookup starts, so the callback
        // compares against the URL of the newest binding.
        iv_product_img.setTag(R.id.iv_product_img, model.getImageUrl());
        if (!TextUtils.isEmpty(model.getImageUrl())) {
            try {
                // The path comes back through the callback rather than as a return value;
                // exceptions from starting the lookup or from Glide are only printed, and the cell
                // keeps the placeholder.
                ImageCacheUtils.getInstance().getImageFilePathByUrl(model.getImageUrl(), new HttpFinishedCallBack<String>() {
                    @Override
                    public void finished(String result) {
                        AppLog.v("ListProductAdapter imagepath-->" + result);
                        // A late answer for a product this cell no longer shows is dropped.
                        if (!model.getImageUrl().equals(iv_product_img.getTag(R.id.iv_product_img))) {
                            return;
                        }

                        try {
                            Glide.with(mContext)             //配置上下文
                                    .load(result)     //设置加载图片的地址
                                    .fitCenter()
                                    .placeholder(R.drawable.default_image)
                                    .dontAnimate()
                                    .into(iv_product_img);//设置加载到的目标控件
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
