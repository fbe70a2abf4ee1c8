package cn.rallenex.mall.order.v2;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.rallenex.bean.Cart;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.Order;
import cn.rallenex.mall.order.OrderDetailActivity;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

/**
 * The orders of one state (viewType 0 all, 1 unpaid, 2 waiting shipment, 3 waiting receipt, 4 after-sales); a tap
 * opens the order's details in OrderDetailActivity.
 */
@EActivity(R.layout.activity_order_list)
public class OrderListV2Activity extends BaseActivity {
    @Extra
    protected int viewType;

    @ViewById
    protected RecyclerView listRV;

    private BGARecyclerViewAdapter<Order> adapter;

    @AfterViews
    protected void afterViews() {
        setToolBarWithBack(getResources().getStringArray(R.array.order_list_titles)[viewType]);
        listRV.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BGARecyclerViewAdapter<Order>(listRV, R.layout.item_order_row) {
            @Override
            protected void fillData(BGAViewHolderHelper helper, int position, Order model) {
                List<String> names = new ArrayList<>();
                double total = 0;
                for (Cart cart : model.getItems()) {
                    names.add(cart.getProductName() + " x" + cart.getQty());
                    total += cart.getPrice() * cart.getQty();
                }
                helper.setText(R.id.rowTitleTV, getString(R.string.order_row_title, model.getOrderId(), model.getStatusString()));
                helper.setText(R.id.rowDetailTV, getString(R.string.order_row_detail, TextUtils.join("，", names), total));
            }
        };
        adapter.setOnRVItemClickListener((parent, itemView, position) -> openOrder(adapter.getItem(position).getOrderId()));
        listRV.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpClientUtils.getOrders(viewType, new HttpFinishedCallBack<GeneralListRsp<Order>>() {
            @Override
            public void finished(GeneralListRsp<Order> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    adapter.setDatas(result.getData());
                }
            }
        });
    }

    private void openOrder(int orderId) {
        HttpClientUtils.getOrderDetail(orderId, new HttpFinishedCallBack<GeneralRsp<Order>>() {
            @Override
            public void finished(GeneralRsp<Order> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    startActivity(new Intent(OrderListV2Activity.this, OrderDetailActivity.class).putExtra("order", result.getData()));
                }
            }
        });
    }
}
