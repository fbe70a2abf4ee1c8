/*
 * Shows a contact's header and a list of the friends shared with that contact. afterViews fills
 * the header from the contact passed in and sets up an empty adapter. It then asks
 * MutualFriendPresenter for the list, which comes back through setMutualFriends. Tapping a row
 * either starts a chat, through a gold-coin consent check for spokesperson contacts, or opens this
 * same screen for the tapped contact. The static helpers hold that chat path and can be called
 * from other screens with any Context.
 */
package cn.rallenex.friend.v2;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.rallenex.bean.AccountInfoData;
import cn.rallenex.bean.Contact;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.chatem.ChatActivity;
import cn.rallenex.money.ObtainGoldActivity_;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;
import cn.rallenex.widget.AllowChatReduceGoldCoinsDialog;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.mutual_friend_activity)
public class MutualFriendActivity extends BaseActivity implements IMutualFriendView {

    @ViewById
    protected TextView tvTopbarNickName;
    @ViewById
    protected SimpleDraweeView sdvFriendLogo;
    @ViewById
    protected TextView tvNickName;
    @ViewById
    protected TextView tvJobInfo;
    @ViewById
    protected RecyclerView rvMutualFriend;
    /**
     * Required: afterViews reads it straight away, with no null check.
     */
    @Extra
    protected Contact contact;
    private Adapter adapter;


    /**
     * The adapter must exist before the presenter is asked, because setMutualFriends writes
     * straight into it.
     */
    @AfterViews
    protected void afterViews() {
        tvTopbarNickName.setText(contact.getNickName());
        tvNickName.setText(contact.getNickName());
        String jobInfo;
        if (TextUtils.isEmpty(contact.getProfessionDescription())) {
            jobInfo = getString(R.string.uninput);
        } else {
            jobInfo = contact.getProfessionDescription();
        }
        tvJobInfo.setText(jobInfo);
        // An empty or missing URL clears the avatar rather than leaving an older image in place.
        if (TextUtils.isEmpty(contact.getImageUrl())) {
            sdvFriendLogo.setImageURI(null);
        } else {
            sdvFriendLogo.setImageURI(Uri.parse(contact.getImageUrl()));
        }
        rvMutualFriend.setLayoutManager(new LinearLayoutManager(MutualFriendActivity.this));
        adapter = new Adapter();
        rvMutualFriend.setAdapter(adapter);

        // The level passed is one below the contact's own level, together with the contact's
        // parent contacts; a contact at level 3, for example, requests level 2.
        new MutualFriendPresenter(this, this).getMutualFriend(contact.getLevel() - 1, contact.getParentContacts());
    }

    @Click({R.id.iv_back, R.id.tv_back})
    protected void onIvBackClick() {
        onBackPressed();
    }

    @Override
    public void setMutualFriends(List<Contact> contacts) {
        // The incoming list replaces the adapter's list and the whole RecyclerView redraws.
        adapter.setContacts(contacts);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.sdv_head_logo)
        protected SimpleDraweeView sdv_head_logo;
        @Bind(R.id.tv_nick_name)
        protected TextView tv_nick_name;
        @Bind(R.id.tv_job_info)
        protected TextView tv_job_info;

        /**
         * Kept so onBindViewHolder can put the row's click handler on the whole item view.
         */
        protected View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Starts empty, so getItemCount returns 0 until the presenter answers.
         */
        private List<Contact> contacts = new ArrayList<>();

        public void setContacts(List<Contact> contacts) {
            // The list is stored as passed, not copied, and notifyDataSetChanged rebinds every
            // visible row.
            this.contacts = contacts;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.mutual_friend_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Final, so the click listeners created below still capture this row's contact.
            final Contact contact = contacts.get(position);
            if (TextUtils.isEmpty(contact.getImageUrl())) {
                holder.sdv_head_logo.setImageURI(null);
            } else {
                holder.sdv_head_logo.setImageURI(Uri.parse(contact.getImageUrl()));
            }
            holder.tv_nick_name.setText(contact.getNickName());
            // Unlike the header, the row shows the raw profession text with no placeholder when it
            // is empty.
            holder.tv_job_info.setText(contact.getProfessionDescription());
            // Level 1 opens a chat (through the consent check). Any other level opens another MutualFriendActivity
            // for that contact, so these screens can stack.
            if (contact.getLevel() == 1) {
                //一度（直接friend）
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        judgeAllowChatReduceGoldCoins(MutualFriendActivity.this, contact);
                    }
                });
            } else {
                //二度（entendedfriend）
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new screen receives the tapped contact, so its own request uses that
                        // contact's level minus one and its parent contacts.
                        MutualFriendActivity_.intent(MutualFriendActivity.this).contact(contact).start();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }

    /***
     * 判断是否已经同意了聊天扣除金币
     */
    public static void judgeAllowChatReduceGoldCoins(Context context, Contact contact) {
        if (contact.isSpokespersonInd()) {
            startChatActivity(context, contact.getNickName(), contact.getUserId());
        } else {
            ChatActivity.start(context, contact.getNickName(), contact.getUserId());
        }
    }

    /**
     * Fetches the account info first and opens the chat straight away only if the user has already
     * agreed to gold coins being deducted for chats. Otherwise it shows the consent dialog.
     * context is captured by every inner callback, so it must still be usable when the network
     * response arrives.
     */
    private static void startChatActivity(Context context, String nickName,int userId) {
        HttpClientUtils.getAccountInfo(new HttpFinishedCallBack<GeneralRsp<AccountInfoData>>() {

            @Override
            public void finished(GeneralRsp<AccountInfoData> result) {
                // A "failed" status shows the server's error text and opens nothing.
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    AccountInfoData data = result.getData();
                    if (!data.isAllowChatReduceGoldCoins()) {
                        // The dialog offers three choices: get gold, which opens the gold screen;
                        // cancel; or confirm, which records consent on the server and then opens
                        // the chat.
                        AllowChatReduceGoldCoinsDialog.getInstance(context, new AllowChatReduceGoldCoinsDialog.AllowChatReduceGoldCoinsDialogClickListener() {
                            @Override
                            public void clickGetGoldIcon(Dialog d) {
                                ObtainGoldActivity_.intent(context).start();
                                d.dismiss();
                            }

                            @Override
                            public void clickCancel(Dialog d) {
                                d.dismiss();
                            }

                            @Override
                            public void clickConfirm(Dialog d) {
                                // Consent is sent first, and the chat opens only when the reply is
                                // exactly "ok"; any other reply shows a network error toast.
                                HttpClientUtils.getAgreeChatReduceGoldCoins(new HttpFinishedCallBack<String>() {
                                    @Override
                                    public void finished(String result) {
                                        if ("ok".equals(result)) {
                                            ChatActivity.start(context, nickName,userId);
                                        } else {
                                            AppShow.toastShow(R.string.network_error);
                                        }
                                    }
                                });
                                // The dialog is dismissed right away, before the consent reply
                                // arrives, so the chat or the error toast appears after it has
                                // closed.
                                d.dismiss();
                            }
                        }).show();
                    }else{
                        ChatActivity.start(context, nickName,userId);
                    }
                }
            }
        });
    }
}
