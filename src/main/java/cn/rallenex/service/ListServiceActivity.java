/*
 * Shows a pull-to-refresh list of customer-service contacts and opens a chat when one is tapped.
 * onCreate builds the toolbar, then initView wires the refresh delegate and adapter before
 * processLogic attaches the adapter and calls beginRefreshing. That call reaches
 * onBGARefreshLayoutBeginRefreshing, which fetches the contacts and replaces the adapter's rows. A
 * tap reads the contact from the adapter and checks the account. The chat opens at once if coins
 * may already be deducted for chat; otherwise a dialog asks every time, and the chat opens only if
 * the server answers "ok" to the consent request.
 */
package cn.rallenex.service;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.rallenex.bean.AccountInfoData;
import cn.rallenex.bean.Contact;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.chatem.ChatActivity;
import cn.rallenex.money.ObtainGoldActivity_;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;
import cn.rallenex.util.CheckNetworkAvailable;
import cn.rallenex.widget.AllowChatReduceGoldCoinsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer-service contact list with pull-to-refresh. Tapping a contact opens a chat with that
 * user once the gold-coin consent check passes. The list starts empty and is filled by the first refresh.
 */
public class ListServiceActivity extends BaseActivity implements BGAOnRVItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Refresh container whose delegate is this activity; its begin-refresh callback drives every
     * reload of the list.
     */
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mDataRv;
    /**
     * Created in setListener; it holds the rows shown, and taps look contacts up in it by
     * position.
     */
    private ListServiceAdapter mAdapter;
    /**
     * Replaced on every completePRL call; each Handler posts to the looper of the thread that
     * created it.
     */
    protected Handler h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_friend);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.list_service);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs after setContentView so that the refresh layout and list views can be found.
        initView();
    }

    private void initView(){
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        mDataRv = (RecyclerView) findViewById(R.id.data);
        // Must precede processLogic, which passes mAdapter to the list and starts a refresh whose
        // callback needs the delegate set here.
        setListener();
        processLogic();
    }

    protected void setListener() {
        mRefreshLayout.setDelegate(this);
        mAdapter = new ListServiceAdapter(mDataRv);
        mAdapter.setOnRVItemClickListener(this);
    }


    protected void processLogic() {
        //下拉刷新，加载更多的刷新头部
        BGAMoocStyleRefreshViewHolder stickinessRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(this, false);
        stickinessRefreshViewHolder.setOriginalImage(R.drawable.bga_refresh_moooc);
        stickinessRefreshViewHolder.setUltimateColor(R.color.bga_ultimate_color);
        mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);

        mDataRv.setEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDataRv.setLayoutManager(linearLayoutManager);
        mDataRv.setAdapter(mAdapter);
        // The list starts empty; rows appear only when the refresh below returns.
        mAdapter.setDatas(getData());


        // Calls onBGARefreshLayoutBeginRefreshing through the delegate set in setListener, and
        // that callback performs the first load.
        mRefreshLayout.beginRefreshing();
    }

    private List<Contact> getData(){
        List<Contact> data = new ArrayList<>();
        return data;
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        // position indexes the adapter's current rows, which the latest successful refresh set.
        Contact contact = mAdapter.getItem(position);
        judgeAllowChatReduceGoldCoins(contact.getNickName(), contact.getUserId());
    }

    /**
     * Fetches account info on every tap, so consent granted on an earlier tap is seen on the next
     * one. A "failed" status only shows the server's error text, and no chat opens.
     */
    private void judgeAllowChatReduceGoldCoins(final String nickName,final int userId){

        HttpClientUtils.getAccountInfo(new
                HttpFinishedCallBack<GeneralRsp<AccountInfoData>>(){
                    @Override
                    public void finished(GeneralRsp<AccountInfoData> result) {
                        if(result.getStatus().equals("failed")){
                            AppShow.toastShow(result.getErrorMessage());
                        }else{
                            if (!result.getData().isAllowChatReduceGoldCoins()) {
                                //还没有获取过允许聊天后减国币的权限，每次都提示是否允许
                                AllowChatReduceGoldCoinsDialog.getInstance(ListServiceActivity.this,
                                        new AllowChatReduceGoldCoinsDialog.AllowChatReduceGoldCoinsDialogClickListener() {
                                            @Override
                                            public void clickGetGoldIcon(Dialog d) {
                                                // Opens the gold screen and closes the dialog
                                                // without starting the chat.
                                                ObtainGoldActivity_.intent(ListServiceActivity.this).start();
                                                d.dismiss();
                                            }

                                            @Override
                                            public void clickCancel(Dialog d) {
                                                d.dismiss();
                                            }

                                            @Override
                                            public void clickConfirm(Dialog d) {
                                                // The chat starts only if the consent request
                                                // answers exactly "ok"; any other reply shows a
                                                // network-error toast.
                                                HttpClientUtils.getAgreeChatReduceGoldCoins(new HttpFinishedCallBack<String>() {
                                                    @Override
                                                    public void finished(String result) {
                                                        if ("ok".equals(result)) {
                                                            ChatActivity.start(ListServiceActivity.this, nickName, userId);
                                                        } else {
                                                            AppShow.toastShow(R.string.network_error);
                                                        }
                                                    }
                                                });
                                                // Dismisses right after sending the request, so the
                                                // dialog is gone before the reply arrives.
                                                d.dismiss();
                                            }
                                        }).show();
                            } else {
                                // Consent already granted, so the chat opens with no dialog.
                                ChatActivity.start(ListServiceActivity.this, nickName, userId);
                            }
                        }
                    }
                });

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

        // Offline, the spinner stops at once, no request is sent, and the current rows stay as
        // they are.
        if(!CheckNetworkAvailable.isNetworkAvailable()){
            mRefreshLayout.endRefreshing();
        }else {
            //刷新数据
            HttpClientUtils.getCustomerServiceContacts(new HttpFinishedCallBack<GeneralListRsp<Contact>>() {
                @Override
                public void finished(GeneralListRsp<Contact> result) {
                    // Ends the spinner first, so it stops whether the reply failed or succeeded.
                    mRefreshLayout.endRefreshing();
                    if(result.getStatus().equals("failed")){
                        AppShow.toastShow(result.getErrorMessage());
                    }else{
                        // An empty result still replaces the rows below, so a refresh that finds
                        // no contacts shows the toast and clears the list.
                        if(result.getData().size()==0){
                            AppShow.toastShow(R.string.not_queryed_service_contact);
                        }
                        mAdapter.setDatas(result.getData());
                    }
                }
            });
        }
    }

    /**
     * Returns true without making any request, so this method appends no rows.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        //上拉加载更多
        return true;
    }

    /**
     * Defers endLoadingMore through a Handler created on the calling thread, so the footer stops
     * on that thread's looper after the current message. A no-argument Handler needs the calling
     * thread to have a Looper.
     */
    protected void completePRL(){
        h = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                mRefreshLayout.endLoadingMore();
            }
        };
        Message msg = new Message();
        h.sendMessage(msg);
    }
}
