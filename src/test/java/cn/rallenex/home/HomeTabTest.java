/*
 * Drives the main screen's home tab under Robolectric as a logged-in user and checks the image
 * banner, the entry shortcuts and the toolbar's service action. The banner is checked twice: first
 * its pages as they are before any waiting, then the server's images and links. The first link is
 * then followed into the detail screen to confirm that its web view loads it. Each entry tap is
 * judged by the next started activity or the latest toast, so each check reads only what the tap
 * just before it produced.
 */
package cn.rallenex.home;

import static cn.rallenex.testsupport.TestApp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.rallenex.bean.ImageData;
import cn.rallenex.mall.ListProductActivity;
import cn.rallenex.rmt.MainActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.service.ListServiceActivity;
import cn.rallenex.spokespersonmall.smerchant.SMerchantListActivity_;
import cn.rallenex.testsupport.TestApp;

/** The home tab's banners and entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Test
    public void bannersEntriesAndServiceMenu() {
        TestApp.login("13800000001");
        // setup() takes the activity through create, start and resume, so the banner view exists
        // and its loading has begun; the login just before makes that loading run as this account.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeBGABanner banner = (HomeBGABanner) a.findViewById(R.id.banner);
        // The count is checked with no waiting, so the banner holds three pages from the start.
        assertEquals(3, banner.getItemCount());
        View page0 = banner.getViews().get(0);
        // A tap does nothing until the server's banners have come; then it opens the first one's link.
        TestApp.waitFor(() -> {
            // The click is repeated inside waitFor, so an early tap that starts nothing just makes
            // the loop try again; peek leaves the intent queued so that started() below can still
            // read it.
            page0.performClick();
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        // The default page gives way to the server's image.
        TestApp.waitFor(() -> !(((ImageView) page0).getDrawable() instanceof GradientDrawable));
        // The detail intent carries the first banner's data as a serialized ImageData, whose href
        // is the link that was tapped.
        Intent detail = started(BannerDetailActivity.class);
        assertEquals("http://www.shop-app.example/promo/1.html", ((ImageData) detail.getSerializableExtra("imageData")).getHref());
        // Page index 2 has no link, so after idling, the queue of started activities must still be
        // empty.
        banner.getViews().get(2).performClick();
        TestApp.idle();
        assertNull("a banner without a link opens nothing", shadowOf(a).getNextStartedActivity());

        // Building the detail screen from that same intent checks that the href reaches the web
        // view as its last loaded URL.
        BannerDetailActivity page = Robolectric.buildActivity(BannerDetailActivity.class, detail).setup().get();
        assertEquals("http://www.shop-app.example/promo/1.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        a.findViewById(R.id.ll_mall).performClick();
        started(ListProductActivity.class);
        a.findViewById(R.id.ll_star_mall).performClick();
        // The star mall entry must pass mallId 2; if the extra were missing, getIntExtra would
        // return its default of 0 and the check would fail.
        assertEquals(2, started(SMerchantListActivity_.class).getIntExtra("mallId", 0));
        for (int entry : new int[]{R.id.ll_yuncf, R.id.ll_baopa}) {
            // The reset clears earlier toasts, so each comparison reads the toast this tap made
            // and not one left over from the previous entry.
            ShadowToast.reset();
            a.findViewById(entry).performClick();
            TestApp.idle();
            assertEquals(a.getString(R.string.the_function_is_under_construction), ShadowToast.getTextOfLatestToast());
        }
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the menu has an item with that id and its
        // action ran.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.actionService, 0));
        started(ListServiceActivity.class);
    }
}
