/*
 * Hosts MainFragment in a bare AppCompatActivity and switches its pager to the third page, the my
 * tab. It checks the user name and ID, one badge per order status, and the screen each row opens.
 * Expected badge counts are computed from the backend order list. An unpaid order with Status 1 is
 * added before the fragment is created, so the wait-pay badge becomes visible and marks that
 * loading finished. clickAndNext reads the started intent through TestApp.next after each click.
 */
package cn.rallenex.mynew;

import static cn.rallenex.testsupport.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.rallenex.backend.OrderApi;
import cn.rallenex.mall.order.v2.OrderListV2Activity_;
import cn.rallenex.my.MyAlbumActivity;
import cn.rallenex.my.RebateCardActivity;
import cn.rallenex.my.WalletActivity;
import cn.rallenex.myassets.MyAssetsActivity_;
import cn.rallenex.mynew.profile.MyProfileActivity_;
import cn.rallenex.mytickets.MyTicketsActivity_;
import cn.rallenex.rmt.MainFragment;
import cn.rallenex.rmt.R;
import cn.rallenex.setting.SettingActivity;
import cn.rallenex.testsupport.TestApp;

/** The my tab of MainFragment. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    private static Intent clickAndNext(AppCompatActivity a, int id) {
        a.findViewById(id).performClick();
        return TestApp.next();
    }

    private static void assertOpens(AppCompatActivity a, int id, Class<?> screen) {
        assertEquals(screen.getName(), clickAndNext(a, id).getComponent().getClassName());
    }

    @Test
    public void showsUserAndOrderCountsAndOpensEachRow() {
        int userId = TestApp.login("13800000001");
        OrderApi.Order unpaid = new OrderApi.Order();
        unpaid.UserId = userId;
        // Status 1 belongs to the first badge in the loop below, so this order guarantees at least
        // one visible badge.
        unpaid.Status = 1;
        List<OrderApi.Order> orders = OrderApi.of(TestApp.backend()).orders;
        orders.add(unpaid);
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found right away.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainFragment()).commitNow();
        ((ViewPager) a.findViewById(R.id.mainPager)).setCurrentItem(2, false);
        // The badge view may not exist until the page is built, hence the null check before
        // reading its visibility.
        TestApp.waitFor(() -> a.findViewById(R.id.tv_wait_pay_badge) != null
                && a.findViewById(R.id.tv_wait_pay_badge).getVisibility() == View.VISIBLE);

        assertEquals("张三", text(a, R.id.tv_name));
        assertEquals("ID：100001", text(a, R.id.tv_id));
        int[] badges = {R.id.tv_wait_pay_badge, R.id.tv_wait_send_badge, R.id.tv_wait_get_badge, R.id.tv_services_badge};
        // Status s maps to badges[s - 1]: 1 wait-pay, 2 wait-send, 3 wait-get, 4 services. Counts
        // come from the same order list, so seeded orders and the one added above all count. A
        // status with no orders must leave its badge INVISIBLE.
        for (int status = 1; status <= badges.length; status++) {
            final int s = status;
            long count = orders.stream().filter(o -> o.UserId == userId && o.Status == s).count();
            View badge = a.findViewById(badges[status - 1]);
            assertEquals(count > 0 ? View.VISIBLE : View.INVISIBLE, badge.getVisibility());
            if (count > 0) {
                assertEquals(String.valueOf(count), text(a, badges[status - 1]));
            }
        }

        int[] orderRows = {R.id.rl_all_order, R.id.tv_wait_pay, R.id.tv_wait_send, R.id.tv_wait_get, R.id.tv_services};
        // Each order row passes its array position as the viewType extra: 0 for all orders, then 1
        // to 4 in badge order.
        for (int viewType = 0; viewType < orderRows.length; viewType++) {
            Intent i = clickAndNext(a, orderRows[viewType]);
            assertEquals(OrderListV2Activity_.class.getName(), i.getComponent().getClassName());
            assertEquals(viewType, i.getIntExtra("viewType", -1));
        }
        assertOpens(a, R.id.rl_user_info, MyProfileActivity_.class);
        assertOpens(a, R.id.rl_my_assets, MyAssetsActivity_.class);
        assertOpens(a, R.id.rl_tickets, MyTicketsActivity_.class);
        assertOpens(a, R.id.rl_cards, RebateCardActivity.class);
        assertOpens(a, R.id.rl_photos, MyAlbumActivity.class);
        assertOpens(a, R.id.rl_setting, SettingActivity.class);
        Intent wallet = clickAndNext(a, R.id.rl_wallet);
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
        // The wallet row also tells the wallet screen whether a payment password is set, and for
        // the seeded user it is true.
        assertTrue(wallet.getBooleanExtra("isAlreadySetPayPwd", false));
    }
}
