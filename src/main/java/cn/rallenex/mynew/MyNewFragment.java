/*
 * Shows the signed-in user's profile header, four order-count badges and entries that open other
 * screens. Name, id and avatar are read from MySharedPrefs on each resume. The badge counts come
 * from MyNewPresenter, which is asked for them whenever the fragment becomes visible and answers
 * through updateOrderSummary. Views and click bindings are attached by the MyNewFragment_
 * subclass, so instances should come from its builder.
 */
package cn.rallenex.mynew;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.rallenex.bean.AccountInfoData;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.mall.order.v2.OrderListV2Activity_;
import cn.rallenex.my.MyAlbumActivity;
import cn.rallenex.my.RebateCardActivity;
import cn.rallenex.my.WalletActivity;
import cn.rallenex.myassets.MyAssetsActivity_;
import cn.rallenex.mynew.profile.MyProfileActivity_;
import cn.rallenex.mytickets.MyTicketsActivity_;
import cn.rallenex.net.model.cart.getorders.OrderSummary;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.R;
import cn.rallenex.rmt.view.LazyFragment;
import cn.rallenex.setting.SettingActivity;
import cn.rallenex.util.AppShow;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.my_new_fragment)
public class MyNewFragment extends LazyFragment implements IMyNewView {

    @ViewById
    protected SimpleDraweeView sdvImage;
    @ViewById
    protected TextView tvName, tvId;
    @ViewById
    protected TextView tv_wait_pay_badge, tv_wait_send_badge, tv_wait_get_badge, tv_services_badge;

    /**
     * Holds this fragment as the IMyNewView that receives order counts from reqOrderSummary.
     */
    private MyNewPresenter presenter = new MyNewPresenter(getActivity(), this);

    /**
     * Runs after every view field and click listener has been bound; its body is empty.
     */
    @AfterViews
    protected void afterViews() {

    }

    @Override
    public void onResume() {
        // The profile values are re-read on every resume, so changes made while another screen was
        // on top show when the user returns.
        super.onResume();
        bindUserInfo();
    }

    private void bindUserInfo() {
        tvName.setText(MySharedPrefs.getNickName());
        // The id is formatted into the my_new_id_template string resource rather than shown raw.
        tvId.setText(getString(R.string.my_new_id_template, MySharedPrefs.getRmtId()));
        // The stored path is parsed as a URI and handed to the drawee view, which loads the image
        // itself.
        sdvImage.setImageURI(Uri.parse(MySharedPrefs.getHeadImgPath()));
    }

    @Override
    public void onVisible() {
        // The request is asynchronous; badges change only when the presenter delivers a result to
        // updateOrderSummary.
        super.onVisible();
        presenter.reqOrderSummary();
    }

    @Click(R.id.rl_user_info)
    protected void onRlUserInfoClick() {
        MyProfileActivity_.intent(this).start();
    }

    @Click(R.id.rl_all_order)
    protected void onRlAllOrderClick() {
        // viewType selects the order-list filter: 0 here for all orders, and 1 to 4 for the pay,
        // send, receive and services entries below.
        OrderListV2Activity_.intent(this).viewType(0).start();
    }

    @Click(R.id.tv_wait_pay)
    protected void onTvWaitPayClick() {
        OrderListV2Activity_.intent(this).viewType(1).start();
    }

    @Click(R.id.tv_wait_send)
    protected void onTvWaitSendClick() {
        OrderListV2Activity_.intent(this).viewType(2).start();
    }

    @Click(R.id.tv_wait_get)
    protected void onTvWaitGetClick() {
        OrderListV2Activity_.intent(this).viewType(3).start();
    }

    @Click(R.id.tv_services)
    protected void onTvServicesClick() {
        OrderListV2Activity_.intent(this).viewType(4).start();
    }

    @Click(R.id.rl_my_assets)
    protected void onRlMyAssetsClick() {
        MyAssetsActivity_.intent(getActivity()).start();
    }

    @Click(R.id.rl_tickets)
    protected void onRlTicketsClick() {
        MyTicketsActivity_.intent(getActivity()).start();
    }

    @Click(R.id.rl_cards)
    protected void onRlCardsClick() {
        toNextActivity(RebateCardActivity.class);
    }

    @Click(R.id.rl_photos)
    protected void onRlPhotosClick() {
        toNextActivity(MyAlbumActivity.class);
    }

    @Click(R.id.rl_wallet)
    protected void onRlWalletClick() {
        toWalletActivity();
    }

    @Click(R.id.rl_setting)
    protected void onRlSettingsClick() {
        toNextActivity(SettingActivity.class);
    }

    /**
     * The wallet opens only after the account-info reply arrives, because it is started with the
     * isAlreadySetPayPwd flag from that reply. A status of "failed" shows the server's error
     * message as a toast and starts nothing.
     */
    private void toWalletActivity() {
        HttpClientUtils.getAccountInfo(new HttpFinishedCallBack<GeneralRsp<AccountInfoData>>() {
            @Override
            public void finished(GeneralRsp<AccountInfoData> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("isAlreadySetPayPwd", result.getData().isAlreadySetPaymentPasswordInd());
                    intent.setClass(getActivity(), WalletActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Starts the given activity from the host activity, with no extras.
     */
    private void toNextActivity(Class clz) {
        Intent intent = new Intent(getActivity(), clz);
        getActivity().startActivity(intent);
    }

    @Override
    public void updateOrderSummary(OrderSummary os) {
        // Each OrderSummary counter drives one badge: unpaid, waiting outbound, waiting to receive
        // and refunding.
        setBadgeCount(tv_wait_pay_badge, os.UnPaidCount);
        setBadgeCount(tv_wait_send_badge, os.WaitingOutboundCount);
        setBadgeCount(tv_wait_get_badge, os.WaitingReceiveProductCount);
        setBadgeCount(tv_services_badge, os.RefundingCount);
    }

    /**
     * A count of 3 shows the badge with text "3". Zero or a negative count hides it with
     * INVISIBLE, which keeps its layout space and leaves the old text unchanged.
     */
    private void setBadgeCount(TextView tv, int count) {
        if (count > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(count));
        } else {
            tv.setVisibility(View.INVISIBLE);
        }
    }
}
