package cn.rallenex.mall;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallenex.bean.ProductCategory;
import cn.rallenex.rmt.R;

import java.util.List;

/**
 * The category side list: one valueTV row per category; a tap hands the row view to the listener.
 */
public class ListCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ProductCategory> categories;
    private View.OnClickListener onClickListener;

    public ListCategoryAdapter(List<ProductCategory> categories) {
        this.categories = categories;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_category_item, parent, false);
        view.setOnClickListener(onClickListener);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.valueTV)).setText(categories.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
