/*
 * Runs the steps of applying for VIP, as a chain of server calls and dialogs. checkVipStatus asks
 * the server for the user's application status and branches on it. A status of 0 leads to a
 * profile-completeness check. An incomplete profile leads to the profile screen, and a complete
 * one leads to a confirm dialog and then a referrer-phone prompt. Submitting the phone sends the
 * application and shows a success or error message. Each request sends the device id, user id and
 * token, and its result is handled on the main thread because the handlers start activities and
 * show dialogs.
 */
package cn.rallenex.home;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;

import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.mynew.profile.MyProfileActivity_;
import cn.rallenex.net.NetServices;
import cn.rallenex.net.model.account.IsCompletePersonalInfo;
import cn.rallenex.net.model.account.VipStatus;
import cn.rallenex.network.v2.NetSubscriber;
import cn.rallenex.rmt.MainApplication;
import cn.rallenex.rmt.R;
import cn.rallenex.spokespersonmall.smerchant.SMerchantListActivity_;
import cn.rallenex.util.AppShow;
import cn.rallenex.vip.VipExamineActivity_;

import com.afollestad.materialdialogs.AlertDialogWrapper;

import rx.android.schedulers.AndroidSchedulers;

public class VipCheckHelper {

    /**
     * Used to start every activity and build every dialog in the chain, so it must be able to host
     * dialogs, such as an Activity.
     */
    Context context;

    public VipCheckHelper(Context context) {
        this.context = context;
    }


    public void checkVipStatus() {
        NetServices.getVipReqestStatus(MainApplication.getUniqueDeviceId(), MySharedPrefs.getUserId(), MySharedPrefs.getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber<VipStatus>() {
                    @Override
                    public void onNext(VipStatus vipStatus) {
                        // Statuses 1 and 3 open the examine screen with that status, and 2 opens
                        // mall 3; any other value does nothing.
                        switch (vipStatus.Status) {
                            case 0:
                                checkProfile();
                                break;
                            case 1:
                            case 3:
                                VipExamineActivity_
                                        .intent(context)
                                        .applyStatus(vipStatus.Status)
                                        .start();
                                break;
                            case 2:
                                SMerchantListActivity_
                                        .intent(context)
                                        .mallId(3)
                                        .start();
                                break;

                        }
                    }
                });
    }

    private void checkProfile() {
        NetServices.isCompletePersonalInfo(MainApplication.getUniqueDeviceId(), MySharedPrefs.getUserId(), MySharedPrefs.getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber<IsCompletePersonalInfo>() {
                    @Override
                    public void onNext(IsCompletePersonalInfo isCompletePersonalInfo) {
                        // Only a complete profile leads to the application prompt; otherwise the
                        // user is offered the profile screen.
                        if (!isCompletePersonalInfo.IsCompletePersonalInfo) {
                            showCompleteProfileDialog();
                        } else {
                            showApplyAlert();
                        }
                    }
                });
    }


    private void showCompleteProfileDialog() {
        new AlertDialogWrapper.Builder(context)
                .setTitle(R.string.title_attention)
                .setMessage(R.string.vip_msg_complete_profile)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyProfileActivity_.intent(context).start();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Confirming leads to the referrer-phone prompt; cancelling ends the flow.
     */
    private void showApplyAlert() {
        new AlertDialogWrapper.Builder(context)
                .setTitle(R.string.title_attention)
                .setMessage(R.string.vip_msg_apply)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showApplyVip();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }


    private void showApplyVip() {
        String referrer = context.getString(R.string.vip_referrer);
        // The title is the referrer label followed by its description, styled as one piece of
        // text.
        SpannableString title = new SpannableString(referrer + context.getString(R.string.vip_referrer_desc));
        // 设置颜色
        title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_hint)), referrer.length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置字体大小
        title.setSpan(new AbsoluteSizeSpan(14, true), referrer.length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        View content = View.inflate(context, R.layout.my_new_profile_pop_edit, null);
        final EditText editText = (EditText) content.findViewById(R.id.edit);
        editText.setSingleLine();
        // Allows numeric input only, since the field holds the referrer's phone number.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint(R.string.vip_input_referrer_phone);

        new AlertDialogWrapper.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String phone = editText.getText().toString();
                        // An empty phone is rejected with a toast before any request is sent.
                        if (TextUtils.isEmpty(phone)) {
                            AppShow.toastShow(R.string.vip_referrer_phone_empty);
                        } else {
                            requestApplyVip(phone);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }


    private void requestApplyVip(String referrerPhone) {
        NetServices.submitVipReqest(MainApplication.getUniqueDeviceId(), MySharedPrefs.getUserId(), MySharedPrefs.getToken(), referrerPhone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber<String>() {
                    // Shows the server's error message in place of the default error handling.
                    @Override
                    public void onError(String code, String msg) {
                        AppShow.toastShow(msg);
                    }

                    @Override
                    public void onNext(String result) {
                        // The success dialog's confirm button only closes it; nothing is
                        // refreshed.
                        new AlertDialogWrapper.Builder(context)
                                .setTitle(R.string.vip_congratulations)
                                .setMessage(R.string.vip_apply_success)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                });
    }
}
