/*
 * Receives the mutual-friend contacts that MutualFriendPresenter loads.
 */
package cn.rallenex.friend.v2;

import java.util.List;

import cn.rallenex.bean.Contact;

public interface IMutualFriendView {
    void setMutualFriends(List<Contact> contacts);
}
