/*
 * Settings screen whose public methods taking a View handle taps: changing the password, exiting,
 * switching user, checking for a new version, and opening the feedback, about and privacy pages.
 * Exit and switch-user both ask for confirmation first and end in exitApp, which clears the
 * tracked activities, finishes this screen and calls OsUtils.killAllPid. Switch-user also clears
 * the saved password, logs out of the chat service and starts the login screen with a switchUser
 * flag before exiting. The version check compares the server version with the installed one. When
 * the server version is newer it shows an update dialog, and a finished download also exits the
 * app.
 */
package cn.rallenex.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.friend.FindContactAdapter;
import cn.rallenex.login.ChangeLoginPwdActivity_;
import cn.rallenex.login.LoginActivity;
import cn.rallenex.msg.RefreshModel;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.network.RequestUrl;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.MainApplication;
import cn.rallenex.rmt.OsUtils;
import cn.rallenex.rmt.R;
import cn.rallenex.util.ActivityManagerUtils;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.AppShow;
import cn.rallenex.version.VersionUpdate;
import cn.rallenex.version.VersionUpdateListener;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.easemob.chat.EMChatManager;

import java.util.List;

/**
 * 设置中心界面
 */
public class SettingActivity extends BaseActivity implements VersionUpdateListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.setting_center);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void clickChangeLoginPwd(View v){
		ChangeLoginPwdActivity_.intent(this).start();
	}

	public void clickExitBtn(View v){
		new AlertDialogWrapper.Builder(SettingActivity.this)
				.setTitle(R.string.exit_hint)
				.setMessage(R.string.confirm_exit)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Exits before dismissing, so the dismiss runs on a screen that exitApp
						// has already finished.
						exitApp();
						dialog.dismiss();
					}
				})
				.show();
	}

	private void exitApp(){
		// Tracked activities are removed first, then this screen is finished, and only then are
		// the processes killed.
		ActivityManagerUtils.getInstance().removeAllActivity();
		finish();
		OsUtils.killAllPid(SettingActivity.this);
	}

	public void clickChangeUser(View v){
		new AlertDialogWrapper.Builder(SettingActivity.this)
				.setTitle(R.string.change_account_hint)
				.setMessage(R.string.confirm_change_user)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The stored password is cleared before exitAndLogin logs out and starts
						// the login screen.
						MySharedPrefs.clearPassword();
						exitAndLogin();
					}
				})
				.show();
	}

	public void clickCheckVersion(View v){
		// The callback hides this progress first, on both failure and success.
		AppShow.showProgress(this, R.string.loading);
		HttpClientUtils.getAppVersion(new HttpFinishedCallBack<GeneralRsp<String>>() {
			@Override
			public void finished(GeneralRsp<String> result) {
				AppShow.hideAllProgress();
				if("failed".equals(result.getStatus())){
					AppShow.toastShow(result.getErrorMessage());
				}else{
					try{
						// Versions are compared part by part, so "1.10" is newer than "1.9" and
						// "1.2.3" is read too. A part that is not a number throws and is only
						// logged, with no message to the user.
						String serverVersion = result.getData();
						String clientVersion = MainApplication.getVersionName();
						AppLog.v("检查新版本：serverVersion:"+serverVersion+",clientVersion"+clientVersion);
						// A positive result means the server version is newer; an equal or older
						// version shows the no-update toast.
						if(VersionUpdate.compareVersion(serverVersion, clientVersion) > 0){
							VersionUpdate vu = new
									VersionUpdate(SettingActivity.this,RequestUrl.getApkDownloadUrl());
							// This screen receives the download outcome; only a finished download
							// acts on it, by exiting the app.
							vu.setVersionUpdateListener(SettingActivity.this);
							vu.showUpdataDialog(""+serverVersion);
						}else {
							AppShow.toastShow(R.string.need_not_update);
						}
					}catch(NumberFormatException e){
						AppLog.e("处理检测版本结果异常",e);
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void exitAndLogin() {
		// Logs out of the chat service before the login screen starts; exitApp then closes
		// everything, this screen included.
		EMChatManager.getInstance().logout();
		Intent intentlogin = new Intent();
		intentlogin.setClass(SettingActivity.this, LoginActivity.class);
		intentlogin.putExtra("switchUser", true);
		startActivity(intentlogin);
		exitApp();
	}

	@Override
	public void cancelDownloadApk(){}

	@Override
	public void downloadApkFinished(){
		// Exits once the new package has finished downloading.
		exitApp();
	}

	@Override
	public void downloadApkFaild(){}

	public void clickFeedback(View v){
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, FeedbackActivity.class);
		startActivity(intent);
	}

	public void clickAboutLL(View v){
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, AboutActivity.class);
		startActivity(intent);
	}

	public void clickPricacyLL(View v){
		// Opens PrivacyActivity with an explicit intent, like the feedback and about handlers.
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, PrivacyActivity.class);
		startActivity(intent);
	}

	List<RefreshModel> listData;

	private BGARefreshLayout mRefreshLayout;
	private RecyclerView mDataRv;
	private FindContactAdapter mAdapter;
}
