// Stand-in for the EaseMob chat SDK 2.x chat manager (com.easemob.chat.EMChatManager): sign-in accepts any non-empty
// user and password, conversations live in memory, a sent message is stored and reported sent. Callbacks come on
// another thread, as in the SDK.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final EMChatOptions options = new EMChatOptions();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final Map<String, EMConversation> conversations = new HashMap<>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg.cn.rallenex.rmt";
    }

    public String getCmdMessageBroadcastAction() {
        return "easemob.cmdmsg.cn.rallenex.rmt";
    }

    public void login(String username, String password, EMCallBack callback) {
        new Thread(() -> {
            if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                callback.onError(-1005, "invalid user or password");
            } else {
                currentUser = username;
                callback.onSuccess();
                for (EMConnectionListener l : connectionListeners) l.onConnected();
            }
        }).start();
    }

    public void logout() {
        currentUser = null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void loadAllConversations() {
    }

    public boolean updateCurrentUserNick(String nick) {
        return currentUser != null;
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation c = conversations.get(username);
        if (c == null) conversations.put(username, c = new EMConversation());
        return c;
    }

    /**
     * Always reports success and never calls onError or onProgress, unlike the SDK, where sending
     * can fail.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        getConversation(message.getTo()).addMessage(message);
        new Thread(callback::onSuccess).start();
    }
}
