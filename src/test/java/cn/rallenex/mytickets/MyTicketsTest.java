/*
 * Opens the tickets screen for a logged-in user and checks its two tab fragments, found by
 * ticketType (1 unused, 2 used). It also checks pull to refresh on the used tab. texts flattens a
 * view tree into one string so assertions can search for label and value pairs, and MyScreensTest
 * reuses it. A ticket added to the backend after the first load appears only after
 * beginRefreshing, which shows that a refresh queries the backend again.
 */
package cn.rallenex.mytickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.rallenex.backend.MyApi;
import cn.rallenex.rmt.R;
import cn.rallenex.testsupport.TestApp;

/** The unused and used ticket tabs, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {

    /** The texts of the TextViews under v, each followed by "|". */
    public static String texts(View v) {
        // Texts are collected depth-first in child order, so a row holding a label and a value
        // reads as "label|value|".
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // Views that are neither TextView nor ViewGroup add nothing.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static MyTicketsFragment tab(MyTicketsActivity_ a, int ticketType) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Every fragment is cast, so the manager must hold only MyTicketsFragment instances.
            if (((MyTicketsFragment) f).ticketType == ticketType) {
                return (MyTicketsFragment) f;
            }
        }
        // Null when the pager has not yet created that tab's fragment.
        return null;
    }

    private static int shown(MyTicketsActivity_ a, int ticketType) {
        MyTicketsFragment f = tab(a, ticketType);
        // -1 means not ready (no fragment or no adapter), so it never matches an expected count,
        // including 0.
        return f == null || f.recyclerView.getAdapter() == null ? -1 : f.recyclerView.getAdapter().getItemCount();
    }

    @Test
    public void unusedAndUsedTabsLoadAndRefresh() {
        TestApp.login("13800000001");
        MyTicketsActivity_ a = Robolectric.buildActivity(MyTicketsActivity_.class).setup().get();
        // The child count is checked as well as the adapter count because texts reads the bound
        // row views, not the adapter.
        TestApp.waitFor(() -> shown(a, 1) == 1 && tab(a, 1).recyclerView.getChildCount() == 1);
        // The used tab reports 0 rather than -1: its fragment and adapter already exist, but its
        // list stays empty until the tab is selected.
        assertEquals(0, shown(a, 2));
        String unused = texts(tab(a, 1).recyclerView);
        for (String s : new String[]{"星光酒吧|未使用|", "威士忌套餐|数量：1|实付：￥388.00|", "水果拼盘|数量：2|实付：￥68.00|",
                "订单号|M20160501001|", "消费码|836201|", "付款时间|2016-05-01 20:15|", "预约时间|2016-05-08 21:00|"}) {
            assertTrue(unused, unused.contains(s));
        }

        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        TestApp.waitFor(() -> shown(a, 2) == 1 && tab(a, 2).recyclerView.getChildCount() == 1);
        String used = texts(tab(a, 2).recyclerView);
        assertTrue(used, used.contains("星味餐厅|已使用|") && used.contains("使用时间|2016-04-12 18:30|"));
        // Used tickets have no 消费码 row, unlike unused ones.
        assertTrue(used, !used.contains("消费码"));

        // Adds a second used ticket with one merchant and no items. The test expects it to be
        // listed for the logged-in user, whose user id is 1 in the seeded data.
        MyApi.of(TestApp.backend()).tickets.add(new Gson().fromJson("{\"UserId\":1,\"Used\":true,\"Merchants\":"
                + "[{\"MerchantName\":\"VIP会所\",\"UserMerchantOrderNumber\":\"M1\",\"Items\":[]}]}", MyApi.Ticket.class));
        BGARefreshLayout refresh = tab(a, 2).bgaRl;
        refresh.beginRefreshing();
        // Waiting for IDLE as well makes sure the refresh itself has ended, not only that the
        // adapter grew to 2.
        TestApp.waitFor(() -> shown(a, 2) == 2 && refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
    }
}
