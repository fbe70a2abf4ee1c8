/*
 * Collects a withdrawal request made of a bank card, an amount and the payment password, then
 * sends it to the server. clickSelectBankName fetches the user's cards and lists them in a dialog
 * as "name（last four）". Picking one stores its id in bankId and writes its label into the
 * bank-name field. clickAddBtn checks the fields in order and submits bankId, the parsed amount
 * and the password through HttpClientUtils.cash, with a progress indicator shown until the reply
 * arrives.
 */
package cn.rallenex.money;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.rallenex.bean.BankCard;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class CashActivity extends BaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        // Keeps the soft keyboard hidden when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.cash);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                CashActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: empty
     * bank name, empty amount, unparsable amount, empty password. The request is sent only after
     * all four pass.
     */
    public void clickAddBtn(View view) {
        String bankName = getBankNameET().getText().toString();
        if (TextUtils.isEmpty(bankName)) {
            AppShow.toastShow(R.string.bank_name_cannot_be_null);
        } else {
            String money = getMoneyET().getText().toString();
            if (TextUtils.isEmpty(money)) {
                AppShow.toastShow(R.string.money_cannot_be_null);
            } else {
                double moneyD;
                try {
                    // Accepts anything Double.parseDouble does, such as "12.5" or "1e3". Zero and
                    // negative values are not rejected here.
                    moneyD = Double.parseDouble(money);
                } catch (NumberFormatException e) {
                    AppShow.toastShow(R.string.money_format_error);
                    e.printStackTrace();
                    return;
                }
                String payPwd = getPayPwdET().getText().toString();
                if (TextUtils.isEmpty(payPwd)) {
                    AppShow.toastShow(R.string.pay_pwd_cannot_be_null);
                } else {
                    AppShow.showProgress(CashActivity.this, R.string.loading);
                    HttpClientUtils.cash(bankId, moneyD, payPwd, new HttpFinishedCallBack<GeneralRsp>() {
                        @Override public void finished(GeneralRsp result) {
                            // The progress indicator is hidden before the status is read, so it
                            // closes on both success and failure.
                            AppShow.hideAllProgress();
                            // Any status other than the exact string "failed" counts as success.
                            if (result.getStatus().equals("failed")) {
                                AppShow.toastShow(result.getErrorMessage());
                            } else {
                                AppShow.toastShow(R.string.apply_cash_success);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Id of the card last picked in the dialog. It is 0 until a selection is made and keeps its
     * value when the dialog is opened again.
     */
    private int bankId = 0;

    public void clickSelectBankName(View view) {
        HttpClientUtils.getUserBankCards(new HttpFinishedCallBack<GeneralListRsp<BankCard>>() {
            @Override public void finished(final GeneralListRsp<BankCard> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    // The items come from getStrings in the same order as result.getData(), so the
                    // which index in the callback maps straight back to the card list.
                    new MaterialDialog.Builder(CashActivity.this)
                            .title("银行列表")
                            .items(getStrings(result.getData()))
                            .itemsColor(getResources().getColor(R.color.pure_black))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // result is final in the outer callback, so this listener
                                    // reads the same list the dialog was built from.
                                    bankId = result.getData().get(which).getUserBankCardId();
                                    getBankNameET().setText(text.toString());
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Builds one label per card, keeping the list's order and length. A card with bank name X and
     * last four 1234 becomes "X（1234）" with full-width parentheses, and an empty list gives an
     * empty array.
     */
    public String[] getStrings(List<BankCard> sections) {
        String[] ss = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            ss[i] = sections.get(i).getBankName() + "（" + sections.get(i).getCardLastFourNo() + "）";
        }
        return ss;
    }

    /**
     * Looks the view up on every call instead of caching it, and the same holds for the two
     * lookups below.
     */
    private EditText getBankNameET() {
        return (EditText) findViewById(R.id.bankNameET);
    }

    private EditText getMoneyET() {
        return (EditText) findViewById(R.id.moneyET);
    }

    private EditText getPayPwdET() {
        return (EditText) findViewById(R.id.payPwdET);
    }
}
