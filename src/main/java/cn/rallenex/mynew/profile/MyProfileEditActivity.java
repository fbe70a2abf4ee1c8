/*
 * Single-field text editor screen. It fills an EditText from the hint and value extras and titles
 * the toolbar. On commit it returns the typed text, with the caller's targetId, as a RESULT_OK
 * result and finishes.
 */
package cn.rallenex.mynew.profile;

import android.content.Intent;
import android.widget.EditText;

import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.PhoneUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.my_new_profile_edit)
public class MyProfileEditActivity extends BaseActivity {

	@Extra
	protected String title;

	@Extra
	protected String textHint;

	@Extra
	protected String textValue;

	@Extra
	protected int targetId;

	@ViewById(R.id.edit)
	protected EditText editText;

	@AfterViews
	protected void afterViews() {
		editText.setHint(textHint);
		editText.setText(textValue);
		editText.setSelection(editText.length());

		setToolBarWithBack(title);
	}

	/**
	 * Hides the keyboard first. The extra keys targetId and result must match the keys
	 * MyProfileActivity.onActivityResult reads.
	 */
	@Click(R.id.commit)
	protected void commit() {
		PhoneUtils.hideSoftKeyboard(this, editText);
		Intent result = new Intent();
		result.putExtra("targetId", targetId);
		result.putExtra("result", editText.getText().toString());
		setResult(RESULT_OK, result);
		finish();
	}
}
