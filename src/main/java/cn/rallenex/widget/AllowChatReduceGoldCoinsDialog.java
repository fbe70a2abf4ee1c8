/*
 * A title-less dialog whose three buttons each hand the dialog to a listener. It never dismisses
 * itself, so the listener decides whether it closes after each choice.
 */
package cn.rallenex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import cn.rallenex.rmt.R;

/**
 * Asks for consent to gold coins being deducted when chatting: get gold, cancel or confirm.
 */
public class AllowChatReduceGoldCoinsDialog extends Dialog {

    public interface AllowChatReduceGoldCoinsDialogClickListener {
        void clickGetGoldIcon(Dialog d);

        void clickCancel(Dialog d);

        void clickConfirm(Dialog d);
    }

    private AllowChatReduceGoldCoinsDialog(Context context, AllowChatReduceGoldCoinsDialogClickListener l) {
        super(context);
        // Must come before setContentView, since Android throws when a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_allow_chat_reduce_gold_coins);
        findViewById(R.id.tv_allow_chat_get_gold).setOnClickListener(v -> l.clickGetGoldIcon(this));
        findViewById(R.id.btn_allow_chat_cancel).setOnClickListener(v -> l.clickCancel(this));
        findViewById(R.id.btn_allow_chat_confirm).setOnClickListener(v -> l.clickConfirm(this));
    }

    /**
     * Each call builds a new dialog, which the caller then shows.
     */
    public static AllowChatReduceGoldCoinsDialog getInstance(Context context, AllowChatReduceGoldCoinsDialogClickListener l) {
        return new AllowChatReduceGoldCoinsDialog(context, l);
    }
}
