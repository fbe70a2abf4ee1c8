/*
 * Builds the home tab: a three-page banner, a row of shortcut buttons, and a service entry in the
 * options menu. The root view is created once, cached, and handed back on later onCreateView
 * calls. The banner pages are default images at first. When the server's banner list arrives, its
 * images are loaded into those pages by index. The same index links a page click to its server
 * entry, which opens a detail screen. Clicks from the shortcuts and the banner pages all go
 * through the one onClick.
 */
package cn.rallenex.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.bean.ImageData;
import cn.rallenex.mall.ListProductActivity;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.R;
import cn.rallenex.service.ListServiceActivity;
import cn.rallenex.spokespersonmall.smerchant.SMerchantListActivity_;
import cn.rallenex.util.AppShow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private HomeBGABanner banner;
    /**
     * Maps a page index (0 to 2) to its ImageView. It is filled by getPageView(int, int) and read
     * by the server callback to place downloaded images.
     */
    private Map<Integer, ImageView> imageViews = new HashMap<>();
    /**
     * Cached for the fragment's lifetime, so the views and banner are built only once.
     */
    private View bootView;
    /**
     * Replaced by the server list. It may then be null, which toImageDetail checks for.
     */
    private List<ImageData> images = new ArrayList<>();
    private Activity ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (bootView == null) {
            ctx = getActivity();
            bootView = inflater.inflate(R.layout.fragment_home, null);
            initViews();
        } else {
            // A cached view may still be attached to its old container, and Android refuses to add
            // a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) bootView.getParent();
            if(parent != null)
                parent.removeView(bootView);
        }
        return bootView;
    }


    private void initViews() {

        initActionBar();//初始化ActionBar

        //按钮点击
        bootView.findViewById(R.id.ll_mall).setOnClickListener(this);
        bootView.findViewById(R.id.ll_star_mall).setOnClickListener(this);
        bootView.findViewById(R.id.ll_vip).setOnClickListener(this);
        bootView.findViewById(R.id.ll_yuncf).setOnClickListener(this);
        bootView.findViewById(R.id.ll_baopa).setOnClickListener(this);

        initDefaultBanners();//初始化本地广告图
        getServerBanners();//获取服务器广告图
    }

    private void initActionBar() {
        // Assumes the host is an AppCompatActivity with a support action bar; both the cast and
        // the call depend on it.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.invalidateOptionsMenu();
        setHasOptionsMenu(true);

    }

    /***
     * 初始化本地广告图
     */
    private void initDefaultBanners() {

        banner = (HomeBGABanner) bootView.findViewById(R.id.banner);
        banner.setTransitionEffect(HomeBGABanner.TransitionEffect.Default);
        List<View> views = new ArrayList<>();

        // Always three pages, so only three server banners can ever be shown.
        for (int i = 0; i < 3; i++) {
            views.add(getPageView(i, R.drawable.default_image));
        }
        banner.setViews(views);
    }

    /***
     * 获取服务器后台广告图
     */
    private void getServerBanners() {
        HttpClientUtils.getBanners(new HttpFinishedCallBack<GeneralListRsp<ImageData>>() {
            @Override
            public void finished(GeneralListRsp<ImageData> result) {
                images = result.getData();
                if (images != null && !images.isEmpty()) {
                    // 只有本地创建的广告位可以加载
                    for (int i = 0; i < images.size() && i < imageViews.size(); i++) {
                        Glide.with(imageViews.get(i).getContext())
                                .load(images.get(i).getImageUrl())
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .into(imageViews.get(i));
                    }
                }
            }
        });
    }

    private View getPageView(int index, int resid) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(resid);
        // The page's view id is set to its index so onClick can tell banner pages (ids 0 to 2)
        // apart from the layout's shortcut buttons.
        imageView.setId(index);
        imageView.setOnClickListener(this);
        imageViews.put(index, imageView);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case 0:
            case 1:
            case 2:
                toImageDetail(viewId);
                break;
            case R.id.ll_vip://成为VIP申请
                new VipCheckHelper(getActivity()).checkVipStatus();
                break;
            case R.id.ll_yuncf://云餐饮
                AppShow.toastShow(R.string.the_function_is_under_construction);
                break;
            case R.id.ll_mall://芯购V店 --- 通用商城
                ListProductActivity.start(getActivity(), false, 0);
                break;
            case R.id.ll_star_mall:
                // Opens the merchant list with mall id 2; VipCheckHelper uses mall id 3 for
                // approved VIPs.
                SMerchantListActivity_.intent(this).mallId(2).start();
                break;
            case R.id.ll_baopa://爆趴（暂未开放）
                AppShow.toastShow(R.string.the_function_is_under_construction);
                break;
        }
    }

    private void toActivity(Class clz) {
        Intent intent = new Intent(getActivity(), clz);
        startActivity(intent);
    }

    private void toImageDetail(int viewId) {
        // Does nothing unless the index is 0 to 2, the server list covers that index and the entry
        // has a non-empty link; a click on a default image does nothing.
        if (!(viewId == 0 || viewId == 1 || viewId == 2) || images == null || images.size() <= viewId || TextUtils.isEmpty(images.get(viewId).getHref())) {
            return;
        }
        Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
        intent.putExtra("imageData", images.get(viewId));
        startActivity(intent);
    }


    private View getPageView(int index, String imagePath) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(imageView.getContext()).load(imagePath).placeholder(R.drawable.default_image).into(imageView);
        return imageView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The service action opens the service list and reports the item as handled; other items
        // go to the default handling.
        if (item.getItemId() == R.id.actionService) {
            Intent intent = new Intent(getActivity(), ListServiceActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
