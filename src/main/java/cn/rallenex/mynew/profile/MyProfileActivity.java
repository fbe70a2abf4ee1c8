/*
 * Profile screen that shows the account's fields as labelled rows and lets the user edit them. On
 * view setup it wires click handling and asks the presenter to load the profile, and bindProfile
 * then fills the rows. A row click picks an editor by row id: an inline text dialog, a single- or
 * multi-choice list, a date picker, or MyProfileEditActivity for longer text. The avatar row opens
 * an image picker, and the picked image is uploaded directly. Edits are written into the row at
 * once and sent through the presenter's updateProfile. The presenter's account info gates every
 * click and supplies current values for preselection.
 */
package cn.rallenex.mynew.profile;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cn.rallenex.bean.AccountInfoData;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.ImageData;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.net.model.SectionNameOptions;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.AppShow;
import cn.rallenex.widget.LabelTextRow;
import cn.rallenex.widget.ProfileDateDialog;
import cn.rallenex.widget.ProfileListDialog;
import cn.rallenex.widget.filter.NickNameFilter;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的-填写资料页
 */
@EActivity(R.layout.my_new_profile)
public class MyProfileActivity extends BaseActivity implements IMyProfileView,
		View.OnClickListener {

	@ViewById(R.id.content_container)
	protected ViewGroup contentView;

	@ViewById(R.id.sdv_profileIcon)
	protected SimpleDraweeView userIcon;

	/**
	 * Presenter built with this activity as its view when the field is initialised. It holds the
	 * loaded account info that onClick, showSexOptions, getBirthday and updateFieldFailed read, so
	 * those depend on the profile request having finished.
	 */
	private MyProfilePresent present = new MyProfilePresent(this);

	@AfterViews
	protected void afterViews() {
        // Adds right padding of the px10 dimension to the account row's value view only. That row
        // has no case in onClick, so clicking it does nothing.
        contentView.findViewById(R.id.tr_account).findViewById(R.id.row_value).setPadding(
                0,
                0,
                getResources().getDimensionPixelOffset(R.dimen.px10),
                0
        );
		// Only direct children that are LabelTextRow get this activity as click listener, which is
		// what lets onClick cast every other clicked view to LabelTextRow.
		for (int i = 0; i < contentView.getChildCount(); i++) {
			final View child = contentView.getChildAt(i);
			if (child instanceof LabelTextRow) {
				child.setOnClickListener(this);
			}
		}
        findViewById(R.id.layout_profileIcon).setOnClickListener(this);

		setToolBarWithBack(getString(R.string.profile_title));
		// The loading dialog is shown before the profile request is started.
		showLoadingDialog();
		present.requestProfileInfo();
	}

	/**
	 * Fills each row through the varargs bindTextRowValue, so every field is a single value set as
	 * it is. The avatar is reloaded only when an image URL is present. The profession row shows
	 * the description field and the industry row shows the profession field.
	 */
	@Override
	public void bindProfile(AccountInfoData info) {
		if (!TextUtils.isEmpty(info.getImageUrl())) {
			userIcon.setImageURI(Uri.parse(info.getImageUrl()));
		}
		bindTextRowValue(R.id.tr_account, info.getPhoneNumber());
		bindTextRowValue(R.id.tr_companyName, info.getCompanyName());
		bindTextRowValue(R.id.tr_companyAdd, info.getCompanyAddress());
		bindTextRowValue(R.id.tr_appId, info.getRmtId());
		bindTextRowValue(R.id.tr_realName, info.getRealName());
		bindTextRowValue(R.id.tr_nickName, info.getNickName());
		bindTextRowValue(R.id.tr_sex, info.getGender());
		bindTextRowValue(R.id.tr_birthday, info.getBirthday());

		bindTextRowValue(R.id.tr_profession, info.getProfessionDescription());
		bindTextRowValue(R.id.tr_industry, info.getProfession());

		bindTextRowValue(R.id.tr_hobby, info.getPersonalHobbies());
		bindTextRowValue(R.id.tr_wine, info.getWineTypes());
		bindTextRowValue(R.id.tr_tea, info.getTeaTypes());
		bindTextRowValue(R.id.tr_cuisines, info.getCuisineTypes());
		bindTextRowValue(R.id.tr_leisure, info.getFreeTimeActivity());
		bindTextRowValue(R.id.tr_ktv, info.getKTVMerchant());
		bindTextRowValue(R.id.tr_spa, info.getSpaName());
		bindTextRowValue(R.id.tr_cigarette, info.getBrandOfCigarette());
		bindTextRowValue(R.id.tr_bar, info.getWineBarName());
		bindTextRowValue(R.id.tr_dining, info.getCateringRecommend());
		bindTextRowValue(R.id.tr_others, info.getOtherRecommend());
	}

	@Override
	public void showLoadingDialog() {
		AppShow.showProgress(this, R.string.loading);
	}

	@Override
	public void hideLoadingDialog() {
		AppShow.hideProgress(this);
	}

	@Override
	public void updateFieldFailed(int targetId) {
		// Rows edited before the update was sent are reverted by rebinding every row from the
		// presenter's account data. If no data is loaded, the rows stay as they are.
		AccountInfoData info = present.getAccountInfo();
		if (info != null) {
			bindProfile(info);
		}
	}

	@Override
	public void showOptions(final int targetId,
			final List<SectionNameOptions> options) {

		// Saved selections for this row come from the presenter. initIndex gets one slot per saved
		// selection, holding that selection's position in options, matched by Value. Example:
		// options [A, B, C] with saved [C, A] give initIndex {2, 0}. With no saved values
		// initIndex stays null and nothing is preselected.
		List<SectionNameOptions> optionValues = present
				.getAccountOptionsById(targetId);
		// 默认选中索引
		int[] initIndex = null;
		if (optionValues != null && !optionValues.isEmpty()) {
			initIndex = new int[optionValues.size()];
		}
		ArrayList<String> data = new ArrayList<>();
		for (int i = 0; i < options.size(); i++) {
			SectionNameOptions option = options.get(i);
			data.add(option.Name);
			if (initIndex != null) {
				for (int j = 0; j < optionValues.size(); j++) {
					SectionNameOptions savedOption = optionValues.get(j);
					if (option.Value.equals(savedOption.Value)) {
						initIndex[j] = i;
						break;
					}
				}
			}
		}
		ProfileListDialog<String> d = ProfileListDialog.showDialog(getSupportFragmentManager(), true, data, initIndex);
		// The multi-choice dialog returns positions in options. Each picked option's Name goes
		// into the row, joined with ", ", and the option objects go to the presenter. Example:
		// result {0, 2} over [A, B, C] shows "A, C" and sends A and C.
		d.setResultListener(result -> {
            AppLog.d("onResult " + Arrays.toString(result));
            String[] names = new String[result.length];
            List<SectionNameOptions> values = new ArrayList<>();
            for (int i = 0; i < result.length; i++) {
                SectionNameOptions option = options.get(result[i]);
                names[i] = option.Name;
                values.add(option);
            }
            bindTextRowValue(targetId, names);
            present.updateProfile(targetId, values);
        });
	}

	/**
	 * Single-choice list built from the sexes string array. A stored gender equal to the first
	 * entry preselects 0, any other non-empty value preselects 1, and an empty one preselects
	 * nothing. An empty result leaves the row and the profile unchanged.
	 */
	private void showSexOptions(final int targetId) {
		final ArrayList<String> sexes = new ArrayList<>(
				Arrays.asList(getResources().getStringArray(R.array.sexes)));
		// 默认选中索引
		int[] initIndex = null;
		String sexValue = present.getAccountInfo().getGender();
		if (!TextUtils.isEmpty(sexValue)) {
			if (sexValue.equals(sexes.get(0))) {
				initIndex = new int[] { 0 };
			} else {
				initIndex = new int[] { 1 };
			}
		}
		ProfileListDialog<String> d = ProfileListDialog.showDialog(getSupportFragmentManager(), false, sexes, initIndex);
		d.setResultListener(result -> {
            if (result.length > 0) {
                String sex = sexes.get(result[0]);
                bindTextRowValue(targetId, sex);
                present.updateProfile(targetId, sex);
            }
        });
	}

	/**
	 * Inline editor for short text fields, prefilled with the row's current text and with the
	 * cursor at its end. On confirm the raw text, which may be empty, is sent to the presenter and
	 * shown in the row; cancel changes nothing.
	 */
	private void showEditDialog(final int viewId, String fieldName, int editHint, CharSequence textValue) {
		View content = View.inflate(this, R.layout.my_new_profile_pop_edit, null);
		final EditText editText = (EditText) content.findViewById(R.id.edit);
		editText.setHint(editHint);
		editText.setText(textValue);
		editText.setSelection(editText.length());
		setInputFilter(viewId, editText);

		Dialog editDialog = new AlertDialogWrapper.Builder(this)
				.setTitle(fieldName)
				.setView(content)
				.setPositiveButton(R.string.confirm, (dialog, which) -> {
                    String value = editText.getText().toString();
                    present.updateProfile(viewId, value);
                    bindTextRowValue(viewId, value);
                })
				.setNegativeButton(R.string.cancel, null).create();

		// 避免软键盘不弹出
		editDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		editDialog.show();
	}

	/**
	 * 设置文本输入过滤器
	 */
	private void setInputFilter(int viewId, EditText editText) {
		// Only the nickname editor gets a filter. setFilters replaces the EditText's filters, and
		// other editors keep the layout's defaults.
		switch (viewId) {
		case R.id.tr_nickName:
			editText.setFilters(new InputFilter[] { new NickNameFilter() });
			break;
		}
	}

	/**
	 * One value is set as it is; several are joined with ", ", so {"A", "B"} shows "A, B"; zero
	 * values set empty text. rowId must name a LabelTextRow inside contentView.
	 */
	private void bindTextRowValue(int rowId, String... value) {
		LabelTextRow row = (LabelTextRow) contentView.findViewById(rowId);
		if (value.length == 1) {
			row.setText(value[0]);
		} else {
			StringBuffer values = new StringBuffer();
			for (int i = 0; i < value.length; i++) {
				values.append(value[i]);
				if (i != value.length - 1) {
					values.append(", ");
				}
			}
			row.setText(values);
		}
	}

	private void bindTextRowValue(int rowId, List<SectionNameOptions> options) {
		if (options != null) {
			LabelTextRow row = (LabelTextRow) contentView.findViewById(rowId);
			StringBuffer values = new StringBuffer();
			for (int i = 0; i < options.size(); i++) {
				values.append(options.get(i).Name);
				if (i != options.size() - 1) {
					values.append(", ");
				}
			}
			row.setText(values);
		}
	}

	/**
	 * Request code that marks the image picker result in onActivityResult. MyProfileEditActivity
	 * is started with request code 0, so its results fall to the other branch.
	 */
	private static final int REQUEST_IMAGE = 16;
	/**
	 * Pattern used both to parse the stored birthday and to write picked dates.
	 */
	private static final String BIRTHDAY_PATTERN = "yyyy-MM-dd";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branch is chosen by request code alone. Only the first selected path is uploaded,
		// and the progress dialog stays up until the callback.
		if (requestCode == REQUEST_IMAGE && data != null) {
			List<String> imagePaths = data
					.getStringArrayListExtra("select_result");
			// 处理选择结果
			// 取第一张上传
			String imagePath = imagePaths.get(0);
			if (!TextUtils.isEmpty(imagePath)) {
				AppShow.showProgress(MyProfileActivity.this, R.string.loading);
				HttpClientUtils.updateAvatar(imagePath,
						new HttpFinishedCallBack<GeneralRsp<ImageData>>() {
							@Override
							public void finished(GeneralRsp<ImageData> result) {
								// A status of "failed" toasts the server message and keeps the old
								// icon. Otherwise the new URL is stored in shared prefs and the
								// icon is reloaded from that stored path.
								AppShow.hideAllProgress();
								if (result.getStatus().equals("failed")) {
									AppShow.toastShow(result.getErrorMessage());
								} else {
									MySharedPrefs.setHeadImgPath(result
											.getData().getImageUrl());

									userIcon.setImageURI(Uri
											.parse(MySharedPrefs
													.getHeadImgPath()));
								}
							}
						});
			}
		} else if (resultCode == RESULT_OK && data != null) {
			// Any other OK result with data is treated as a MyProfileEditActivity result, whose
			// targetId and result extras name the row and its new text.
			int targetId = data.getIntExtra("targetId", 0);
			String value = data.getStringExtra("result");
			bindTextRowValue(targetId, value);
			present.updateProfile(targetId, value);
		}
	}

	/**
	 * Opens the image selector with the camera shown and at most one pick. The extra keys are the
	 * ones the selector library reads.
	 */
	private void iconClick() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示拍摄图片
		intent.putExtra("show_camera", true);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", 1);
		// 选择模式
		intent.putExtra("select_count_mode", 1);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until the presenter holds account info, since the editors read
		// current values from it.
		if (present.getAccountInfo() != null) {
            if (v.getId() == R.id.layout_profileIcon) {
                iconClick();
            } else {
                // The cast holds because afterViews registers this listener only on LabelTextRow
                // children and on the icon layout.
                LabelTextRow row = (LabelTextRow) v;
                int viewId = v.getId();
                // Short text uses the inline dialog and longer text uses MyProfileEditActivity.
                // Gender and birthday have their own pickers, and choice rows pass a fixed per-row
                // code to the presenter. Rows without a case, such as app id, do nothing.
                switch (viewId) {
                    case R.id.tr_companyName:
                        showEditDialog(viewId, row.getLabel(), R.string.profile_company_name_hint, row.getText());
                        break;
                    case R.id.tr_companyAdd:
                        showEditDialog(viewId, row.getLabel(), R.string.profile_company_address_hint, row.getText());
                        break;
                    case R.id.tr_realName:
                        showEditDialog(viewId, row.getLabel(), R.string.profile_real_name_hint, row.getText());
                        break;
                    case R.id.tr_nickName:
                        showEditDialog(viewId, row.getLabel(), R.string.profile_nick_hint, row.getText());
                        break;
                    case R.id.tr_sex:
                        showSexOptions(viewId);
                        break;
                    case R.id.tr_birthday:
                        // The picker opens on the stored birthday or its fallback. The picked date
                        // is formatted before it is shown and sent.
                        ProfileDateDialog.showDialog(this, getBirthday(), (year, month, day) -> {
                            AppLog.d("生日选择: " + year + " " + month + " " + day);
                            String birthdayValue = formatBirthday(year, month, day);
                            bindTextRowValue(viewId, birthdayValue);
                            present.updateProfile(viewId, birthdayValue);
                        });
                        break;
                    case R.id.tr_industry:
                        // This only starts the presenter's options request for the row; no dialog
                        // opens here.
                        present.requestProfileOptions(viewId, 1);
                        break;
                    case R.id.tr_profession:
                        jumpEditActivity(viewId, row.getLabel(), R.string.profile_profession_hint, row.getText());
                        break;
                    case R.id.tr_hobby:
                        present.requestProfileOptions(viewId, 12);
                        break;
                    case R.id.tr_wine:
                        present.requestProfileOptions(viewId, 13);
                        break;
                    case R.id.tr_tea:
                        present.requestProfileOptions(viewId, 14);
                        break;
                    case R.id.tr_cuisines:
                        present.requestProfileOptions(viewId, 15);
                        break;
                    case R.id.tr_leisure:
                        jumpEditActivity(viewId, row.getLabel(), R.string.profile_leisure_hint, row.getText());
                        break;
                    case R.id.tr_ktv:
                        showEditDialog(viewId, row.getLabel(), R.string.profile_ktv_hint, row.getText());
                        break;
                    case R.id.tr_spa:
                        showEditDialog(viewId, row.getLabel(), R.string.profile_spa_hint, row.getText());
                        break;
                    case R.id.tr_cigarette:
                        showEditDialog(viewId, row.getLabel(), R.string.profile_cigarette_hint, row.getText());
                        break;
                    case R.id.tr_bar:
                        showEditDialog(viewId, row.getLabel(), R.string.profile_bar_hint, row.getText());
                        break;
                    case R.id.tr_dining:
                        jumpEditActivity(viewId, row.getLabel(), R.string.profile_dining_hint, row.getText());
                        break;
                    case R.id.tr_others:
                        jumpEditActivity(viewId, row.getLabel(), R.string.profile_others_hint, row.getText());
                        break;
                }
            }
		}
	}

	/**
	 * Starts MyProfileEditActivity through its generated builder with the title, the resolved
	 * hint, the current text and the row id, using request code 0. The edited text comes back in
	 * onActivityResult.
	 */
	private void jumpEditActivity(int viewId, String title, int textHint,
			CharSequence value) {
		MyProfileEditActivity_.intent(this).title(title)
				.textHint(getString(textHint)).textValue(value.toString())
				.targetId(viewId).startForResult(0);
	}

	/**
	 * On a parse failure the error is printed and the calendar falls back to today minus 20 years,
	 * keeping the current month and day.
	 */
	private Calendar getBirthday() {
		Date birthday = null;
		try {
			birthday = new SimpleDateFormat(BIRTHDAY_PATTERN).parse(present
					.getAccountInfo().getBirthday());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		if (birthday == null) {
			c.add(Calendar.YEAR, -20);
		} else {
			c.setTime(birthday);
		}
		return c;
	}

	/**
	 * The month arrives 1-based while Calendar months are 0-based, hence month - 1, so month 3 and
	 * day 5 format with "-03-05" at the end. The time of day is irrelevant because the pattern
	 * drops it.
	 */
	private String formatBirthday(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat(BIRTHDAY_PATTERN).format(c.getTime());
	}
}
