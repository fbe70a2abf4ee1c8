/*
 * Exercises the wallet, money center, bank-card binding, withdrawal, web payment page and
 * obtain-gold screens under Robolectric against TestApp's backend. Tests log in, start activities,
 * click views and wait for toasts or dialogs, then check the next started intent or the backend
 * user's fields. Several steps change the backend user directly and then pause and resume an open
 * activity so that it reloads. This is how state set elsewhere, such as a new payment password or
 * real name, reaches a screen that is already showing.
 */
package cn.rallenex.money;

import static cn.rallenex.testsupport.TestApp.start;
import static cn.rallenex.testsupport.TestApp.started;
import static cn.rallenex.testsupport.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.rallenex.backend.User;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.login.ChangePwdActivity;
import cn.rallenex.login.PwdActivity;
import cn.rallenex.my.ListBankCardActivity;
import cn.rallenex.my.WalletActivity;
import cn.rallenex.mynew.profile.MyProfileActivity_;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.rmt.MainActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.spokespersonmall.tospokesperson.ToSpokespersonActivity_;
import cn.rallenex.testsupport.TestApp;

/** Wallet, money center, withdraw and bank cards, web payment page, obtain gold. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    private static void waitToast(String text) {
        // Polls because toasts follow asynchronous server answers. Only the latest toast is
        // compared, so an older toast with the same text satisfies the wait at once.
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks item i of the latest list dialog; returns its label. */
    private static String pickItem(int i) {
        // Waits until a list dialog is actually showing, because the dialog may be built only
        // after its data loads.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView lv = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        String label = lv.getAdapter().getItem(i).toString();
        // performItemClick needs a row view, which is built here from the adapter. Idling
        // afterwards lets the dialog's callback update the screen.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        TestApp.idle();
        return label;
    }

    @Test
    public void walletFromMyTab() {
        // User 2 has no payment password and a balance of 50.
        int id = TestApp.login("13800000002");
        MainActivity main = start(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(2).select();
        TestApp.idle();
        main.findViewById(R.id.rl_wallet).performClick();
        Intent walletIntent = started(WalletActivity.class);
        // The default of true makes this assert prove that the extra was sent as false.
        assertFalse(walletIntent.getBooleanExtra("isAlreadySetPayPwd", true));

        ActivityController<WalletActivity> c = Robolectric.buildActivity(WalletActivity.class, walletIntent).setup();
        WalletActivity w = c.get();
        // The balance arrives asynchronously. Without a password, the row offers to set one.
        TestApp.waitFor(() -> text(w, R.id.walletBalanceTV).equals("50.0"));
        assertEquals(w.getString(R.string.money_wallet_set_pay_pwd), text(w, R.id.walletPayPwdTV));
        w.findViewById(R.id.walletPayPwdTV).performClick();
        assertEquals(2, started(PwdActivity.class).getIntExtra("pwdType", 0));
        w.findViewById(R.id.walletMoneyCenterTV).performClick();
        started(MoneyCenterActivity.class);
        w.findViewById(R.id.walletBankCardsTV).performClick();
        started(ListBankCardActivity.class);

        // back from setting the password: the row changes the password now
        TestApp.backend().user(id).PaymentPassword = "112233";
        // Pausing and resuming makes the wallet reload the account, which now reports a password,
        // so the row switches to changing it.
        c.pause().resume();
        TestApp.waitFor(() -> text(w, R.id.walletPayPwdTV).equals(w.getString(R.string.money_wallet_change_pay_pwd)));
        w.findViewById(R.id.walletPayPwdTV).performClick();
        started(ChangePwdActivity.class);
    }

    private static void recharge(Activity a, String amount, int button) {
        // Each attempt opens a fresh recharge dialog and expects it closed after the payment
        // button, whether or not the amount is accepted.
        a.findViewById(R.id.rechargeBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_recharge_amount)).setText(amount);
        d.findViewById(button).performClick();
        TestApp.idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void moneyCenterBalanceAndRechargeBounds() {
        TestApp.login("13800000001");
        MoneyCenterActivity a = start(MoneyCenterActivity.class, null);
        TestApp.waitFor(() -> text(a, R.id.availableAmountTV).equals("1000.0"));
        // Each pair is an input and the message it must raise: empty, zero, 100000 and non-numeric
        // input each have their own text.
        Object[][] rejected = {{"", R.string.please_input_recharge_amount}, {"0", R.string.please_input_recharge_amount_0},
                {"100000", R.string.please_input_recharge_amount_1}, {"abc", R.string.please_input_correct_recharge_amount}};
        for (Object[] r : rejected) {
            recharge(a, (String) r[0], R.id.btn_recharge_yibao);
            assertEquals(a.getString((Integer) r[1]), ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected amounts opens a page.
        assertNull(shadowOf(a).getNextStartedActivity());

        // 99999.99 is accepted while 100000 is not, so the upper bound lies between them.
        recharge(a, "99999.99", R.id.btn_recharge_yibao);
        started(ChargeOrderActivity.class);

        recharge(a, "100", R.id.btn_recharge_wechat);
        // Robolectric has no WeChat installed, so that button only toasts.
        waitToast("没有安装微信");

        // a failed answer (here: the sign-in expired) only shows the server's message
        TestApp.backend().user(1).Token = "expired";
        recharge(a, "100", R.id.btn_recharge_yibao);
        waitToast("登录已失效，请重新登录");
    }

    private static void gate(ActivityController<MoneyCenterActivity> c, int message, Class<?> opens) {
        // Runs one step of the cash gate. The amount view is blanked so that the wait proves the
        // reload after resume has finished. The cash button's dialog must then show message, and
        // its positive button must open the given screen. Extras are checked only for the profile
        // and password targets.
        MoneyCenterActivity a = c.get();
        ((TextView) a.findViewById(R.id.availableAmountTV)).setText("");
        c.pause().resume();
        TestApp.waitFor(() -> !text(a, R.id.availableAmountTV).isEmpty());
        TestApp.idle();
        a.findViewById(R.id.cashBtn).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(message), d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        TestApp.idle();
        Intent i = started(opens);
        if (opens == MyProfileActivity_.class) {
            assertEquals(R.id.realnameLL, i.getIntExtra("viewId", 0));
        } else if (opens == PwdActivity.class) {
            assertEquals(2, i.getIntExtra("pwdType", 0));
        }
    }

    @Test
    public void cashGateAsksRealNameThenPayPasswordThenCard() {
        // User 2 lacks a real name, a payment password and a bank card. Each fix on the backend
        // user moves the gate one step on.
        int id = TestApp.login("13800000002");
        User u = TestApp.backend().user(id);
        ActivityController<MoneyCenterActivity> c = Robolectric.buildActivity(MoneyCenterActivity.class).setup();
        gate(c, R.string.cash_dialog_empty_realname, MyProfileActivity_.class);
        u.RealName = "李四";
        gate(c, R.string.dialog_no_pay_password, PwdActivity.class);
        u.PaymentPassword = "112233";
        gate(c, R.string.cash_dialog_no_id_card, ListBankCardActivity.class);

        // Binding through HttpClientUtils stores the card for the logged-in user without going
        // through the bank-card screen.
        GeneralRsp bound = TestApp.await(cb -> HttpClientUtils.bindBankCard("招商银行", "6225880000005678", "李四", cb));
        assertEquals("ok", bound.getStatus());
        MoneyCenterActivity a = c.get();
        c.pause().resume();
        // The click repeats until an activity starts, because the reload after resume may still be
        // running when the first click lands.
        TestApp.waitFor(() -> {
            a.findViewById(R.id.cashBtn).performClick();
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        started(CashActivity.class);
    }

    @Test
    public void bindCardThenWithdraw() {
        int id = TestApp.login("13800000001");
        ListBankCardActivity l = start(ListBankCardActivity.class, null);
        RecyclerView cards = (RecyclerView) l.findViewById(R.id.bankCardRV);
        // User 1 starts with one card, so a successful bind brings the count to two.
        TestApp.waitFor(() -> cards.getAdapter().getItemCount() == 1);
        l.findViewById(R.id.bankET).performClick();
        // The bank is chosen as item 4 of a list dialog, and its label fills the field.
        String bank = pickItem(4);
        assertEquals(bank, text(l, R.id.bankET));
        ((EditText) l.findViewById(R.id.cardNoET)).setText("12");
        l.findViewById(R.id.bindBtn).performClick();
        waitToast("请输入正确的银行卡号");
        ((EditText) l.findViewById(R.id.cardNoET)).setText("6225880000005678");
        ((EditText) l.findViewById(R.id.holderET)).setText("张三");
        l.findViewById(R.id.bindBtn).performClick();
        TestApp.waitFor(() -> cards.getAdapter().getItemCount() == 2);

        CashActivity cash = start(CashActivity.class, null);
        // Cash checks its fields in a fixed order (bank, amount, password), each with its own
        // toast.
        cash.findViewById(R.id.cashAddBtn).performClick();
        assertEquals(cash.getString(R.string.bank_name_cannot_be_null), ShadowToast.getTextOfLatestToast());
        cash.findViewById(R.id.bankNameET).performClick();
        // Item 1 is the card just bound, labelled with its bank and the last four digits of
        // 6225880000005678.
        String label = pickItem(1);
        assertEquals(bank + "（5678）", label);
        assertEquals(label, text(cash, R.id.bankNameET));
        cash.findViewById(R.id.cashAddBtn).performClick();
        assertEquals(cash.getString(R.string.money_cannot_be_null), ShadowToast.getTextOfLatestToast());
        ((EditText) cash.findViewById(R.id.moneyET)).setText("30");
        cash.findViewById(R.id.cashAddBtn).performClick();
        assertEquals(cash.getString(R.string.pay_pwd_cannot_be_null), ShadowToast.getTextOfLatestToast());

        ((EditText) cash.findViewById(R.id.payPwdET)).setText("000000");
        cash.findViewById(R.id.cashAddBtn).performClick();
        // A wrong password is refused, and then 1000.01, one cent over user 1's 1000, is refused
        // as more than the available balance.
        waitToast("支付密码错误");
        ((EditText) cash.findViewById(R.id.payPwdET)).setText("123456");
        ((EditText) cash.findViewById(R.id.moneyET)).setText("1000.01");
        cash.findViewById(R.id.cashAddBtn).performClick();
        waitToast("可用余额不足");
        ((EditText) cash.findViewById(R.id.moneyET)).setText("30");
        cash.findViewById(R.id.cashAddBtn).performClick();
        waitToast(cash.getString(R.string.apply_cash_success));
        // Withdrawing 30 leaves 1000 - 30 = 970.
        assertEquals(970.0, TestApp.backend().user(id).AvailableAmount, 0.001);
    }

    @Test
    public void paymentPageEndsOnSuccessOrFailed() {
        TestApp.login("13800000001");
        // The gold recharge flow supplies the real charge URL for the page.
        String chargeUrl = rechargeGold("20");
        String[] ends = {TestApp.backend().url() + "/Payment/Failed?OrderId=1",
                TestApp.backend().url() + "/Payment/Success?OrderId=1"};
        // Index 0 ends on the failed page and index 1 on the success page. Both finish with
        // RESULT_OK, and paymentStatus is true only for success.
        for (int i = 0; i < ends.length; i++) {
            ChargeOrderActivity a = start(ChargeOrderActivity.class, new Intent().putExtra("chargeUrl", chargeUrl));
            WebView web = (WebView) a.findViewById(R.id.webView);
            assertEquals(chargeUrl, shadowOf(web).getLastLoadedUrl());
            // A page in between is not an end page, so the activity stays open.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, chargeUrl + "&step=2");
            assertFalse(a.isFinishing());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ends[i]);
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(i == 1, shadowOf(a).getResultIntent().getBooleanExtra("paymentStatus", false));
        }
    }

    /** Obtain gold → recharge gold with the amount; returns the charge URL of the payment page it opens. */
    private static String rechargeGold(String amount) {
        ObtainGoldActivity_ o = start(ObtainGoldActivity_.class, null);
        o.findViewById(R.id.llRechargeGold).performClick();
        // Each screen is started from the intent that the previous click issued, following the
        // app's own navigation.
        RechargeGoldActivity_ r = start(RechargeGoldActivity_.class, started(RechargeGoldActivity_.class));
        ((EditText) r.findViewById(R.id.etAmount)).setText(amount);
        r.findViewById(R.id.btnRecharge).performClick();
        return started(ChargeOrderActivity.class).getStringExtra("chargeUrl");
    }

    @Test
    public void obtainGoldOpensSpokesperson() {
        TestApp.login("13800000001");
        ObtainGoldActivity_ o = start(ObtainGoldActivity_.class, null);
        // The nickname view on this screen carries the how-to-get-gold text.
        assertEquals(o.getString(R.string.how_gold_icon_get1), text(o, R.id.tvNickName));
        o.findViewById(R.id.llToSpokesperson).performClick();
        started(ToSpokespersonActivity_.class);
        // The back view finishes the screen.
        o.findViewById(R.id.ivBack).performClick();
        assertTrue(o.isFinishing());
    }
}
