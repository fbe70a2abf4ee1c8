/*
 * Lists one type of ticket in a pull-to-refresh RecyclerView: ticketType 1 means unused, and any
 * other value is shown as used. When the fragment first becomes visible it starts a refresh, and
 * the refresh delegate asks the presenter for tickets of that type. Results arrive through the
 * ITicketsView methods setTickets and endRefreshing. Each list item is rebuilt by hand as one
 * merchant block per merchant, holding product rows and label/value info rows whose labels and
 * fields depend on ticketType.
 */
package cn.rallenex.mytickets;

import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.rallenex.net.model.cart.my_tickets.MyTickets;
import cn.rallenex.rmt.R;
import cn.rallenex.rmt.view.LazyFragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.my_tickets_fragment)
public class MyTicketsFragment extends LazyFragment implements ITicketsView {

    @ViewById
    protected RecyclerView recyclerView;

    @ViewById
    protected BGARefreshLayout bgaRl;

    /**
     * The presenter receives this fragment as its view, so its results come back through
     * setTickets and endRefreshing below.
     */
    private MyTicketsPresenter presenter = new MyTicketsPresenter(getActivity(), this);

    private ListAdapter adapter;

    /**
     * Set through the generated builder. A value of 1 selects the unused-ticket status text and
     * appointment time; other values select the used text and used time.
     */
    @FragmentArg
    protected int ticketType;


    @AfterViews
    public void afterViews() {
        adapter = new ListAdapter(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        BGAMoocStyleRefreshViewHolder holder = new BGAMoocStyleRefreshViewHolder(getContext(), true);
        holder.setOriginalImage(R.drawable.bga_refresh_moooc);
        holder.setUltimateColor(R.color.bga_ultimate_color);
        bgaRl.setRefreshViewHolder(holder);
        bgaRl.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // Each pull reloads the whole list for this fragment's type; there is no paging.
                presenter.reqMyTickets(ticketType);
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false means a load-more is never started.
                return false;
            }
        });
    }

    void startRefreshing() {
        bgaRl.beginRefreshing();
    }

    @Override
    public void onFirstVisible() {
        // The refresh is posted to the refresh layout's queue, so beginRefreshing runs after the
        // view has been laid out.
        bgaRl.post(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        });
    }

    @Override
    public void setTickets(List<MyTickets> myTickets) {
        adapter.setDatas(myTickets);
    }

    @Override
    public void endRefreshing() {
        bgaRl.endRefreshing();
    }

    private class ListAdapter extends BGARecyclerViewAdapter<MyTickets> {

        public ListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.my_tickets_list_item);
        }

        @Override
        protected void fillData(BGAViewHolderHelper bgaViewHolderHelper, int i, MyTickets myTickets) {
            ViewGroup convertView = (ViewGroup) bgaViewHolderHelper.getConvertView();
            LayoutInflater layoutInflater = LayoutInflater.from(convertView.getContext());
            // Item views are recycled, so the merchant views from the previous ticket are cleared
            // first; without this, rows would pile up on each rebind.
            convertView.removeAllViews();
            for (int j = 0; j < myTickets.Merchants.size(); j++) {
                MyTickets.MerchantsBean item = myTickets.Merchants.get(j);
                convertView.addView(getMerchantView(layoutInflater, item));
            }
        }
    }

    // This method dynamically populates layouts.
    private View getInfoRow(LayoutInflater inflater, String key, String value) {
        // Inflated with no parent; the caller adds the returned row to the info container.
        View view = inflater.inflate(R.layout.my_tickets_item_row, null);
        TextView label = (TextView) view.findViewById(R.id.tv_label);
        label.setText(key);
        TextView val = (TextView) view.findViewById(R.id.tv_value);
        val.setText(value);

        return view;
    }

    // This method dynamically populates layouts.
    private View getMerchantView(LayoutInflater inflater, MyTickets.MerchantsBean merchantsBean) {
        View view = inflater.inflate(R.layout.my_tickets_merchant, null);
        Resources res = view.getResources();
        TextView tvMerchantName = (TextView) view.findViewById(R.id.tv_merchant_name);
        tvMerchantName.setText(merchantsBean.MerchantName);
        TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
        // Status text reuses the tab title strings, so it matches the tab the fragment sits in.
        tvStatus.setText(ticketType == 1 ? res.getString(R.string.my_tickets_unused)
                : res.getString(R.string.my_tickets_used));
        ViewGroup layout = (ViewGroup) view.findViewById(R.id.productLL);
        for (MyTickets.MerchantsBean.ItemsBean itemsBean : merchantsBean.Items) {
            layout.addView(getProductView(inflater, itemsBean));
        }

        ViewGroup llMoreInfo = (ViewGroup) view.findViewById(R.id.ll_more_info);
        // The order number row is always added, while the rows below are added only when their
        // condition holds.
        llMoreInfo.addView(getInfoRow(inflater,
                res.getString(R.string.my_tickets_order_num),
                merchantsBean.UserMerchantOrderNumber));
        // The event code and payment time rows appear only when those strings are non-empty.
        if (!TextUtils.isEmpty(merchantsBean.EventCode)) {
            llMoreInfo.addView(getInfoRow(inflater,
                    res.getString(R.string.my_tickets_event_code),
                    merchantsBean.EventCode));
        }
        if (!TextUtils.isEmpty(merchantsBean.OrderPaymentDt)) {
            llMoreInfo.addView(getInfoRow(inflater,
                    res.getString(R.string.my_tickets_pay_time),
                    merchantsBean.OrderPaymentDt));
        }
        // Type 1 shows the appointment time; any other type shows the time the ticket was used.
        if (ticketType == 1) {
            llMoreInfo.addView(getInfoRow(inflater,
                    res.getString(R.string.my_tickets_book_time),
                    merchantsBean.AppointmentTime));
        } else {
            llMoreInfo.addView(getInfoRow(inflater,
                    res.getString(R.string.my_tickets_use_time),
                    merchantsBean.UsedDt));
        }
        return view;
    }

    // This method dynamically populates layouts.
    private View getProductView(LayoutInflater inflater, MyTickets.MerchantsBean.ItemsBean productItem) {
        View view = inflater.inflate(R.layout.my_tickets_product, null);

        SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.sdv_img);
        // An empty ImageUrl skips loading, so the image view keeps whatever the layout shows by
        // default.
        if (!TextUtils.isEmpty(productItem.ImageUrl)) {
            sdv.setImageURI(Uri.parse(productItem.ImageUrl));
        }

        TextView tvProductInfo = (TextView) view.findViewById(R.id.tv_product_info);
        tvProductInfo.setText(productItem.ProductName);
        TextView tvProductQuantyty = (TextView) view.findViewById(R.id.tv_product_quantity);
        // The quantity is inserted into a string resource template rather than set as a raw
        // number.
        tvProductQuantyty.setText(view.getResources().getString(R.string.my_tickets_quantity, productItem.Qty));
        TextView tvRealPay = (TextView) view.findViewById(R.id.tv_real_pay);
        // The price is formatted to two decimals before going into the template; for example, 12.5
        // becomes "12.50".
        tvRealPay.setText(view.getResources().getString(R.string.my_tickets_realpay, String.format("%.2f", productItem.Price)));

        return view;
    }

}
