/*
 * Queues titled messages and shows them one at a time as a MsgPopup over the current or top
 * activity. Dismissing the popup on screen starts the next message. The queue, the popup on screen
 * and its activity are state shared through one singleton, and showNext is the only place a popup
 * is started.
 */
package cn.rallenex.rmt.popup;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;

import cn.rallenex.rmt.MainApplication;
import cn.rallenex.rmt.R;
import cn.rallenex.rmt.view.base.BasePopupWindow;
import cn.rallenex.util.ActivityManagerUtils;

/**
 * 金币快递、余额退款消息排队，在最上层的界面上逐条弹出，关闭一条后弹出下一条
 */
public class MsgPopupManager {

    private static final MsgPopupManager instance = new MsgPopupManager();

    /**
     * Pending messages in arrival order, each a title string resource id paired with the message
     * text.
     */
    private final LinkedList<Pair<Integer, String>> msgs = new LinkedList<>();
    private MsgPopup showing;
    private Activity showingOn;

    public static MsgPopupManager getInstance() {
        return instance;
    }

    public void putOrderCoinsMsg(String msg) {
        put(R.string.msg_popup_coins_title, msg);
    }

    public void putOrderBalanceMsg(String msg) {
        put(R.string.msg_popup_balance_title, msg);
    }

    private void put(int titleResId, String msg) {
        msgs.add(new Pair<>(titleResId, msg));
        showNext();
    }

    private void showNext() {
        //所在界面已关闭的弹窗不会再回调关闭，视为已关闭
        if (showing != null && showingOn.isFinishing()) {
            showing = null;
        }
        if (showing != null || msgs.isEmpty()) {
            return;
        }
        // Falls back to the top of ActivityManagerUtils' stack when the application reports no
        // current activity. With neither, the message stays queued until a later put calls
        // showNext again.
        Activity activity = MainApplication.getCurrentActivity();
        if (activity == null) {
            activity = ActivityManagerUtils.getInstance().getTopActivity();
        }
        if (activity == null) {
            return;
        }
        // The message is removed only once an activity is found, so it is never lost for lack of a
        // screen.
        Pair<Integer, String> msg = msgs.removeFirst();
        MsgPopup popup = new MsgPopup(activity);
        popup.title.setText(msg.first);
        popup.msg.setText(msg.second);
        popup.setOnDismissListener(() -> {
            // A dismissal of a popup that was already replaced is ignored, for example one dropped
            // because its activity was finishing. Otherwise a stale callback could clear the newer
            // popup or start a second one at once.
            if (showing == popup) {
                showing = null;
                showNext();
            }
        });
        showing = popup;
        showingOn = activity;
        showing.showAtCenter(activity.getWindow().getDecorView());
    }

    static class MsgPopup extends BasePopupWindow {
        TextView title, msg;

        MsgPopup(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.msg_popup;
        }

        @Override
        protected void initViews(View root) {
            title = (TextView) root.findViewById(R.id.tv_msg_title);
            msg = (TextView) root.findViewById(R.id.tv_msg_content);
            root.setOnClickListener(v -> dismiss());
        }
    }
}
