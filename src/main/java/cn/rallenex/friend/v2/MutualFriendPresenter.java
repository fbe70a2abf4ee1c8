/*
 * Asks the server for the user's contacts at a given level among the parent contact ids. It then
 * either hands the list to the view or shows the server's error. The view is called only from the
 * request callback.
 */
package cn.rallenex.friend.v2;

import android.content.Context;

import java.util.ArrayList;

import cn.rallenex.bean.Contact;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.util.AppShow;

/**
 * Loads the user's contacts of a level among parentContacts (comma-joined ids): the mutual friends of a contact.
 */
public class MutualFriendPresenter {

    private final IMutualFriendView view;

    public MutualFriendPresenter(Context context, IMutualFriendView view) {
        this.view = view;
    }

    public void getMutualFriend(int level, String parentContacts) {
        // parentContacts goes to the server exactly as it is given, for example "3,7" for two
        // contacts.
        HttpClientUtils.getContacts(level, parentContacts, new HttpFinishedCallBack<GeneralListRsp<Contact>>() {
            @Override
            public void finished(GeneralListRsp<Contact> result) {
                // Only the status "failed" counts as an error. Any other status is taken as
                // success.
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    // A null list becomes an empty one, so the view always receives a non-null
                    // list.
                    view.setMutualFriends(result.getData() == null ? new ArrayList<>() : result.getData());
                }
            }
        });
    }
}
