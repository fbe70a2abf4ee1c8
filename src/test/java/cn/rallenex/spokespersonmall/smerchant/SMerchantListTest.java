/*
 * Runs the star-merchant list screen with a shadowed Geocoder and a fixed last known network
 * location. It follows the screen through address display, paging, category tabs, debounced
 * search, spokesperson choice, and a merchant's products and detail. Place replaces
 * Geocoder.getFromLocation, so the geocoded address line is whatever the test put in Place.name.
 * Each test first grants coarse location and logs in. merchants() waits for an item count of n + 1
 * and returns the adapter's list; position 0 is an extra item, so merchant rows start at row 1.
 */
package cn.rallenex.spokespersonmall.smerchant;

import static cn.rallenex.testsupport.TestApp.row;
import static cn.rallenex.testsupport.TestApp.started;
import static cn.rallenex.testsupport.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.rallenex.mall.productdetail.ProductDetailInfoActivity_;
import cn.rallenex.net.model.MerchantInfo;
import cn.rallenex.rmt.R;
import cn.rallenex.spokespersonmall.smproductlist.SMProductListActivity_;
import cn.rallenex.spokespersonmall.spokespersons.SpokespersonListActivity_;
import cn.rallenex.testsupport.TestApp;

/** The star-merchant list with location, tabs, search, pages, spokesperson and a merchant's products. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SMerchantListTest.Place.class)
public class SMerchantListTest {

    /** The geocoder's answer (the device's map service). */
    @Implements(Geocoder.class)
    public static class Place {
        /**
         * Static so the shadow, which Robolectric creates, can read the value set by locate().
         */
        static String name;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, name);
            return Collections.singletonList(a);
        }
    }

    @Before
    public void setUp() {
        // Granted before each test so the screen may read location; the location itself is set
        // only by locate().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        TestApp.login("13800000001");
    }

    private static void locate(String place) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        // The coordinates only need to be present, because the shadowed geocoder ignores them.
        l.setLatitude(39.9087);
        l.setLongitude(116.3975);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        Place.name = place;
    }

    @SuppressWarnings("unchecked")
    private static List<MerchantInfo> merchants(SMerchantListActivity a, int n) {
        // Item count is n + 1 because of the extra item at position 0. getDatas holds only the
        // merchants, so its size is n.
        TestApp.waitFor(() -> a.rvSMerchants.getAdapter().getItemCount() == n + 1);
        // Returns the adapter's live list, which later loads change; callers copy it when they
        // need a snapshot.
        return ((BGARecyclerViewAdapter<MerchantInfo>) a.rvSMerchants.getAdapter()).getDatas();
    }

    @Test
    public void nearbyMerchantsSpokespersonAndProducts() throws InterruptedException {
        locate("北京市东城区东长安街");
        ActivityController<SMerchantListActivity_> c = Robolectric.buildActivity(SMerchantListActivity_.class,
                SMerchantListActivity_.intent(RuntimeEnvironment.getApplication()).mallId(2).get()).setup();
        // Taken right after setup to time the search below against the screen's debounce.
        long opened = System.currentTimeMillis();
        SMerchantListActivity a = c.get();
        // Copied because the adapter's list grows when more pages load.
        List<MerchantInfo> page1 = new ArrayList<>(merchants(a, 10));
        // The geocoded name is shown with the suffix 附近 added.
        TestApp.waitFor(() -> a.tvAddress.getText().toString().equals("北京市东城区东长安街附近"));
        assertEquals("醉仙楼", page1.get(0).MerchantName);
        // Distance arrives preformatted, and row 1, the first merchant, shows it unchanged.
        assertEquals("1.1km", page1.get(0).Distance);
        assertEquals("1.1km", text(row(a.rvSMerchants, 1), R.id.tv_merchant_distance));

        a.bgarlSMerchants.beginLoadingMore();
        // Loading more adds 2 merchants, reaching 12 distinct ones, and keeps the first 10 in
        // their original order.
        List<MerchantInfo> all = merchants(a, 12);
        assertEquals(12, all.stream().map(m -> m.MerchantId).distinct().count());
        assertEquals(page1, all.subList(0, 10));

        // The second category tab replaces the list with its 4 merchants.
        a.tablClasses.getTabAt(1).select();
        merchants(a, 4);
        // The screen skips the search box's first debounced event (its empty start text), so the
        // search is typed only once that event has passed the 500 ms debounce.
        Thread.sleep(Math.max(0, opened + 600 - System.currentTimeMillis()));
        a.etSearch.setText("星");
        // The one-character search narrows the list to a single merchant.
        assertEquals("星光酒吧", merchants(a, 1).get(0).MerchantName);

        // Before any spokesperson is chosen, the header shows the add-spokesperson prompt.
        assertEquals(a.getString(R.string.s_merchant_list_add_spokesman), text(a.headerView, R.id.spokesman));
        // Tapping a merchant without a spokesperson opens a dialog first instead of the products.
        row(a.rvSMerchants, 1).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.add_spokes_alert_msg), d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        Intent list = started(SpokespersonListActivity_.class);
        // The mallId given to the merchant list is passed on to the spokesperson list.
        assertEquals(2, list.getIntExtra("mallId", 0));

        SpokespersonListActivity_ s = Robolectric.buildActivity(SpokespersonListActivity_.class, list).setup().get();
        RecyclerView rv = (RecyclerView) s.findViewById(R.id.data);
        TestApp.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        row(rv, 0).performClick();
        // Choosing a spokesperson starts the merchant list again. Delivering that intent through
        // newIntent updates the existing screen, whose header then shows the chosen name.
        c.newIntent(started(SMerchantListActivity_.class));
        TestApp.waitFor(() -> text(a.headerView, R.id.spokesman).equals("王五"));

        // With a spokesperson chosen, the same tap opens the merchant's products, carrying
        // merchant 101 and spokesperson 21.
        row(a.rvSMerchants, 1).performClick();
        Intent products = started(SMProductListActivity_.class);
        assertEquals(101, products.getIntExtra("merchantId", 0));
        assertEquals(21, products.getIntExtra("spokespersonId", 0));
        SMProductListActivity_ p = Robolectric.buildActivity(SMProductListActivity_.class, products).setup().get();
        RecyclerView prv = (RecyclerView) p.findViewById(R.id.data);
        TestApp.waitFor(() -> prv.getAdapter().getItemCount() == 2);
        // The add-to-cart button inside the row shows a success toast, while a click on the row
        // itself opens the detail.
        row(prv, 0).findViewById(R.id.btn_add_cart).performClick();
        TestApp.waitFor(() -> p.getString(R.string.add_product_to_cart_success).equals(ShadowToast.getTextOfLatestToast()));
        row(prv, 0).performClick();
        Intent detail = started(ProductDetailInfoActivity_.class);
        // The detail screen is told it comes from the spokesperson mall.
        assertTrue(detail.getBooleanExtra("isSMall", false));
        assertEquals(13, detail.getIntExtra("productId", 0));
    }

    @Test
    public void addressRulesAndPageDeduplication() {
        SMerchantListActivity a = Robolectric.buildActivity(SMerchantListActivity_.class,
                SMerchantListActivity_.intent(RuntimeEnvironment.getApplication()).mallId(2).get()).setup().get();
        // This test sets no last known location, so the header shows the location-failed text.
        TestApp.waitFor(() -> a.tvAddress.getText().toString().equals(a.getString(R.string.s_merchant_list_location_failed)));

        // A geocoded name that already ends with the suffix is shown as is, not suffixed again.
        locate("天安门附近");
        // The refresh icon reads the location and geocodes it again.
        a.headerView.findViewById(R.id.iv_address_refresh).performClick();
        TestApp.waitFor(() -> a.tvAddress.getText().toString().equals("天安门附近"));

        List<MerchantInfo> shown = merchants(a, 10);
        MerchantInfo again = new MerchantInfo();
        again.MerchantId = shown.get(0).MerchantId;
        MerchantInfo fresh = new MerchantInfo();
        fresh.MerchantId = 999;
        // Adding a page whose first merchant is already listed keeps only the new one. The live
        // list grows from 10 to 11, and 999 is the only id above 200.
        a.addMerchantList(Arrays.asList(again, fresh));
        assertEquals(11, shown.size());
        assertEquals(Collections.singletonList(999),
                shown.stream().filter(m -> m.MerchantId > 200).map(m -> m.MerchantId).collect(Collectors.toList()));
    }
}
