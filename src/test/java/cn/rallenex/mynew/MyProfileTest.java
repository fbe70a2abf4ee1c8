/*
 * Exercises the profile screen's editable rows against the backend user record. Each kind of edit
 * is covered: text dialog, separate edit screen, single-choice list, date picker, image picker and
 * multi-choice list. Every edit must reach the User object and show in the row. open() logs in,
 * keeps that account's User in the user field, and waits for the nickname row, so every test
 * starts with loaded data. The helpers read a LabelTextRow's text, and they detect a row's dialog
 * by comparing the latest shown dialog before and after the click.
 */
package cn.rallenex.mynew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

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

import cn.rallenex.backend.User;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.mynew.profile.MyProfileActivity_;
import cn.rallenex.mynew.profile.MyProfileEditActivity_;
import cn.rallenex.rmt.R;
import cn.rallenex.testsupport.TestApp;
import cn.rallenex.widget.LabelTextRow;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The profile screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    /**
     * Backend user record for the logged-in account. Tests read its fields after each edit to see
     * what was saved.
     */
    private User user;

    private MyProfileActivity_ open() {
        user = TestApp.backend().user(TestApp.login("13800000001"));
        MyProfileActivity_ a = Robolectric.buildActivity(MyProfileActivity_.class).setup().get();
        // The nickname row matching the record shows that the asynchronous profile load has
        // finished.
        TestApp.waitFor(() -> row(a, R.id.tr_nickName).equals(user.NickName));
        return a;
    }

    private static String row(Activity a, int id) {
        return ((LabelTextRow) a.findViewById(id)).getText().toString();
    }

    private static MaterialDialog dialogAfterClick(Activity a, int id) {
        // Kept so the wait below can tell a newly opened dialog from one left over by an earlier
        // click.
        Object before = ShadowDialog.getLatestDialog();
        a.findViewById(id).performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void editInDialog(Activity a, int id, String value) {
        MaterialDialog d = dialogAfterClick(a, id);
        ((EditText) d.findViewById(R.id.edit)).setText(value);
        // The positive button triggers the save. Callers then wait on the matching user field to
        // see the value arrive.
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void loadsEditsTextFieldsAndKeepsThemAfterReopening() throws Exception {
        MyProfileActivity_ a = open();
        assertEquals("13800000001", row(a, R.id.tr_account));
        assertEquals("北京市朝阳区建国路1号", row(a, R.id.tr_companyAdd));
        assertEquals("1985-06-15", row(a, R.id.tr_birthday));

        editInDialog(a, R.id.tr_companyName, "新星科技");
        TestApp.waitFor(() -> user.CompanyName.equals("新星科技"));

        // The profession row opens no dialog; it starts a separate edit activity for a result.
        a.findViewById(R.id.tr_profession).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MyProfileEditActivity_.class.getName(), started.getComponent().getClassName());
        MyProfileEditActivity_ edit = Robolectric.buildActivity(MyProfileEditActivity_.class, started).setup().get();
        ((EditText) edit.findViewById(R.id.edit)).setText("葡萄酒进口");
        edit.findViewById(R.id.commit).performClick();
        // Robolectric does not pass results between activities, so the edit screen's result intent
        // is handed to the profile screen directly.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        TestApp.waitFor(() -> user.ProfessionDescription.equals("葡萄酒进口"));

        // A fresh instance reloads from the backend, which shows that both edits persisted.
        MyProfileActivity_ again = Robolectric.buildActivity(MyProfileActivity_.class).setup().get();
        TestApp.waitFor(() -> row(again, R.id.tr_profession).equals("葡萄酒进口"));
        assertEquals("新星科技", row(again, R.id.tr_companyName));
    }

    @Test
    public void sexBirthdayAndAvatarAreSaved() throws Exception {
        MyProfileActivity_ a = open();
        MaterialDialog sex = dialogAfterClick(a, R.id.tr_sex);
        // The seeded gender corresponds to index 0, so the dialog opens with it preselected.
        assertEquals(0, sex.getSelectedIndex());
        // Clicking list item 1 is enough to save: no positive button is pressed before the record
        // changes.
        sex.getListView().performItemClick(sex.getListView().getAdapter().getView(1, null, sex.getListView()), 1, 1);
        TestApp.waitFor(() -> user.Gender.equals("女"));

        a.findViewById(R.id.tr_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 2 is saved and shown as 03.
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> user.Birthday.equals("1990-03-05"));
        assertEquals("1990-03-05", row(a, R.id.tr_birthday));

        // Kept so the wait can tell the uploaded avatar URL from the seeded one.
        String seeded = user.ImageUrl;
        File image = File.createTempFile("avatar", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        a.findViewById(R.id.layout_profileIcon).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(image.getPath()))));
        // The new URL must differ from the seeded one and equal the head-image path in
        // MySharedPrefs, so both the backend and the local prefs are checked.
        TestApp.waitFor(() -> !user.ImageUrl.equals(seeded) && user.ImageUrl.equals(MySharedPrefs.getHeadImgPath()));
    }

    @Test
    public void multiChoiceSavesJoinedValuesAndPreselectsThem() {
        MyProfileActivity_ a = open();
        MaterialDialog hobbies = dialogAfterClick(a, R.id.tr_hobby);
        assertEquals(0, hobbies.getSelectedIndices().length);
        // Indices 1 and 3 are stored as values "2" and "4", so each value is its index plus one,
        // as the next assertions trace.
        hobbies.setSelectedIndices(new Integer[]{1, 3});
        hobbies.getActionButton(DialogAction.POSITIVE).performClick();
        TestApp.waitFor(() -> user.PersonalHobbies.size() == 2);
        assertEquals("2", user.PersonalHobbies.get(0).Value);
        assertEquals("4", user.PersonalHobbies.get(1).Value);
        // The row joins the chosen labels with a comma and a space.
        assertEquals("摄影, 阅读", row(a, R.id.tr_hobby));

        // Reopening the dialog preselects the saved choices, converting the stored values back to
        // indices 1 and 3.
        assertArrayEquals(new Integer[]{1, 3}, dialogAfterClick(a, R.id.tr_hobby).getSelectedIndices());
    }

    @Test
    public void aRefusedNickNameSaveRestoresTheRow() {
        MyProfileActivity_ a = open();
        MaterialDialog d = dialogAfterClick(a, R.id.tr_nickName);
        ((EditText) d.findViewById(R.id.edit)).setText("");
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // The empty nickname shows in the row at once. The screen then restores the previous
        // nickname, and the backend record keeps it.
        assertEquals("", row(a, R.id.tr_nickName));
        TestApp.waitFor(() -> row(a, R.id.tr_nickName).equals("张三"));
        assertTrue(user.NickName.equals("张三"));
    }
}
