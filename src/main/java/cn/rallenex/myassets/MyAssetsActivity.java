package cn.rallenex.myassets;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.bean.Statement;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Three tabs: gold-coin statements, account transactions and withdrawals, each loaded when chosen.
 */
@EActivity(R.layout.my_assets_activity)
public class MyAssetsActivity extends BaseActivity {

    @ViewById
    protected TabLayout tabLayout;

    @ViewById
    protected RecyclerView recyclerView;

    private StatementAdapter adapter;

    @AfterViews
    protected void afterViews() {
        setToolBarWithBack(getString(R.string.my_new_assets));
        adapter = new StatementAdapter(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        for (int title : new int[]{R.string.my_assets_gold_coins, R.string.my_assets_transactions, R.string.my_assets_withdrawals}) {
            View view = getLayoutInflater().inflate(R.layout.my_assets_tablayout_item, tabLayout, false);
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
            tabLayout.addTab(tabLayout.newTab().setCustomView(view));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadStatements(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        loadStatements(0);
    }

    private void loadStatements(final int position) {
        adapter.clear();
        HttpFinishedCallBack<GeneralListRsp<Statement>> callBack = new HttpFinishedCallBack<GeneralListRsp<Statement>>() {
            @Override
            public void finished(GeneralListRsp<Statement> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else if (position == tabLayout.getSelectedTabPosition()) {
                    // an answer for a tab left meanwhile is dropped
                    adapter.setDatas(result.getData());
                }
            }
        };
        if (position == 0) {
            HttpClientUtils.getMyGoldCoinsStatements(callBack);
        } else if (position == 1) {
            HttpClientUtils.getMyAccountTransactions(callBack);
        } else {
            HttpClientUtils.getMyAccountWithdrawTransactions(callBack);
        }
    }

    private class StatementAdapter extends BGARecyclerViewAdapter<Statement> {

        StatementAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.my_assets_list_item);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Statement model) {
            helper.setText(R.id.tv_desc, model.getDescription());
            helper.setText(R.id.tv_time, model.getCreatedDt());
            // gold coins are whole numbers, money has two decimals
            helper.setText(R.id.tv_amount, String.format(tabLayout.getSelectedTabPosition() == 0 ? "%+.0f" : "%+.2f", model.getAmount()));
        }
    }
}
