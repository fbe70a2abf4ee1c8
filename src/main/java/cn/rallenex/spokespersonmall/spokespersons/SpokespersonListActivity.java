/*
 * Lists the mall's spokespersons and binds the tapped one to the user for this mall. The list
 * loads only by refresh, including the first refresh started once the views are bound. Load more
 * is off in the refresh holder and refused by the delegate. After a successful bind it opens the
 * merchant list with the mall and spokesperson ids, reusing an instance already on the task stack.
 */
package cn.rallenex.spokespersonmall.spokespersons;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.net.NetServices;
import cn.rallenex.net.model.mall.spokesperson.MallSpokespersonInfo;
import cn.rallenex.network.v2.NetSubscriber;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.MainApplication;
import cn.rallenex.rmt.R;
import cn.rallenex.spokespersonmall.smerchant.SMerchantListActivity_;
import cn.rallenex.util.AppShow;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The mall's spokespersons; a tap binds one and goes back to the merchant list with it.
 */
@EActivity(R.layout.activity_common_friend)
public class SpokespersonListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    @Extra
    protected int mallId;
    @ViewById(R.id.refreshLayout)
    protected BGARefreshLayout refreshLayout;
    @ViewById(R.id.data)
    protected RecyclerView rvSpokespersons;
    private BGARecyclerViewAdapter<MallSpokespersonInfo> adapter;

    @AfterViews
    protected void afterViews() {
        setToolBarWithBack(getString(R.string.spokesperson_list_title));
        rvSpokespersons.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BGARecyclerViewAdapter<MallSpokespersonInfo>(rvSpokespersons, R.layout.find_contact_item) {
            @Override
            protected void fillData(BGAViewHolderHelper helper, int position, MallSpokespersonInfo info) {
                ((SimpleDraweeView) helper.getView(R.id.sdv_head_logo)).setImageURI(Uri.parse(info.ImageUrl));
                helper.setText(R.id.tv_nick_name, info.NickName);
                helper.setText(R.id.tv_job_info, info.Introduction);
            }
        };
        // Each tap sends its own bind request, so repeated taps send repeated requests.
        adapter.setOnRVItemClickListener((parent, itemView, position) -> bind(adapter.getItem(position).SpokespersonId));
        rvSpokespersons.setAdapter(adapter);
        // The false flag turns off load more for this list.
        BGAMoocStyleRefreshViewHolder holder = new BGAMoocStyleRefreshViewHolder(this, false);
        holder.setOriginalImage(R.drawable.bga_refresh_moooc);
        holder.setUltimateColor(R.color.bga_ultimate_color);
        refreshLayout.setRefreshViewHolder(holder);
        refreshLayout.setDelegate(this);
        refreshLayout.beginRefreshing();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout layout) {
        NetServices.getMallSpokespersons(MainApplication.getUniqueDeviceId(), MySharedPrefs.getUserId(), MySharedPrefs.getToken(), mallId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber<List<MallSpokespersonInfo>>() {
                    @Override
                    public void onNext(List<MallSpokespersonInfo> list) {
                        // Each refresh replaces the whole list.
                        adapter.setDatas(list);
                        refreshLayout.endRefreshing();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // Shows the error message and still ends the refresh, so the indicator
                        // stops on failure too.
                        AppShow.toastShow(msg);
                        refreshLayout.endRefreshing();
                    }
                });
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout layout) {
        // Returning false tells the layout that no load started, so nothing is appended.
        return false;
    }

    private void bind(int spokespersonId) {
        NetServices.bindMallSpokesperson(MainApplication.getUniqueDeviceId(), MySharedPrefs.getUserId(), MySharedPrefs.getToken(), mallId, spokespersonId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber<String>() {
                    @Override
                    public void onNext(String result) {
                        // When the merchant list is already on the stack, CLEAR_TOP finishes this
                        // screen and everything above it. SINGLE_TOP then hands the new extras to
                        // that instance instead of creating another.
                        SMerchantListActivity_.intent(SpokespersonListActivity.this).mallId(mallId).spokespersonId(spokespersonId)
                                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).start();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        AppShow.toastShow(msg);
                    }
                });
    }
}
