/*
 * Binds the user's contacts to find_contact_item rows in a RecyclerView. Each row shows the
 * nickname, the profession text, the level and the avatar. A click looks up the contact at that
 * position and branches on its level, either calling MutualFriendActivity's static chat check or
 * starting MutualFriendActivity with the contact.
 */
package cn.rallenex.friend;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.rallenex.bean.Contact;
import cn.rallenex.friend.v2.MutualFriendActivity;
import cn.rallenex.friend.v2.MutualFriendActivity_;
import cn.rallenex.rmt.R;

/**
 * Contacts of the contacts tab. A level-1 row opens the chat through MutualFriendActivity's gold-coin consent rule,
 * any other level opens the contact's mutual friends.
 */
public class FindContactAdapter extends BGARecyclerViewAdapter<Contact> {

    public FindContactAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.find_contact_item);
        // The position comes from the click, so getItem returns the contact bound to that row.
        setOnRVItemClickListener((parent, itemView, position) -> {
            Contact contact = getItem(position);
            if (contact.getLevel() == 1) {
                MutualFriendActivity.judgeAllowChatReduceGoldCoins(mContext, contact);
            } else {
                MutualFriendActivity_.intent(mContext).contact(contact).start();
            }
        });
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Contact model) {
        helper.setText(R.id.tv_nick_name, model.getNickName());
        helper.setText(R.id.tv_job_info, model.getProfessionDescription());
        // contact_level is a format string that gets the contact's level number as its argument.
        helper.setText(R.id.tv_level, mContext.getString(R.string.contact_level, model.getLevel()));
        SimpleDraweeView logo = helper.getView(R.id.sdv_head_logo);
        // An empty or null URL passes null, which clears the image left over from a recycled row.
        logo.setImageURI(TextUtils.isEmpty(model.getImageUrl()) ? null : Uri.parse(model.getImageUrl()));
    }
}
