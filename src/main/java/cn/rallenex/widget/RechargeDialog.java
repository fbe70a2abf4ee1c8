/*
 * A title-less dialog holding an amount field, three payment buttons and a close icon. Each
 * payment button reads the field at tap time, trims it and passes the text to the listener. The
 * amount is not checked here, so an empty field arrives as an empty string, and dismissing is also
 * left to the listener.
 */
package cn.rallenex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.EditText;

import cn.rallenex.rmt.R;

/**
 * Recharge amount input with the WeChat, Yibao and Alipay buttons; each hands the typed amount to the listener.
 */
public class RechargeDialog extends Dialog {

    public interface RechargeDialogClickListener {
        void clickWeiChat(DialogInterface d, String rechargeAmount);

        void clickYiBao(DialogInterface d, String rechargeAmount);

        void clickAlipay(DialogInterface d, String rechargeAmount);

        void clickClose(DialogInterface d);
    }

    private RechargeDialog(Context context, RechargeDialogClickListener l) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recharge);
        EditText amountET = (EditText) findViewById(R.id.et_recharge_amount);
        // Reading the text inside the click handler picks up whatever was typed after the dialog
        // was built.
        findViewById(R.id.btn_recharge_wechat).setOnClickListener(v -> l.clickWeiChat(this, amountET.getText().toString().trim()));
        findViewById(R.id.btn_recharge_yibao).setOnClickListener(v -> l.clickYiBao(this, amountET.getText().toString().trim()));
        findViewById(R.id.btn_recharge_alipay).setOnClickListener(v -> l.clickAlipay(this, amountET.getText().toString().trim()));
        findViewById(R.id.iv_recharge_close).setOnClickListener(v -> l.clickClose(this));
    }

    public static RechargeDialog getInstance(Context context, RechargeDialogClickListener l) {
        return new RechargeDialog(context, l);
    }
}
