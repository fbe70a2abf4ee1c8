/*
 * Drives the VIP flow against the test backend: tapping the home VIP entry opens MaterialDialogs
 * in sequence, and each step waits for the next dialog or started screen. The first test covers
 * the incomplete-profile prompt, referrer checks and a pending application; the second feeds
 * VipCheckHelper seeded users whose status leads either to mall 3's merchant list or to the
 * examine screen. Outcomes depend on the data the backend seeds for each phone number.
 */
package cn.rallenex.vip;

import static cn.rallenex.testsupport.TestApp.started;
import static cn.rallenex.testsupport.TestApp.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.rallenex.home.VipCheckHelper;
import cn.rallenex.mynew.profile.MyProfileActivity_;
import cn.rallenex.rmt.MainActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.spokespersonmall.smerchant.SMerchantListActivity_;
import cn.rallenex.testsupport.TestApp;

/** The VIP application from the home entry; the status switch. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * Waits until a dialog other than before is the latest and is showing, so a dialog that was
     * already open is never returned.
     */
    private static MaterialDialog next(Dialog before) {
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static MaterialDialog confirm(MaterialDialog d) {
        d.getActionButton(DialogAction.POSITIVE).performClick();
        return d;
    }

    /** Taps the VIP entry, confirms the apply question and types the referrer phone into the next dialog. */
    private static MaterialDialog apply(MainActivity a, String phone) {
        a.findViewById(R.id.ll_vip).performClick();
        // The latest dialog before the tap is the baseline, so a dialog left from an earlier step
        // is not mistaken for the new one.
        MaterialDialog ask = next(ShadowDialog.getLatestDialog());
        assertEquals(a.getString(R.string.vip_msg_apply), ask.getContentView().getText().toString());
        // confirm returns the same dialog, which then serves as the baseline for waiting on the
        // referrer dialog.
        MaterialDialog referrer = next(confirm(ask));
        ((EditText) referrer.getCustomView().findViewById(R.id.edit)).setText(phone);
        return confirm(referrer);
    }

    @Test
    public void profileCheckThenApplicationUnderReview() {
        TestApp.login("13800000002");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.ll_vip).performClick();
        MaterialDialog d = next(ShadowDialog.getLatestDialog());
        assertEquals(a.getString(R.string.vip_msg_complete_profile), d.getContentView().getText().toString());
        confirm(d);
        started(MyProfileActivity_.class);

        // Switches users on the same activity: the stored login info is replaced, so the next tap
        // checks the new user.
        TestApp.login("13800000001");
        apply(a, "");
        // The empty phone is rejected without a request, so one idle shows the toast; the unknown
        // phone needs a server round trip, hence waitFor.
        TestApp.idle();
        assertEquals(a.getString(R.string.vip_referrer_phone_empty), ShadowToast.getTextOfLatestToast());
        apply(a, "13900000000");
        TestApp.waitFor(() -> "推荐人手机号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The third apply returns the referrer dialog, the baseline for waiting on the success
        // dialog.
        MaterialDialog done = next(apply(a, "13800000002"));
        assertEquals(a.getString(R.string.vip_apply_success), done.getContentView().getText().toString());

        // Once the application is in, the entry opens the examine screen instead of a dialog.
        a.findViewById(R.id.ll_vip).performClick();
        Intent examine = started(VipExamineActivity_.class);
        // Robolectric only records the start, so the intent is replayed into a built activity to
        // check its text.
        VipExamineActivity_ e = Robolectric.buildActivity(VipExamineActivity_.class, examine).setup().get();
        assertEquals(a.getString(R.string.vip_examine_reviewing), text(e, R.id.contentTV));
    }

    @Test
    public void passedOpensStarMallThreeAndNotPassedTheExamineScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestApp.login("13800000022");
        new VipCheckHelper(host).checkVipStatus();
        // With a default of 0, a missing mallId fails the check rather than passing by chance.
        assertEquals(3, started(SMerchantListActivity_.class).getIntExtra("mallId", 0));

        TestApp.login("13800000023");
        new VipCheckHelper(host).checkVipStatus();
        Intent examine = started(VipExamineActivity_.class);
        assertEquals(3, examine.getIntExtra("applyStatus", 0));
        VipExamineActivity_ e = Robolectric.buildActivity(VipExamineActivity_.class, examine).setup().get();
        assertEquals(host.getString(R.string.vip_examine_not_passed), text(e, R.id.contentTV));
    }
}
