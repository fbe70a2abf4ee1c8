/*
 * Shows a spokesperson's nickname from the launch extras at once, then fetches the head image and
 * introduction by spokespersonId and fills them in on the main thread. Those two views are set
 * only in onNext. The change button shows only when isSelectSpokes is true; it opens the mall's
 * spokesperson list and closes this screen.
 */
package cn.rallenex.spokespersonmall.spokespersoninfo;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.net.NetServices;
import cn.rallenex.net.model.mall.spokesperson.MallSpokespersonInfo;
import cn.rallenex.network.v2.NetSubscriber;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.MainApplication;
import cn.rallenex.rmt.R;
import cn.rallenex.spokespersonmall.spokespersons.SpokespersonListActivity_;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;

/**
 * A spokesperson's name and introduction; the user's own one (isSelectSpokes) can be changed.
 */
@EActivity(R.layout.spokesperson_info_activity)
public class SpokespersonInfoActivity extends BaseActivity {
    @Extra
    protected int mallId;
    @Extra
    protected int spokespersonId;
    @Extra
    protected String nickName;
    @Extra
    protected boolean isSelectSpokes;
    @ViewById(R.id.sdv_head_logo)
    protected SimpleDraweeView sdvHead;
    @ViewById(R.id.tv_nick_name)
    protected TextView tvNickName;
    @ViewById(R.id.tv_job_info)
    protected TextView tvIntroduction;
    @ViewById(R.id.btn_change)
    protected View btnChange;

    @AfterViews
    protected void afterViews() {
        setToolBarWithBack(nickName);
        tvNickName.setText(nickName);
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        btnChange.setVisibility(isSelectSpokes ? View.VISIBLE : View.GONE);
        NetServices.getSpokespersonInfo(MainApplication.getUniqueDeviceId(), MySharedPrefs.getUserId(), MySharedPrefs.getToken(), spokespersonId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetSubscriber<MallSpokespersonInfo>() {
                    @Override
                    public void onNext(MallSpokespersonInfo info) {
                        sdvHead.setImageURI(Uri.parse(info.ImageUrl));
                        tvIntroduction.setText(info.Introduction);
                    }
                });
    }

    @Click(R.id.btn_change)
    protected void onChange() {
        SpokespersonListActivity_.intent(this).mallId(mallId).start();
        // Finishing here means going back from the list skips this screen.
        finish();
    }
}
