package cn.rallenex.mall.addr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.rallenex.bean.DeliveryAddress;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

/**
 * The user's delivery addresses, the one of the "addressId" extra marked; a tap returns it as "deliveryAddress".
 */
public class ListAddressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        setToolBarWithBack(getString(R.string.delivery_address));
        int addressId = getIntent().getIntExtra("addressId", -1);
        RecyclerView rv = (RecyclerView) findViewById(R.id.listRV);
        rv.setLayoutManager(new LinearLayoutManager(this));
        BGARecyclerViewAdapter<DeliveryAddress> adapter = new BGARecyclerViewAdapter<DeliveryAddress>(rv, R.layout.item_order_row) {
            @Override
            protected void fillData(BGAViewHolderHelper helper, int position, DeliveryAddress model) {
                helper.setText(R.id.rowTitleTV, model.getName() + "　" + model.getPhoneNumber());
                helper.setText(R.id.rowDetailTV, model.getAddress());
                helper.setImageResource(R.id.rowIV, model.getId() == addressId ? R.drawable.order_checkbox_checked : 0);
            }
        };
        adapter.setOnRVItemClickListener((parent, itemView, position) -> {
            setResult(RESULT_OK, new Intent().putExtra("deliveryAddress", adapter.getItem(position)));
            finish();
        });
        rv.setAdapter(adapter);
        HttpClientUtils.getDeliveryAddresses(new HttpFinishedCallBack<GeneralListRsp<DeliveryAddress>>() {
            @Override
            public void finished(GeneralListRsp<DeliveryAddress> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    adapter.setDatas(result.getData());
                }
            }
        });
    }
}
