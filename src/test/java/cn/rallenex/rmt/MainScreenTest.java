/*
 * Starts MainActivity after logging in seeded users. It checks the drawer and double-back exit,
 * first-login nickname setup, background address and contact storage in local databases, and the
 * update offer. It also covers chat command broadcasts that feed contact requests and gold or
 * balance popups. start() logs in before building the activity, so each test picks its user by
 * phone number. cmd() wraps a type and a JSON payload in a CMD EMMessage, sends it as the chat
 * manager's command broadcast, and idles so receivers have run before the assertions.
 */
package cn.rallenex.rmt;

import static cn.rallenex.testsupport.TestApp.started;
import static cn.rallenex.testsupport.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.rallenex.backend.MainApi;
import cn.rallenex.barcode.BarcodeActivity;
import cn.rallenex.barcode.BusinessActivity_;
import cn.rallenex.db.DBManager;
import cn.rallenex.db.ormlite.AddressDBHelper;
import cn.rallenex.db.ormlite.dao.ProvinceVersionDao;
import cn.rallenex.db.ormlite.model.AreaDB;
import cn.rallenex.login.perfectuserinfo.PerfectUserInfoActivity_;
import cn.rallenex.money.MoneyCenterActivity;
import cn.rallenex.mynew.profile.MyProfileActivity_;
import cn.rallenex.service.ListServiceActivity;
import cn.rallenex.setting.SettingActivity;
import cn.rallenex.testsupport.TestApp;
import cn.rallenex.xzbar.ZbarActivity;

/** Main screen, background work, pushed chat-service messages. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> start(String phone) {
        TestApp.login(phone);
        // setup() runs create, start and resume. The controller is returned so a test can later
        // pause and resume the same activity.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the drawer, runs the choice, lets the drawer close; the screen then started, or null. */
    private static String pick(MainActivity a, Runnable choice) {
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so one idle is enough for the drawer state to settle.
        drawer.openDrawer(GravityCompat.START, false);
        TestApp.idle();
        choice.run();
        drawer.closeDrawer(GravityCompat.START, false);
        TestApp.idle();
        // The started intent is read only after the close and idle, so a screen started when the
        // drawer closes is caught too. Reading it consumes it, so each pick sees only what its own
        // choice started.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void drawerAndDoubleBackExit() {
        MainActivity a = start("13800000001").get();
        NavigationView nav = (NavigationView) a.findViewById(R.id.navigation_view);
        assertEquals("张三", text(nav.getHeaderView(0), R.id.nickNameTV));
        int[] items = {R.id.navigation_item_money, R.id.navigation_item_service, R.id.navigation_item_scan,
                R.id.navigation_item_barcode, R.id.navigation_item_business, R.id.navigation_item_setting};
        Class<?>[] screens = {MoneyCenterActivity.class, ListServiceActivity.class, ZbarActivity.class,
                BarcodeActivity.class, BusinessActivity_.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            int item = items[i];
            assertEquals(screens[i].getName(), pick(a, () -> nav.getMenu().performIdentifierAction(item, 0)));
        }
        assertEquals(MyProfileActivity_.class.getName(),
                pick(a, () -> nav.getHeaderView(0).findViewById(R.id.profile_image).performClick()));
        // An empty choice shows that closing the drawer alone starts nothing.
        assertNull("closing without a choice opens nothing", pick(a, () -> { }));

        // The first back press shows no dialog. The second, pressed right after, shows the exit
        // dialog.
        a.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        a.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void userWithoutNicknameSetsItFirst() {
        // The third seeded account has no nickname, so the main screen starts the nickname setup
        // screen.
        ActivityController<MainActivity> main = start("13800000003");
        PerfectUserInfoActivity_ p = Robolectric.buildActivity(PerfectUserInfoActivity_.class,
                started(PerfectUserInfoActivity_.class)).setup().get();
        // Submitting with an empty nickname shows a toast and leaves the screen open.
        p.findViewById(R.id.perfectSubmitBtn).performClick();
        TestApp.idle();
        assertEquals(app.getString(R.string.perfect_nickname_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.nickNameET)).setText("王五");
        p.findViewById(R.id.perfectSubmitBtn).performClick();
        TestApp.waitFor(p::isFinishing);
        assertEquals("王五", TestApp.backend().user(3).NickName);
        // Pausing and resuming the main screen is what brings the new nickname into the drawer
        // header.
        main.pause().resume();
        NavigationView nav = (NavigationView) main.get().findViewById(R.id.navigation_view);
        assertEquals("王五", text(nav.getHeaderView(0), R.id.nickNameTV));
    }

    /**
     * Wraps the checked exception from countOf so the helper can be called inside waitFor lambdas.
     */
    private long count(Dao<?, Integer> dao) {
        try {
            return dao.countOf();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens rmt.db read-only on every call and closes it, so no connection is held between polls.
     * It returns 0 while the file or the contact table does not exist yet, so a wait keeps
     * polling. A null where counts all rows.
     */
    private long contactRows(String where) {
        if (!app.getDatabasePath("rmt.db").exists()) {
            return 0;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("rmt.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "contact", where);
        } catch (SQLiteException notCreatedYet) {
            return 0;
        } finally {
            db.close();
        }
    }

    @Test
    public void startStoresAddressTreeOnlyForANewVersionAndLevelOneContacts() throws Exception {
        // Cleared so that addrBaseInfo being set again shows the address info was reloaded.
        MainApplication.addrBaseInfo = null;
        start("13800000001");
        Dao<AreaDB, Integer> areas = AddressDBHelper.get(app).dao(AreaDB.class);
        // The first start writes 5 area rows and 2 contact rows. addrBaseInfo then holds 2
        // entries, and the stored version is "1".
        TestApp.waitFor(() -> count(areas) == 5 && contactRows(null) == 2);
        assertEquals(2, MainApplication.addrBaseInfo.size());
        assertEquals("1", ProvinceVersionDao.getInstance(app).getVersion());
        // Only Level 1 contacts are written, so no row has any other level.
        assertEquals(0, contactRows("Level <> 1"));

        // Emptying the area table lets the second start show whether anything is rewritten.
        areas.deleteBuilder().delete();
        MainApplication.addrBaseInfo = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.waitFor(() -> MainApplication.addrBaseInfo != null);
        // The fixed sleep gives a background write time to happen. That way the zero count below
        // means the same version skipped the write, not that the write had not run yet.
        Thread.sleep(500);
        assertEquals("same version: nothing written", 0, count(areas));

        // Raising the server version to "2" makes the next start rewrite the 5 areas and store the
        // new version.
        MainApi.of(TestApp.backend()).addressBaseInfo.addProperty("Version", "2");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.waitFor(() -> count(areas) == 5 && "2".equals(ProvinceVersionDao.getInstance(app).getVersion()));
    }

    @Test
    public void newerServerVersionOffersTheUpdateAndDownloadsIt() {
        // A server version that MainActivity treats as newer leads it to offer an update naming
        // that version.
        MainApi.of(TestApp.backend()).appVersion = "1.0.1";
        MainActivity a = start("13800000001").get();
        MaterialDialog[] shown = new MaterialDialog[1];
        TestApp.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                Context c = d.getContext();
                // Unwraps context wrappers until it reaches this activity, so only dialogs owned
                // by this MainActivity are taken and other shown dialogs are ignored.
                while (c instanceof ContextWrapper && c != a) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                // Keeps the last matching MaterialDialog, or the earlier pick when this dialog
                // does not match.
                shown[0] = c == a && d instanceof MaterialDialog ? (MaterialDialog) d : shown[0];
            }
            return shown[0] != null;
        });
        MaterialDialog update = shown[0];
        assertTrue(update.getContentView().getText().toString().contains("1.0.1"));
        update.getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting the update finishes the main screen and starts an intent carrying the Android
        // package-archive MIME type.
        TestApp.waitFor(a::isFinishing);
        assertEquals("application/vnd.android.package-archive", shadowOf(a).getNextStartedActivity().getType());
    }

    private void cmd(String msgType, String msg) {
        EMMessage m = EMMessage.createSendMessage(EMMessage.Type.CMD);
        m.addBody(new CmdMessageBody("rmt"));
        m.setAttribute("MsgType", msgType);
        m.setAttribute("msg", msg);
        app.sendBroadcast(new Intent(EMChatManager.getInstance().getCmdMessageBroadcastAction()).putExtra("message", m));
        TestApp.idle();
    }

    /**
     * Builds a RequestContact payload whose Message is the type followed by the id: "Accept" and
     * "m1" give "Acceptm1".
     */
    private void contactMsg(String type, String msgId, String nickName) {
        cmd("RequestContact", "{\"Type\":\"" + type + "\",\"MessageId\":\"" + msgId + "\",\"NickName\":\""
                + nickName + "\",\"ImageUrl\":\"\",\"Message\":\"" + type + msgId + "\"}");
    }

    @Test
    public void contactRequestKeepsTheFirstPerNicknameAndAcceptUpdatesById() {
        start("13800000001");
        contactMsg("Request", "m1", "李四");
        // A second request with the same nickname but a new id is dropped: the nickname keeps m1,
        // and m2 gets no row.
        contactMsg("Request", "m2", "李四");
        DBManager dbm = new DBManager();
        assertEquals("m1", dbm.getMsgContactBean("李四").getMsgId());
        // Message type 1 marks a request; 2 marks an accepted one.
        assertEquals(1, dbm.getMsgContactBean("李四").getMsgType());
        assertNull(dbm.getMsgBeanByMsgId("m2"));
        contactMsg("Accept", "m1", "李四");
        // An accept for an id with no earlier request still creates a row, here m3 with type 2.
        contactMsg("Accept", "m3", "王五");
        assertEquals(2, dbm.getMsgBeanByMsgId("m1").getMsgType());
        // The accept updates the existing m1 row, so its last info becomes that accept's message.
        assertEquals("Acceptm1", dbm.getMsgContactBean("李四").getLastInfo());
        assertEquals(2, dbm.getMsgBeanByMsgId("m3").getMsgType());
        // Closes the DBManager this test opened.
        dbm.close();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void goldMessagesShowOneAtATime() {
        start("13800000001");
        cmd("GoldCoinsNotification", "获得10金币");
        // Two gold notifications queue up, and only the first is shown until its popup is clicked.
        cmd("GoldCoinsNotification", "获得20金币");
        PopupWindow gold = latestPopup();
        assertEquals("获得10金币", text(gold.getContentView(), R.id.tv_msg));
        gold.getContentView().performClick();
        TestApp.idle();
        // The same popup stays open and switches to the queued message, then closes on its own, as
        // the wait below shows.
        assertTrue(gold.isShowing());
        assertEquals("获得20金币", text(gold.getContentView(), R.id.tv_msg));
        TestApp.waitFor(() -> !gold.isShowing());

        cmd("GoldCoins", "订单金币到账");
        cmd("AccountBalance", "退款到账");
        // GoldCoins and AccountBalance use another popup with a title and content. The second
        // message waits for the first to be clicked, then shows in a new PopupWindow.
        PopupWindow coins = latestPopup();
        assertEquals(app.getString(R.string.msg_popup_coins_title), text(coins.getContentView(), R.id.tv_msg_title));
        assertEquals("订单金币到账", text(coins.getContentView(), R.id.tv_msg_content));
        coins.getContentView().performClick();
        TestApp.idle();
        PopupWindow balance = latestPopup();
        assertNotSame(coins, balance);
        assertEquals("退款到账", text(balance.getContentView(), R.id.tv_msg_content));
        balance.getContentView().performClick();
    }
}
