/*
 * Callbacks for the profile screen: bind account data, toggle a loading dialog, restore a row
 * after a failed update, and show a row's options.
 */
package cn.rallenex.mynew.profile;

import cn.rallenex.bean.AccountInfoData;
import cn.rallenex.net.model.SectionNameOptions;

import java.util.List;

public interface IMyProfileView {

	/**
	 * 绑定资料
	 */
	void bindProfile(AccountInfoData accountInfo);

	void showLoadingDialog();

	void hideLoadingDialog();

	void updateFieldFailed(int targetId);

	void showOptions(int targetId, List<SectionNameOptions> sectionOptions);

}
