/*
 * Checks contact screens end to end against the test backend: the contacts tab, the mutual friends
 * screen, the customer service list and the chat screen. Each test logs in as a seeded account,
 * builds activities with Robolectric, taps rows found by nickname, and inspects started intents,
 * shown dialogs and backend state. One rule runs through them: chatting with some contacts first
 * shows the gold-coin consent dialog, and only confirming it records consent on the backend and
 * opens the chat.
 */
package cn.rallenex.friend;

import static cn.rallenex.testsupport.TestApp.next;
import static cn.rallenex.testsupport.TestApp.row;
import static cn.rallenex.testsupport.TestApp.started;
import static cn.rallenex.testsupport.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.rallenex.backend.ContactApi;
import cn.rallenex.bean.Contact;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.chatem.ChatActivity;
import cn.rallenex.friend.v2.MutualFriendActivity_;
import cn.rallenex.money.ObtainGoldActivity_;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.rmt.MainActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.service.ListServiceActivity;
import cn.rallenex.testsupport.TestApp;
import cn.rallenex.widget.AllowChatReduceGoldCoinsDialog;

/** Contacts tab, mutual friends, customer service and chat; the gold-coin consent rule. */
@RunWith(RobolectricTestRunner.class)
public class ContactsChatTest {

    /**
     * Used to read string resources for the expected texts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The nicknames shown in the n rows. */
    private static List<String> rows(RecyclerView rv, int n) {
        // Waits for exactly n items, then reads each row's nickname; the screens use two row
        // layouts, so the id is chosen by which one the row has.
        TestApp.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            View row = row(rv, i);
            names.add(text(row, row.findViewById(R.id.tv_nick_name) != null ? R.id.tv_nick_name : R.id.nicknameTV));
        }
        return names;
    }

    private static void tap(RecyclerView rv, List<String> names, String name) {
        // Running the main looper afterwards lets the dialog or activity started by the click
        // appear before it is checked.
        row(rv, names.indexOf(name)).performClick();
        TestApp.idle();
    }

    private static void assertChat(Intent i, String nickName, int userId) {
        assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(nickName, i.getStringExtra("nickName"));
        // A missing userId extra reads as 0 and fails the check.
        assertEquals(userId, i.getIntExtra("userId", 0));
    }

    private static AllowChatReduceGoldCoinsDialog consentDialog() {
        // Waiting for a showing dialog of this type, rather than taking the latest dialog at once,
        // avoids matching an earlier dialog.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AllowChatReduceGoldCoinsDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AllowChatReduceGoldCoinsDialog) ShadowDialog.getLatestDialog();
    }

    private static Contact contact(int level, String nickName) {
        GeneralListRsp<Contact> answer = TestApp.await(cb -> HttpClientUtils.getContacts(level, "", cb));
        // get throws when no contact at that level has the nickname.
        return answer.getData().stream().filter(c -> c.getNickName().equals(nickName)).findFirst().get();
    }

    @Test
    public void contactsTabOpensChatOrMutualFriendsBySpokespersonAndLevel() {
        TestApp.login("13800000001");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains any start made during setup, so later checks see only starts caused by taps.
        shadowOf(a).getNextStartedActivity();
        ((TabLayout) a.findViewById(R.id.mainTabs)).getTabAt(1).select();
        // Tab 1 holds the contacts list.
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.contactsRV);
        List<String> names = rows(rv, 4);
        assertEquals(Arrays.asList("李四", "王五", "赵六", "孙七"), names);
        View row = row(rv, 2);
        assertEquals("室内设计师", text(row, R.id.tv_job_info));
        // The level text is compared with the formatted resource rather than a literal.
        assertEquals(app.getString(R.string.contact_level, 2), text(row, R.id.tv_level));

        // The first row opens chat with user 2, and the fourth row opens the mutual friends screen
        // for user 23 instead.
        tap(rv, names, "李四");
        assertChat(next(), "李四", 2);
        tap(rv, names, "孙七");
        assertEquals(23, ((Contact) started(MutualFriendActivity_.class).getSerializableExtra("contact")).getUserId());

        // A spokesperson asks for consent first: get gold opens obtain gold, cancel opens nothing.
        tap(rv, names, "王五");
        AllowChatReduceGoldCoinsDialog d = consentDialog();
        // Nothing starts while the consent dialog waits for an answer.
        assertNull(shadowOf(a).getNextStartedActivity());
        d.findViewById(R.id.tv_allow_chat_get_gold).performClick();
        started(ObtainGoldActivity_.class);
        // Get gold both opens the gold screen and closes the dialog.
        assertFalse(d.isShowing());
        tap(rv, names, "王五");
        consentDialog().findViewById(R.id.btn_allow_chat_cancel).performClick();
        TestApp.idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Cancelling leaves user 1's consent flag false on the backend.
        assertFalse(TestApp.backend().user(1).AllowChatReduceGoldCoins);
    }

    @Test
    public void mutualFriendsListTheParentContactsAndOpenChatOrDeeperScreens() {
        TestApp.login("13800000001");
        // The contact is fetched at level 2 through the app's own client call.
        Contact zhao = contact(2, "赵六");
        MutualFriendActivity_ m = Robolectric.buildActivity(MutualFriendActivity_.class,
                MutualFriendActivity_.intent(app).contact(zhao).get()).setup().get();
        // The top bar shows the given contact, and the list shows its parent contacts.
        assertEquals("赵六", text(m.getWindow().getDecorView(), R.id.tvTopbarNickName));
        assertEquals("室内设计师", text(m.getWindow().getDecorView(), R.id.tvJobInfo));
        RecyclerView rv = (RecyclerView) m.findViewById(R.id.rvMutualFriend);
        List<String> names = rows(rv, 2);
        assertEquals(Arrays.asList("李四", "王五"), names);
        tap(rv, names, "李四");
        assertChat(next(), "李四", 2);
        // The spokesperson's chat opens once consent is recorded on the server.
        tap(rv, names, "王五");
        consentDialog().findViewById(R.id.btn_allow_chat_confirm).performClick();
        // Confirming records consent on the backend, then opens chat with user 21.
        assertChat(next(), "王五", 21);
        assertTrue(TestApp.backend().user(1).AllowChatReduceGoldCoins);

        MutualFriendActivity_ sun = Robolectric.buildActivity(MutualFriendActivity_.class,
                MutualFriendActivity_.intent(app).contact(contact(2, "孙七")).get()).setup().get();
        // A contact without job info shows the uninput text and one parent row.
        assertEquals(app.getString(R.string.uninput), text(sun.getWindow().getDecorView(), R.id.tvJobInfo));
        assertEquals(Collections.singletonList("李四"), rows((RecyclerView) sun.findViewById(R.id.rvMutualFriend), 1));

        Contact zhou = contact(3, "周八");
        // This level-3 contact's parent list "22" gives one row; tapping it opens a deeper mutual
        // friends screen for that row's contact, whose parents "2,21" match the users of the first
        // screen's two rows.
        assertEquals("22", zhou.getParentContacts());
        MutualFriendActivity_ deep = Robolectric.buildActivity(MutualFriendActivity_.class,
                MutualFriendActivity_.intent(app).contact(zhou).get()).setup().get();
        RecyclerView deepRv = (RecyclerView) deep.findViewById(R.id.rvMutualFriend);
        tap(deepRv, rows(deepRv, 1), "赵六");
        assertEquals("2,21", ((Contact) started(MutualFriendActivity_.class).getSerializableExtra("contact")).getParentContacts());
    }

    @Test
    public void serviceChatNeedsConsentOnceAndShowsSentMessages() {
        TestApp.login("13800000002");
        ListServiceActivity s = Robolectric.buildActivity(ListServiceActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) s.findViewById(R.id.data);
        List<String> names = rows(rv, 2);
        assertEquals(Arrays.asList("客服小美", "客服小王"), names);

        tap(rv, names, "客服小美");
        AllowChatReduceGoldCoinsDialog consent = consentDialog();
        consent.findViewById(R.id.btn_allow_chat_confirm).performClick();
        // The chat intent is kept so the chat screen can be built from it later.
        Intent chat = next();
        assertChat(chat, "客服小美", 25);
        assertTrue(TestApp.backend().user(2).AllowChatReduceGoldCoins);
        // The consent dialog is remembered; consent is stored per user, so the second service chat
        // must not show another dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        tap(rv, names, "客服小王");
        assertChat(next(), "客服小王", 26);
        // The same latest dialog object means no new dialog was created.
        assertTrue("no second consent dialog", shown == ShadowDialog.getLatestDialog());

        ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("客服小美", c.getSupportActionBar().getTitle());
        RecyclerView msgs = (RecyclerView) c.findViewById(R.id.chatRV);
        // The message list may already hold history, so the count is taken before sending.
        int before = msgs.getAdapter().getItemCount();
        ((EditText) c.findViewById(R.id.chatInputET)).setText("你好，在吗");
        c.findViewById(R.id.chatSendBtn).performClick();
        // The sent message appears as one new row at the old end, and the input is then cleared.
        TestApp.waitFor(() -> msgs.getAdapter().getItemCount() == before + 1);
        assertEquals("你好，在吗", text(row(msgs, before), R.id.chatMsgTV));
        assertEquals("", ((EditText) c.findViewById(R.id.chatInputET)).getText().toString());
    }

    @Test
    public void emptyServiceAnswerToastsAndPullToRefreshReloads() {
        TestApp.login("13800000002");
        ContactApi contacts = ContactApi.of(TestApp.backend());
        // An empty service list makes the screen show a toast and no rows.
        contacts.Service = new ArrayList<>();
        ListServiceActivity s = Robolectric.buildActivity(ListServiceActivity.class).setup().get();
        TestApp.waitFor(() -> app.getString(R.string.not_queryed_service_contact).equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView rv = (RecyclerView) s.findViewById(R.id.data);
        assertEquals(0, rv.getAdapter().getItemCount());

        // The backend list is changed to user 26 only, and a pull to refresh must then reload it.
        contacts.Service = Collections.singletonList(26);
        ((BGARefreshLayout) s.findViewById(R.id.refreshLayout)).beginRefreshing();
        assertEquals(Collections.singletonList("客服小王"), rows(rv, 1));
    }
}
