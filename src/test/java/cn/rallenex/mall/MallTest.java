/*
 * Covers the mall screens against the TestApp backend: the product list with paging, search and
 * category filters, the product page with its property choices and its detail page, and the cart's
 * grouping, selection, quantities, deletion and settlement. It also checks that list and cart rows
 * show only their own pictures when reused. Results are checked both on screen and in the
 * backend's cart rows for user 1, read through cart(), so a change made in the UI must also reach
 * the server. Most steps poll for a value because each action's server answer arrives later.
 */
package cn.rallenex.mall;

import static cn.rallenex.testsupport.TestApp.row;
import static cn.rallenex.testsupport.TestApp.started;
import static cn.rallenex.testsupport.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.rallenex.backend.CartApi;
import cn.rallenex.bean.Cart;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.Product;
import cn.rallenex.bean.SelectCart;
import cn.rallenex.mall.productdetail.ProductDetailInfoActivity_;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.rmt.R;
import cn.rallenex.service.ListServiceActivity;
import cn.rallenex.testsupport.TestApp;

/** Product list, product page and detail page, cart. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    private static List<Map<String, Object>> cart() {
        // Reads the backend cart rows of user id 1, the account 13800000001 that these tests log
        // in as; the tests index them in the same order as the cart screen's rows.
        return CartApi.of(TestApp.backend()).rows(1);
    }

    @Test
    public void productListFiltersPagesAndOpensAProduct() {
        TestApp.login("13800000001");
        ListProductActivity a = Robolectric.buildActivity(ListProductActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.data);
        ListProductAdapter adapter = (ListProductAdapter) rv.getAdapter();
        BGARefreshLayout refresh = (BGARefreshLayout) a.findViewById(R.id.refreshLayout);
        // The first page holds 10 products.
        TestApp.waitFor(() -> adapter.getItemCount() == 10);
        // Page 2 holds the last 2; a list that is no multiple of 10 asks for nothing more.
        refresh.beginLoadingMore();
        TestApp.waitFor(() -> adapter.getItemCount() == 12);
        // The 12 items are 10 plus 2; the next load-more shows the server's no-more text, leaves
        // the count at 12 and ends the loading state.
        assertTrue(ShadowToast.showedToast(a.getString(R.string.already_load_all)));
        ShadowToast.reset();
        refresh.beginLoadingMore();
        TestApp.idle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isLoadingMore());
        assertEquals(12, adapter.getItemCount());

        EditText searchET = (EditText) a.findViewById(R.id.searchET);
        // Typing a keyword requeries the list, leaving 2 matching products.
        searchET.setText("干");
        TestApp.waitFor(() -> adapter.getItemCount() == 2);
        a.findViewById(R.id.menuTV).performClick();
        View panel = a.findViewById(R.id.categoryLL);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView categories = (RecyclerView) a.findViewById(R.id.categoryRV);
        TestApp.waitFor(() -> categories.getAdapter() != null);
        // Row 1 of the category list is the food category; picking it hides the panel.
        View food = row(categories, 1);
        assertEquals("食品", text(food, R.id.valueTV));
        food.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The category keeps the keyword; typing drops the category.
        TestApp.waitFor(() -> adapter.getItemCount() == 1 && adapter.getItem(0).getProductName().equals("手工牛肉干"));
        searchET.setText("干红");
        TestApp.waitFor(() -> adapter.getItemCount() == 1 && adapter.getItem(0).getProductName().equals("智利干红葡萄酒"));
        // Cancelling the search clears the filters and brings back the first page of 10.
        a.findViewById(R.id.cancelSearchTV).performClick();
        TestApp.waitFor(() -> adapter.getItemCount() == 10);

        row(rv, 0).performClick();
        // The tapped row's product is passed serialized in the intent, with its single property.
        Product product = (Product) started(DetailProductActivity.class).getSerializableExtra("product");
        assertEquals(adapter.getItem(0).getProductId(), product.getProductId());
        assertEquals(1, product.getProperties().size());
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionCart, 0));
        started(ListCartActivity.class);
    }

    @Test
    public void productPageAddsTheCheckedValuesAndTheDetailPageCountsUp() {
        TestApp.login("13800000001");
        // Product 11 is fetched directly and passed as the extra, the same way the list would pass
        // it.
        GeneralRsp<Product> cup = TestApp.await(cb -> HttpClientUtils.getProductDetail(11, cb));
        DetailProductActivity p = Robolectric.buildActivity(DetailProductActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailProductActivity.class)
                        .putExtra("product", cup.getData())).setup().get();
        View page = p.getWindow().getDecorView();
        assertEquals("保温杯", text(page, R.id.productNameTV));
        assertEquals("￥89.00", text(page, R.id.productPriceTV));
        LinearLayout properties = (LinearLayout) p.findViewById(R.id.propertiesLL);
        assertEquals(2, properties.getChildCount());
        assertEquals("颜色", text(properties.getChildAt(0), R.id.tv_property_name));
        ((RadioGroup) properties.getChildAt(0).findViewById(R.id.rg_properties)).getChildAt(1).performClick();
        p.findViewById(R.id.tvAdd2Cart).performClick();
        TestApp.waitFor(() -> p.getString(R.string.add_product_to_cart_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[{Name=颜色, Value=白色}, {Name=容量, Value=350ml}]", cart().get(0).get("Properties").toString());

        p.findViewById(R.id.detailTV).performClick();
        Intent next = shadowOf(p).getNextStartedActivity();
        // The detail page is built from the intent that detailTV started.
        ProductDetailInfoActivity_ d = Robolectric.buildActivity(ProductDetailInfoActivity_.class, next).setup().get();
        TextView qty = (TextView) d.findViewById(R.id.tvCartTotalQty);
        WebView web = (WebView) d.findViewById(R.id.webView);
        // The test waits for both the cart count of 1 and the loaded HTML, since they come from
        // separate answers.
        TestApp.waitFor(() -> "1".equals(qty.getText().toString()) && shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("width:100%;color:#333\">316不锈钢内胆") && html.contains("/Mall/ProductDetail.css"));
        d.findViewById(R.id.tvAdd2Cart).performClick();
        TestApp.waitFor(() -> "2".equals(qty.getText().toString()));
        // A second add with the same values raises Qty on the existing row instead of adding a new
        // row.
        assertEquals("the same values add to the same row", 2, cart().get(0).get("Qty"));
        d.findViewById(R.id.tvService).performClick();
        started(ListServiceActivity.class);
        d.findViewById(R.id.llCart).performClick();
        started(ListCartActivity.class);
    }

    @Test
    public void cartGroupsSelectsCountsDeletesAndSettles() {
        TestApp.login("13800000001");
        // Adds products 13, 1, 11 and 5 once each with no properties, giving four rows totalling
        // 773.00, all of them selected.
        for (int id : new int[]{13, 1, 11, 5}) {
            TestApp.<GeneralRsp>await(cb -> HttpClientUtils.addProductToCart(id, null, cb));
        }
        ListCartActivity c = Robolectric.buildActivity(ListCartActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) c.findViewById(R.id.data);
        ListCartAdapter adapter = (ListCartAdapter) rv.getAdapter();
        TextView amount = (TextView) c.findViewById(R.id.amountTV);
        TextView settle = (TextView) c.findViewById(R.id.settlementTV);
        CheckBox all = (CheckBox) c.findViewById(R.id.bottombarCB);
        TestApp.waitFor(() -> adapter.getItemCount() == 4);
        assertEquals("合计总额：￥773.00", amount.getText().toString());
        assertEquals("去结算(4)", settle.getText().toString());
        assertTrue(all.isChecked());
        // Rows: mall 1 / merchant 1 (cup, nuts), mall 1 / merchant 2 (wine), mall 2 / merchant 101 (whisky).
        int[] headers = {R.id.MallNameLL, R.id.merchantLL, R.id.MallAndMerchantView};
        // shown[i][h] gives whether row i shows header h: a new mall shows the mall and merchant
        // headers, a new merchant under the same mall shows the merchant header and the divider
        // view, and the same merchant shows none.
        boolean[][] shown = {{true, true, false}, {false, false, false}, {false, true, true}, {true, true, false}};
        for (int i = 0; i < 4; i++) {
            for (int h = 0; h < 3; h++) {
                assertEquals("row " + i + " header " + h, shown[i][h], row(rv, i).findViewById(headers[h]).getVisibility() == View.VISIBLE);
            }
        }
        // Property lines are joined by a newline; a row with no properties shows an empty string.
        assertEquals("颜色：黑色\n容量：350ml", text(row(rv, 0), R.id.productSpecificationTV));
        assertEquals("", text(row(rv, 3), R.id.productSpecificationTV));
        row(rv, 2).findViewById(R.id.merchantNameTV).performClick();
        // The merchant name opens that merchant's product list, which is built from the started
        // intent and holds 4 products.
        ListProductActivity merchant = TestApp.start(ListProductActivity.class, started(ListProductActivity.class));
        assertEquals("优选酒行", text(merchant, R.id.tv_merchant_name));
        TestApp.waitFor(() -> ((RecyclerView) merchant.findViewById(R.id.data)).getAdapter().getItemCount() == 4);

        // Unchecking row 3 drops the count to 3 and the total to 385.00, so that row is worth
        // 388.00; the select-all box unchecks and the backend marks the row unselected.
        row(rv, 3).findViewById(R.id.checkbox).performClick();
        TestApp.waitFor(() -> "去结算(3)".equals(settle.getText().toString()));
        assertEquals("合计总额：￥385.00", amount.getText().toString());
        assertFalse(all.isChecked());
        assertEquals(false, cart().get(3).get("Selected"));
        // The merchant box on row 0 toggles both rows of merchant 1, so only row 2 stays selected
        // and the count becomes 1.
        row(rv, 0).findViewById(R.id.merchantCB).performClick();
        TestApp.waitFor(() -> "去结算(1)".equals(settle.getText().toString()));
        assertEquals(false, cart().get(1).get("Selected"));
        all.performClick();
        TestApp.waitFor(() -> "去结算(4)".equals(settle.getText().toString()));
        assertEquals(true, cart().get(3).get("Selected"));

        // Raising row 0 to quantity 2 makes the count 5 and the total 862.00, which is 773.00 plus
        // one more cup at 89.00.
        row(rv, 0).findViewById(R.id.numAdd).performClick();
        TestApp.waitFor(() -> "去结算(5)".equals(settle.getText().toString()));
        assertEquals("合计总额：￥862.00", amount.getText().toString());
        assertEquals(2, cart().get(0).get("Qty"));
        // Row 1 is at quantity 1, and pressing minus leaves it there.
        row(rv, 1).findViewById(R.id.numMinus).performClick();
        TestApp.idle();
        assertEquals("not below 1", 1, cart().get(1).get("Qty"));
        // The quantity is set to 100 on the server and the list refreshed; any count above 99
        // shows as 99+.
        TestApp.<GeneralRsp>await(cb -> HttpClientUtils.editCartItemNum(1, adapter.getItem(0).getCartItemId(), 100, cb));
        ((BGARefreshLayout) c.findViewById(R.id.refreshLayout)).beginRefreshing();
        TestApp.waitFor(() -> "去结算(99+)".equals(settle.getText().toString()));

        // Delete the selected wine and whisky after confirming.
        row(rv, 0).findViewById(R.id.merchantCB).performClick();
        // With merchant 1 unselected only the wine and the whisky remain selected, which the count
        // of 2 confirms.
        TestApp.waitFor(() -> "去结算(2)".equals(settle.getText().toString()));
        shadowOf(c).clickMenuItem(R.id.actionDelete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the delete, the two remaining rows are unselected, so the settle button is
        // disabled; clicking it anyway yields the server's please-select message.
        TestApp.waitFor(() -> adapter.getItemCount() == 2);
        assertEquals(2, cart().size());
        assertFalse(settle.isEnabled());
        settle.performClick();
        TestApp.waitFor(() -> "请选择要结算的商品".equals(ShadowToast.getTextOfLatestToast()));

        row(rv, 1).findViewById(R.id.checkbox).performClick();
        TestApp.waitFor(() -> "去结算(1)".equals(settle.getText().toString()));
        settle.performClick();
        // Only the selected nuts row goes to settlement, grouped under its mall and merchant.
        SelectCart selected = (SelectCart) started(SettlementActivity.class).getSerializableExtra("selectCart");
        assertEquals(1, selected.getCartItems().size());
        assertEquals("坚果礼盒", selected.getCartItems().get(0).getProductName());
        assertEquals("芯购自营", selected.getMalls().get(0).getMerchants().get(0).getMerchantName());
    }

    @Test
    public void aReboundRowShowsOnlyItsOwnPicture() {
        // Images are served by the backend; an empty ImageUrl means the item has no picture.
        String url = TestApp.backend().url() + "/Common/Image?Name=";
        // A bare Activity hosts the RecyclerView; the adapters are bound by hand, with no layout
        // pass of the list.
        RecyclerView rv = new RecyclerView(Robolectric.buildActivity(Activity.class).setup().get());
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        ListProductAdapter products = new ListProductAdapter(rv);
        // Items are built from JSON with only ImageUrl; cart items are also given an empty
        // Properties list.
        products.setDatas(java.util.Arrays.asList(new Gson().fromJson("[{ImageUrl:'" + url + "p1'},{ImageUrl:''}]", Product[].class)));
        rebind(products, rv, R.id.iv_product_img);
        ListCartAdapter carts = new ListCartAdapter(rv);
        carts.setDatas(java.util.Arrays.asList(new Gson().fromJson("[{ImageUrl:'" + url + "p2',Properties:[]},{ImageUrl:'',Properties:[]}]", Cart[].class)));
        rebind(carts, rv, R.id.imgIV);
    }

    /** Binds one row to item 0 (a picture) and then to item 1 (none), before and after item 0's picture is loaded. */
    private static void rebind(BGARecyclerViewAdapter<?> adapter, RecyclerView rv, int imageId) {
        // Both adapters are asked for view type 0.
        BGARecyclerViewHolder holder = adapter.onCreateViewHolder(rv, 0);
        // Measuring and laying out at 480 by 400 gives the image view a size, which Glide waits
        // for before it loads into a view.
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        holder.itemView.layout(0, 0, 480, 400);
        ImageView image = (ImageView) holder.itemView.findViewById(imageId);
        // Any drawable that is not a GlideDrawable, null included, counts as no picture.
        java.util.function.BooleanSupplier noPicture = () -> !(image.getDrawable() instanceof GlideDrawable);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // Two seconds of idling lets a late load for item 0 arrive; it must not land in the row
        // that is now bound to item 1.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            TestApp.idle();
        }
        assertTrue("item 0's late picture stays out of item 1's row", noPicture.getAsBoolean());
        // Binding item 0 again must show its picture, and binding item 1 afterwards must clear it.
        adapter.onBindViewHolder(holder, 0);
        TestApp.waitFor(() -> !noPicture.getAsBoolean());
        adapter.onBindViewHolder(holder, 1);
        TestApp.idle();
        assertTrue("item 1 has no picture", noPicture.getAsBoolean());
    }
}
