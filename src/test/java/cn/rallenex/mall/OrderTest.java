/*
 * Drives the settlement and order screens under Robolectric against the test backend that TestApp
 * provides, checking both what the screens show and what the backend stored. Each settlement test
 * logs in, fills the cart through HttpClientUtils, opens SettlementActivity with the server's
 * selected cart and waits for the account data before clicking. Clicks then raise toasts or
 * MaterialDialogs, which the helpers wait for or read. Outcomes are checked through OrderApi's
 * order list and the user's balance and coins. The asserts on the last order rely on each
 * successful submission being appended to that list.
 */
package cn.rallenex.mall;

import static cn.rallenex.testsupport.TestApp.next;
import static cn.rallenex.testsupport.TestApp.row;
import static cn.rallenex.testsupport.TestApp.start;
import static cn.rallenex.testsupport.TestApp.started;
import static cn.rallenex.testsupport.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import cn.rallenex.backend.CartApi;
import cn.rallenex.backend.OrderApi;
import cn.rallenex.backend.User;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.Order;
import cn.rallenex.bean.SelectCart;
import cn.rallenex.login.PwdActivity;
import cn.rallenex.mall.addr.ListAddressActivity;
import cn.rallenex.mall.order.OrderDetailActivity;
import cn.rallenex.mall.order.v2.OrderListV2Activity_;
import cn.rallenex.money.ChargeOrderActivity;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.rmt.R;
import cn.rallenex.testsupport.TestApp;

/** Settlement, orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /** Logs in, puts the products in the cart and opens the settlement as the cart does. */
    private static SettlementActivity settle(String phone, int... productIds) {
        TestApp.login(phone);
        // Each product id goes through the app's own add-to-cart call and is awaited, so the
        // selected cart fetched next holds them all. A repeated id, as in 10, 8, 8, adds that
        // product again.
        for (int id : productIds) {
            TestApp.<GeneralRsp>await(cb -> HttpClientUtils.addProductToCart(id, null, cb));
        }
        SelectCart cart = TestApp.<GeneralRsp<SelectCart>>await(HttpClientUtils::getSelectCart).getData();
        // The activity is built from the server's own SelectCart, so the prices and totals on
        // screen come from the backend.
        return ready(Robolectric.buildActivity(SettlementActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SettlementActivity.class).putExtra("selectCart", cart)).setup().get());
    }

    /** Waits for the account info the payment checks read. */
    private static <A extends Activity> A ready(A a) {
        // The private field is polled by reflection, so every activity passed here must declare a
        // field with exactly this name.
        TestApp.waitFor(() -> ReflectionHelpers.getField(a, "accountInfoData") != null);
        return a;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void awaitToast(String text) {
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Submits and enters the payment password. */
    private static void submitWithPassword(Activity a, String pwd) {
        // Callers must choose delivery and a payment method first. Otherwise submit only toasts,
        // and the latest dialog is not the password prompt.
        click(a, R.id.submintTV);
        ((EditText) dialog().getCustomView().findViewById(R.id.paymentPwdET)).setText(pwd);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static boolean checked(Activity a, int imgId) {
        // A selected payment method shows a drawable in its image view, so a null drawable means
        // unchecked.
        return ((ImageView) a.findViewById(imgId)).getDrawable() != null;
    }

    private static List<OrderApi.Order> orders() {
        // Read straight from the backend, so it also counts orders created directly through
        // HttpClientUtils.
        return OrderApi.of(TestApp.backend()).orders;
    }

    private static User user(int id) {
        return TestApp.backend().user(id);
    }

    @Test
    public void settlementPicksAnAddressAndPaysByBalance() {
        // User 1 buys products 10 and 8, so 19.90 + 39.90 gives the 59.80 shown as the amount to
        // pay.
        SettlementActivity a = settle("13800000001", 10, 8);
        LinearLayout products = (LinearLayout) a.findViewById(R.id.productLL);
        // Two products give four children: child 0 is the heading text and child 2 holds a product
        // name.
        assertEquals(4, products.getChildCount());
        assertEquals("芯购V店", ((TextView) products.getChildAt(0)).getText().toString());
        assertEquals("竹纤维牙刷", text(products.getChildAt(2), R.id.productNameTV));
        assertEquals("实付款：￥59.80", text(a, R.id.realPayTV));
        assertEquals("共200金币 可抵扣", text(a, R.id.order_gold_tv));

        // The address is checked first, so submitting with none chosen only toasts.
        click(a, R.id.submintTV);
        awaitToast("请选择收货地址");
        click(a, R.id.selectAddressLL);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // No address is chosen yet, so the picker receives -1.
        assertEquals(-1, pick.getIntExtra("addressId", 0));
        ListAddressActivity list = start(ListAddressActivity.class, pick);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.listRV);
        // The list loads asynchronously. User 1 has two addresses, and row 1 is the one with Id 2
        // that the stored order carries below.
        TestApp.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        row(rv, 1).performClick();
        assertTrue(list.isFinishing());
        // Robolectric does not pass results between separately built activities, so the list's
        // result intent is handed back by hand.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("北京市海淀区中关村大街15号", text(a, R.id.addressTV));

        click(a, R.id.submintTV);
        awaitToast("请选择支付方式");
        // Paying from the balance goes through the password prompt.
        click(a, R.id.order_payment_yue_lay);
        submitWithPassword(a, "123456");
        awaitToast("支付成功");
        // The newest order is last. A balance payment leaves it at status 2, while a web payment
        // in the next test leaves status 1.
        OrderApi.Order o = orders().get(orders().size() - 1);
        assertEquals(2, o.Status);
        assertEquals(2, o.Address.Id);
        // 1000 - 59.80 = 940.20 stays available, and user 1's cart rows are gone.
        assertEquals(940.2, user(1).AvailableAmount, 0.001);
        assertTrue(CartApi.of(TestApp.backend()).rows(1).isEmpty());
        // The screen closes after a delay, so the main looper is advanced 200 ms before checking
        // that it is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(a.isFinishing());
    }

    @Test
    public void selfPickupSendsThePickedTimeAndWebPaymentStaysUnpaid() {
        SettlementActivity a = settle("13800000001", 10);
        // Self pickup swaps the address row for a pickup-time row.
        click(a, R.id.rb_get_self);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_time).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.selectAddressLL).getVisibility());
        click(a, R.id.rl_time);
        // The popup is a private field reached by reflection. Its pickers are set directly (month
        // 0 is January), and confirm writes the formatted time into tv_time.
        DatePickerMMddHHmmPopupWindow popup = ReflectionHelpers.getField(a, "datePickerMMddHHmmPopupWindow");
        assertTrue(popup.isShowing());
        View root = popup.getContentView();
        ((DatePicker) root.findViewById(R.id.datePicker)).updateDate(2030, 0, 2);
        ((TimePicker) root.findViewById(R.id.timePicker)).setCurrentHour(15);
        ((TimePicker) root.findViewById(R.id.timePicker)).setCurrentMinute(30);
        root.findViewById(R.id.confirmBtn).performClick();
        assertEquals("2030-01-02 15:30", text(a, R.id.tv_time));

        click(a, R.id.submintTV);
        awaitToast("请选择支付方式");
        // The web option opens ChargeOrderActivity with an OrderPay URL instead of asking for a
        // password.
        click(a, R.id.order_payment_yibao_lay);
        click(a, R.id.submintTV);
        assertTrue(started(ChargeOrderActivity.class).getStringExtra("chargeUrl").contains("/Payment/OrderPay"));
        // The order is stored before it is paid: status 1, delivery method 1 for pickup, and the
        // picked time in the same format as shown.
        OrderApi.Order o = orders().get(orders().size() - 1);
        assertEquals(1, o.Status);
        assertEquals(1, o.DeliveryMethod);
        assertEquals("2030-01-02 15:30", o.AppointmentTime);
        assertEquals("继续支付", text(a, R.id.submintTV));

        // Going back with an unpaid order shows a warning dialog and keeps the screen open.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(a.getString(R.string.order_unfinish_hint), dialog().getContentView().getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void coinsThatCoverTheTotalPayAloneAndLockTheMethods() {
        // 19.90 + 2 × 39.90: the summed total matches the server's coin amount only up to rounding
        SettlementActivity a = settle("13800000001", 10, 8, 8);
        // A method is chosen before coins are applied, to show that the coins clear it.
        click(a, R.id.rb_get_self);
        click(a, R.id.order_payment_yue_lay);
        click(a, R.id.order_gold_check_lay);
        // The 200 coins cover the whole 99.70, so nothing is left to pay, the balance tick is
        // cleared, and clicking WeChat selects nothing while coins cover everything.
        assertEquals("实付款：￥0.00", text(a, R.id.realPayTV));
        assertFalse(checked(a, R.id.order_payment_yue_img));
        click(a, R.id.order_payment_weichat_lay);
        assertFalse(checked(a, R.id.order_payment_weichat_img));
        // Unchecking coins restores 99.70 and ticks WeChat, the method clicked while locked,
        // rather than the balance chosen before it.
        click(a, R.id.order_gold_check_lay);
        assertEquals("实付款：￥99.70", text(a, R.id.realPayTV));
        assertTrue("unchecking coins falls back to WeChat", checked(a, R.id.order_payment_weichat_img));

        // Paying with coins alone still asks for the password. Coins drop from 200 to 100 and the
        // 1000 balance is untouched.
        click(a, R.id.order_gold_check_lay);
        submitWithPassword(a, "123456");
        awaitToast("支付成功");
        assertEquals(100, user(1).GoldCoins);
        assertEquals(1000, user(1).AvailableAmount, 0.001);
    }

    @Test
    public void paymentPasswordMissingOrWrong() {
        // User 2 buys product 3. Its coins cover only part of the price, which leaves 1079.00 and
        // still needs a payment method.
        SettlementActivity a = settle("13800000002", 3);
        click(a, R.id.rb_get_self);
        click(a, R.id.order_gold_check_lay);
        assertEquals("partial coins still need a method", "实付款：￥1079.00", text(a, R.id.realPayTV));
        click(a, R.id.submintTV);
        awaitToast("请选择支付方式");
        click(a, R.id.order_payment_yue_lay);
        // User 2 has no payment password, so submit shows a dialog. Its positive button opens
        // PwdActivity with pwdType 2, the same type the wallet uses to set a password.
        click(a, R.id.submintTV);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, started(PwdActivity.class).getIntExtra("pwdType", 0));

        SettlementActivity b = settle("13800000001", 10);
        // The count is taken before paying, so the assert below can show that a refused attempt
        // adds nothing.
        int stored = orders().size();
        click(b, R.id.rb_get_self);
        click(b, R.id.order_payment_yue_lay);
        // A wrong password is refused before any order is stored or any money taken, and the same
        // screen can retry.
        submitWithPassword(b, "000000");
        awaitToast("支付密码错误");
        assertEquals("a refused payment stores no order", stored, orders().size());
        assertEquals(1000, user(1).AvailableAmount, 0.001);
        submitWithPassword(b, "123456");
        awaitToast("支付成功");
        // The successful retry is appended at index stored, with status 2.
        assertEquals(2, orders().get(stored).Status);
    }

    @Test
    public void ordersListByViewTypeAndAnUnpaidOnePaysFromItsDetail() {
        TestApp.login("13800000001");
        // User 1 gets one unpaid order for products 10, 8, 8 (99.70), created with payment method
        // 2 and address 1 through the same call the app uses.
        for (int id : new int[]{10, 8, 8}) {
            TestApp.<GeneralRsp>await(cb -> HttpClientUtils.addProductToCart(id, null, cb));
        }
        Order unpaid = new Order();
        unpaid.setPaymentMethod(2);
        cn.rallenex.bean.DeliveryAddress address = new cn.rallenex.bean.DeliveryAddress();
        address.setId(1);
        unpaid.setAddress(address);
        TestApp.<GeneralRsp<Order>>await(cb -> HttpClientUtils.createOrder(unpaid, 0, "", cb));

        // Expected row counts indexed by viewType: 0 lists all three orders, 1, 3 and 4 list one
        // each, and 2 lists none.
        int[] counts = {3, 1, 0, 1, 1};
        OrderListV2Activity_ list = null;
        // The loop counts down so list ends on viewType 0, whose row 2 is the new order 3 awaiting
        // payment.
        for (int viewType = 4; viewType >= 0; viewType--) {
            list = Robolectric.buildActivity(OrderListV2Activity_.class,
                    OrderListV2Activity_.intent(RuntimeEnvironment.getApplication()).viewType(viewType).get()).setup().get();
            RecyclerView rv = (RecyclerView) list.findViewById(R.id.listRV);
            int count = counts[viewType];
            TestApp.waitFor(() -> rv.getAdapter().getItemCount() == count);
        }
        View row = row((RecyclerView) list.findViewById(R.id.listRV), 2);
        assertEquals("订单号：3　待付款", text(row, R.id.rowTitleTV));
        row.performClick();
        // The detail screen is started from the intent the row click issued, and it waits for
        // account data the same way settlement does.
        OrderDetailActivity d = ready(start(OrderDetailActivity.class, next()));
        assertEquals("继续支付", text(d, R.id.submintTV));
        // Payment method 2 given to createOrder comes back as the web option ticked.
        assertTrue("web payment restored", checked(d, R.id.order_payment_yibao_img));
        click(d, R.id.order_gold_check_lay);
        assertEquals("coins cover 99.70", "实付款：￥0.00", text(d, R.id.realPayTV));
        assertFalse(checked(d, R.id.order_payment_yibao_img));
        submitWithPassword(d, "123456");
        awaitToast("支付成功");
        // Order 3, at index 2, becomes paid with status 2, and coins fall from 200 to 100.
        assertEquals(2, orders().get(2).Status);
        assertEquals(100, user(1).GoldCoins);

        // Order 1 is fetched from the server. Its detail shows a disabled awaiting-receipt button
        // instead of a payment action.
        Order shipped = TestApp.<GeneralRsp<Order>>await(cb -> HttpClientUtils.getOrderDetail(1, cb)).getData();
        OrderDetailActivity paid = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order", shipped)).setup().get();
        assertEquals("待收货", text(paid, R.id.submintTV));
        assertFalse(paid.findViewById(R.id.submintTV).isEnabled());
    }
}
