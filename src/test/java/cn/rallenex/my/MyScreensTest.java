/*
 * Drives three account screens through Robolectric after logging in a seeded phone number. The
 * assets screen uses a tab layout to switch one RecyclerView between three statement lists. The
 * album screen adds an image chosen through the multi-image selector, then deletes it after a long
 * click and a confirmation. The rebate-card screen is checked only for its action-bar title. Row
 * text is read through MyTicketsTest.texts, and the backend's MyApi image list confirms what the
 * server side holds.
 */
package cn.rallenex.my;

import static cn.rallenex.mytickets.MyTicketsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import cn.rallenex.backend.MyApi;
import cn.rallenex.myassets.MyAssetsActivity_;
import cn.rallenex.rmt.R;
import cn.rallenex.testsupport.TestApp;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Assets (three statement lists), album (show, add, delete), rebate cards. */
@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {

    @Test
    public void assetsShowTheThreeStatementLists() {
        TestApp.login("13800000001");
        MyAssetsActivity_ a = Robolectric.buildActivity(MyAssetsActivity_.class).setup().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recyclerView);
        // The first tab is shown by default, and waiting on the child count keeps the assertion
        // from running before the load binds its single row.
        TestApp.waitFor(() -> rv.getChildCount() == 1);
        assertEquals("注册赠送金币|2016-03-01 09:00|+200|", texts(rv));

        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabLayout);
        // Tab index 1 is the second list. Only the first of its three rows is checked, by prefix,
        // so later rows can change without failing the test.
        tabs.getTabAt(1).select();
        TestApp.waitFor(() -> rv.getChildCount() == 3);
        assertTrue(texts(rv), texts(rv).startsWith("购物消费|2016-03-10 14:00|-200.00|"));

        tabs.getTabAt(2).select();
        TestApp.waitFor(() -> rv.getChildCount() == 1);
        assertEquals("提现到中国工商银行(1234)|2016-03-05 16:45|-300.00|", texts(rv));
    }

    @Test
    public void albumAddsAndDeletesImages() throws Exception {
        TestApp.login("13800000001");
        MyApi api = MyApi.of(TestApp.backend());
        MyAlbumActivity a = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_album);

        File image = File.createTempFile("album", ".jpg");
        // Three bytes are written so the file exists and is not empty when the screen reads it for
        // upload.
        Files.write(image.toPath(), new byte[]{7, 8, 9});
        assertTrue(shadowOf(a).clickMenuItem(R.id.actionAddImage));
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // Delivers the result the selector would return: a string list under "select_result"
        // holding the temp file's path.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(image.getPath()))));
        // Both conditions are needed: the row proves the screen shows the upload, and api.images
        // proves the backend received it.
        TestApp.waitFor(() -> rv.getChildCount() == 1 && api.images.size() == 1);

        // A second screen instance reloads from the backend, so finding the image here shows it
        // was stored rather than only held by the first screen.
        MyAlbumActivity again = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        RecyclerView rv2 = (RecyclerView) again.findViewById(R.id.rv_album);
        TestApp.waitFor(() -> rv2.getChildCount() == 1);
        // The long click opens a confirmation MaterialDialog, and only its positive button deletes
        // the image.
        rv2.getChildAt(0).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deletion must empty both the adapter and the backend's image list.
        TestApp.waitFor(() -> rv2.getAdapter().getItemCount() == 0 && api.images.isEmpty());
    }

    @Test
    public void rebateCardsOpens() {
        RebateCardActivity a = Robolectric.buildActivity(RebateCardActivity.class).setup().get();
        assertEquals("返利卡", a.getSupportActionBar().getTitle());
    }
}
