/*
 * Backs the profile screen. It loads the account record, fetches option lists for a section, and
 * sends single-field edits to the server. A row's view id drives every edit: getFieldName maps it
 * to the server field name, and after the server accepts, one of the two updateAccountInfo
 * overloads writes the new value into the cached accountInfo so it stays in step without a reload.
 * accountInfo is only set by requestProfileInfo, so the update callbacks and getAccountOptionsById
 * depend on that call having succeeded first. Results reach the screen through IMyProfileView.
 */
package cn.rallenex.mynew.profile;

import android.text.TextUtils;

import cn.rallenex.bean.AccountInfoData;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.net.NetServices;
import cn.rallenex.net.model.SectionNameOptions;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.network.v2.NetSubscriber;
import cn.rallenex.rmt.MainApplication;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class MyProfilePresent {
    private IMyProfileView view;
    /**
     * Cached account record. It stays null until requestProfileInfo gets a response whose status
     * is not "failed". Later edits change it in place rather than fetching it again.
     */
    private AccountInfoData accountInfo;

    public MyProfilePresent(IMyProfileView view) {
        this.view = view;
    }

    public AccountInfoData getAccountInfo() {
        return accountInfo;
    }

    public void requestProfileInfo() {

        HttpClientUtils.getAccountInfo(new HttpFinishedCallBack<GeneralRsp<AccountInfoData>>() {

            @Override
            public void finished(GeneralRsp<AccountInfoData> result) {
                // The loading dialog is hidden before the status check, so it is dismissed on
                // failure as well as on success.
                view.hideLoadingDialog();
                // A status of "failed" shows the server's error message and leaves accountInfo
                // unchanged; any other status is taken as success and bound to the view.
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                    return;
                }
                accountInfo = result.getData();
                view.bindProfile(accountInfo);
            }
        });


    }

    /**
     * targetId is passed back untouched to showOptions so the view knows which row the options
     * belong to, while sectionCode selects which option list the server returns.
     */
    public void requestProfileOptions(final int targetId,
                               int sectionCode) {
        NetServices.getSectionNameOptions(MainApplication.getUniqueDeviceId(),
                sectionCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber<List<SectionNameOptions>>() {
                    // Errors are swallowed here, so the view gets no call and no picker appears.
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onNext(List<SectionNameOptions> options) {
                        // A null or empty list also produces no call, so the view is only asked to
                        // show options when there is something to choose.
                        if (options != null && !options.isEmpty())
                            view.showOptions(targetId, options);
                    }
                });
    }

    /**
     * Sends a text or single-value edit. An id that getFieldName does not map returns early, with
     * no request and no callback. The view hears only about failures; on success the cached record
     * is patched, but bindProfile is not called again.
     */
    public void updateProfile(final int relateViewId, final String value) {
        String fieldName = getFieldName(relateViewId);
        if (TextUtils.isEmpty(fieldName))
            return;
        NetServices.updateUserInfo(MainApplication.getUniqueDeviceId(),
                MySharedPrefs.getUserId(), MySharedPrefs.getToken(),
                fieldName, value)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber<String>() {
                    @Override
                    public void onError() {
                        view.updateFieldFailed(relateViewId);
                    }

                    @Override
                    public void onNext(String s) {
                        // The cache is patched only after the server accepts, so a failed update
                        // leaves accountInfo as it was.
                        updateAccountInfo(relateViewId, value);
                    }
                });
    }

    /**
     * Multi-choice overload: the Value fields of the selected options are joined with commas. For
     * example, options with values 3 and 7 give "3,7", and an empty list sends an empty string.
     */
    public void updateProfile(final int relateViewId,
                              final List<SectionNameOptions> values) {
        String fieldName = getFieldName(relateViewId);
        if (TextUtils.isEmpty(fieldName))
            return;
        StringBuffer joinedValues = new StringBuffer();
        for (int i = 0; i < values.size(); i++) {
            joinedValues.append(values.get(i).Value);
            // The comma is skipped after the last item, so the joined string has no trailing
            // separator.
            if (i != values.size() - 1)
                joinedValues.append(",");
        }
        NetServices.updateUserInfo(MainApplication.getUniqueDeviceId(),
                MySharedPrefs.getUserId(), MySharedPrefs.getToken(),
                fieldName, joinedValues.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber<String>() {
                    @Override
                    public void onError() {
                        view.updateFieldFailed(relateViewId);
                    }

                    @Override
                    public void onNext(String s) {
                        // The whole options list is cached, not the joined string, so
                        // getAccountOptionsById can hand back the current selection later.
                        updateAccountInfo(relateViewId, values);
                    }
                });
    }

    /**
     * Maps a row view id to the server's field name. An unknown id gives null, which both
     * updateProfile overloads treat as nothing to send.
     */
    private String getFieldName(int id) {
        String fieldName = null;
        switch (id) {
            case R.id.tr_companyName:
                fieldName = "Name";
                break;
            case R.id.tr_companyAdd:
                fieldName = "Address";
                break;
            case R.id.tr_realName:
                fieldName = "RealName";
                break;
            case R.id.tr_nickName:
                fieldName = "NickName";
                break;
            case R.id.tr_sex:
                fieldName = "Gender";
                break;
            case R.id.tr_birthday:
                fieldName = "Birthday";
                break;
            case R.id.tr_industry:
                fieldName = "ProfessionId";
                break;
            case R.id.tr_profession:
                fieldName = "ProfessionDescription";
                break;
            case R.id.tr_hobby:
                fieldName = "PersonalHobbies";
                break;
            case R.id.tr_wine:
                fieldName = "WineType";
                break;
            case R.id.tr_tea:
                fieldName = "TeaType";
                break;
            case R.id.tr_cuisines:
                fieldName = "CuisineType";
                break;
            case R.id.tr_leisure:
                fieldName = "FreeTimeActivity";
                break;
            case R.id.tr_ktv:
                fieldName = "KTVMerchant";
                break;
            case R.id.tr_spa:
                fieldName = "SpaName";
                break;
            case R.id.tr_cigarette:
                fieldName = "BrandOfCigarette";
                break;
            case R.id.tr_bar:
                fieldName = "WineBarName";
                break;
            case R.id.tr_dining:
                fieldName = "CateringRecommend";
                break;
            case R.id.tr_others:
                fieldName = "OtherRecommend";
                break;
        }
        return fieldName;
    }

    /**
     * Handles only the text-valued rows. Hobby, wine, tea and cuisine ids fall through with no
     * change, because the list overload stores those rows.
     */
    private void updateAccountInfo(int id, String value) {
        switch (id) {
            case R.id.tr_companyName:
                accountInfo.setCompanyName(value);
                break;
            case R.id.tr_companyAdd:
                accountInfo.setCompanyAddress(value);
                break;
            case R.id.tr_realName:
                accountInfo.setRealName(value);
                break;
            case R.id.tr_nickName:
                accountInfo.setNickName(value);
                break;
            case R.id.tr_sex:
                accountInfo.setGender(value);
                break;
            case R.id.tr_birthday:
                accountInfo.setBirthday(value);
                break;
            case R.id.tr_industry:
                // This row is sent to the server as ProfessionId but is stored locally through
                // setProfession.
                accountInfo.setProfession(value);
                break;
            case R.id.tr_profession:
                accountInfo.setProfessionDescription(value);
                break;
            case R.id.tr_leisure:
                accountInfo.setFreeTimeActivity(value);
                break;
            case R.id.tr_ktv:
                accountInfo.setKTVMerchant(value);
                break;
            case R.id.tr_spa:
                accountInfo.setSpaName(value);
                break;
            case R.id.tr_cigarette:
                accountInfo.setBrandOfCigarette(value);
                break;
            case R.id.tr_bar:
                accountInfo.setWineBarName(value);
                break;
            case R.id.tr_dining:
                accountInfo.setCateringRecommend(value);
                break;
            case R.id.tr_others:
                accountInfo.setOtherRecommend(value);
                break;
        }
    }

    /**
     * Stores the selections for the four multi-choice rows; any other id leaves accountInfo
     * unchanged.
     */
    private void updateAccountInfo(int id, List<SectionNameOptions> options) {
        switch (id) {
            case R.id.tr_hobby:
                accountInfo.setPersonalHobbies(options);
                break;
            case R.id.tr_wine:
                accountInfo.setWineTypes(options);
                break;
            case R.id.tr_tea:
                accountInfo.setTeaTypes(options);
                break;
            case R.id.tr_cuisines:
                accountInfo.setCuisineTypes(options);
                break;
        }
    }

    /**
     * Returns the cached selection for a multi-choice row, or null for any other id.
     */
    public List<SectionNameOptions> getAccountOptionsById(int id) {
        List<SectionNameOptions> optionsList = null;
        switch (id) {
            case R.id.tr_hobby:
                optionsList = accountInfo.getPersonalHobbies();
                break;
            case R.id.tr_wine:
                optionsList = accountInfo.getWineTypes();
                break;
            case R.id.tr_tea:
                optionsList = accountInfo.getTeaTypes();
                break;
            case R.id.tr_cuisines:
                optionsList = accountInfo.getCuisineTypes();
                break;
        }
        return optionsList;
    }
}
