/*
 * Shows a pull-to-refresh list of merchants for one mall, below a header holding the current
 * address, a spokesperson slot and four category tabs. Tab changes, debounced search text and a
 * one-shot AMap location fix each update the presenter's query and then call beginRefreshing. That
 * call's delegate has the presenter load the first page, and the presenter hands results back
 * through setMerchantList and addMerchantList. The location fix also starts a reverse geocode
 * whose result fills the address line. spokespersonId is shared state: while it is INVALID,
 * tapping a row asks the user to add a spokesperson; otherwise the row opens that merchant's
 * product list.
 */
package cn.rallenex.spokespersonmall.smerchant;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewHolder;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.rallenex.db.MySharedPrefs;
import cn.rallenex.mall.ListCartActivity;
import cn.rallenex.net.model.MerchantInfo;
import cn.rallenex.net.model.mall.spokesperson.MallSpokespersonInfo;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.MainApplication;
import cn.rallenex.rmt.R;
import cn.rallenex.spokespersonmall.smproductlist.SMProductListActivity_;
import cn.rallenex.spokespersonmall.spokespersoninfo.SpokespersonInfoActivity_;
import cn.rallenex.spokespersonmall.spokespersons.SpokespersonListActivity_;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.PermissionUtils;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.s_merchant_list_activity)
public class SMerchantListActivity extends BaseActivity implements ISMerchantListView {
    /**
     * Sentinel for spokespersonId meaning no spokesperson is bound; setSpokesperson, onNewIntent,
     * jumpSpokesperson and the row click handler all compare against it.
     */
    private static final int INVALID = -1;
    @ViewById
    protected ImageView ivBack;
    @ViewById
    protected EditText etSearch;
    @ViewById
    protected ImageView ivSearchCancel;

    @ViewById
    protected ImageView ivCart;

    @ViewById(R.id.rv_s_merchants)
    protected RecyclerView rvSMerchants;
    @ViewById
    protected TextView tvDeviceId;
    @ViewById
    protected TextView tvUserid;
    @ViewById
    protected TextView tvUsertoken;
    @ViewById(R.id.bgarl_s_merchants)
    protected BGARefreshLayout bgarlSMerchants;

    /**
     * Both are created in afterViews, and the adapter only after headerView exists, because its
     * constructor wraps headerView in the header holder.
     */
    private SMerchantListAdapter adapter;
    private SMerchantListPresenter presenter;
    protected View headerView;
    protected TabLayout tablClasses;
    protected TextView tvAddress;

    @Extra
    protected int mallId;
    /**
     * Defaults to INVALID, so without this extra rows start in the no-spokesperson state until
     * setSpokesperson assigns a real id.
     */
    @Extra
    protected int spokespersonId = INVALID;
    @Extra
    protected boolean jumpAddSpokesperson;

    /**
     * 获取地理位置
     */
    private GeocodeSearch geocoderSearch;

    /**
     * 定位服务类
     */
    private AMapLocationClient aMapLocationClient = null;

    /**
     * 定位监听
     */
    private AMapLocationListener aMapLocationListener = aMapLocation -> {
        // Only error code 0 is treated as a usable fix; any other code leaves the list unrefreshed
        // and shows the location-failed text.
        if (aMapLocation.getErrorCode() == 0) {

            // 设置当前定位的经纬度
            CustomLatLng selfLatLng = new CustomLatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // The coordinates must reach the presenter before beginRefreshing, because the refresh
            // delegate's loadFirstPage runs the query with whatever position the presenter holds.
            presenter.setLatLng(selfLatLng);
            // 开始刷新列表
            bgarlSMerchants.beginRefreshing();

            // 获取当前地址
            LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // Reverse-geocodes the same fix with a radius of 50 using the AMap coordinate type;
            // the answer arrives asynchronously in onRegeocodeSearched, set up by
            // initGeocoderSearch.
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 50, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        } else {
            tvAddress.setText(R.string.s_merchant_list_location_failed);
            // 显示错误信息ErrCode是错误码，errInfo是错误信息
            Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
        }
    };

    /**
     * Order matters here: headerView before the adapter, tabs before their listener, presenter
     * before any refresh, and the geocoder before location can deliver a fix.
     */
    @AfterViews
    protected void afterViews() {
        // Shows the stored user id, token and device id in plain text views.
        tvUserid.setText(String.valueOf(MySharedPrefs.getUserId()));
        tvUsertoken.setText(MySharedPrefs.getToken());
        tvDeviceId.setText(MainApplication.getUniqueDeviceId());

        // 添加RecyclerView的HeaderView
        headerView = View.inflate(this, R.layout.s_merchant_list_header, null);
        // RecyclerView.LayoutParams are needed because the header is later shown as item 0 of
        // rvSMerchants, not added to an ordinary ViewGroup.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tablClasses = (TabLayout) headerView.findViewById(R.id.tabl_classes);
        tvAddress = (TextView) headerView.findViewById(R.id.tv_address);
        headerView.findViewById(R.id.spokesman_icon).setOnClickListener(view -> jumpSpokesperson());
        headerView.findViewById(R.id.iv_address_refresh).setOnClickListener(view -> startLocation());

        // 添加Tab
        tablClasses.addTab(tablClasses.newTab().setCustomView(createTabView(R.drawable.s_merchant_list_class_all, R.string.s_merchant_list_all)), true);
        // Tab positions 0 to 3 are what onTabSelected passes to presenter.setMerchantType;
        // position 0 is the "all" tab, matching the setMerchantType(0) default below.
        tablClasses.addTab(tablClasses.newTab().setCustomView(createTabView(R.drawable.s_merchant_list_class_wine, R.string.s_merchant_list_wine)));
        tablClasses.addTab(tablClasses.newTab().setCustomView(createTabView(R.drawable.s_merchant_list_class_foods, R.string.s_merchant_list_food)));
        tablClasses.addTab(tablClasses.newTab().setCustomView(createTabView(R.drawable.s_merchant_list_class_yule, R.string.s_merchant_list_yule)));
        // The listener is attached only after the first tab was added as selected, so that initial
        // selection fires no callback while presenter is still null.
        tablClasses.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                presenter.setMerchantType(tab.getPosition());

                // 刷新数据列表
                bgarlSMerchants.beginRefreshing();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // From here on, the location, tab and search callbacks may dereference presenter safely.
        presenter = new SMerchantListPresenter(this, this);

        rvSMerchants.setLayoutManager(new LinearLayoutManager(this));
        // The adapter's data list starts empty, not null, so addMerchantList's contains check and
        // setDatas have a list to work on.
        adapter = new SMerchantListAdapter(rvSMerchants);
        rvSMerchants.setAdapter(adapter);
        // 初始化数据
        adapter.setDatas(new ArrayList<>());

        // Configures the pull indicator image and color used by the refresh layout.
        BGAMoocStyleRefreshViewHolder stickinessRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(this, true);
        stickinessRefreshViewHolder.setOriginalImage(R.drawable.bga_refresh_moooc);
        stickinessRefreshViewHolder.setUltimateColor(R.color.bga_ultimate_color);
        bgarlSMerchants.setRefreshViewHolder(stickinessRefreshViewHolder);

        // Every beginRefreshing call in this class ends up here, so tabs, search, cancel and
        // location all reload from the first page.
        bgarlSMerchants.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                presenter.loadFirstPage();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returns true so the layout stays in its loading-more state until the presenter
                // calls stopLoadMore.
                presenter.loadMorePage();
                return true;
            }
        });

        // Search input waits 500 ms after the last change before updating the presenter, so a
        // burst of typing causes one refresh, delivered on the main thread.
        RxTextView
                .afterTextChangeEvents(etSearch)
                // 定时过滤，不处理操作过快的事件
                .debounce(500, TimeUnit.MILLISECONDS)
                // 忽略第一次，因为第一次会触发一次EditText的设置置空文本事件
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(textViewAfterTextChangeEvent -> {
                    // presenter设置查询参数
                    presenter.setSearchWord(textViewAfterTextChangeEvent.editable().toString());
                    // 开始刷新列表
                    bgarlSMerchants.beginRefreshing();
                });

        // Seeds the presenter's query with the mall, the "all" type and an empty keyword before
        // any refresh can start.
        presenter.setMallId(mallId);
        presenter.setMerchantType(0);
        presenter.setSearchWord("");

        initGeocoderSearch();

        presenter.requestSpokespersonInfo();

        // 检测权限
        if (PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // If the permission check fails, no location is requested here; a later
            // onRequestPermissionsResult with code 17 or the address refresh icon can still start
            // it.
            startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 17 is handled, and both the granted and the denied branch call
        // startLocation.
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 开始定位
                startLocation();
            } else {
                // 开始定位
                startLocation();
            }
        }
    }

    /**
     * 初始化地理位置获取服务
     */
    private void initGeocoderSearch() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // Only rCode 1000 with a non-null formatted address counts as success; every other
                // outcome shows the address-failed text.
                if (rCode == 1000) {
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                        String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        String address;
                        // Appends the suffix "附近" unless it is already there, so "X" becomes "X附近"
                        // while "X附近" stays as it is.
                        if (addressName.endsWith("附近")) {
                            address = addressName;
                        } else {
                            address = String.format("%s附近", addressName);
                        }
                        AppLog.i(String.format("Address:%s", address));
                        tvAddress.setText(address);
                    } else {
                        tvAddress.setText(R.string.s_merchant_list_address_get_failed);
                    }
                } else {
                    tvAddress.setText(R.string.s_merchant_list_address_get_failed);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }

    /**
     * Inflates the tab layout against tablClasses with attachToRoot false, so layout params are
     * resolved but the TabLayout attaches the view itself.
     */
    private View createTabView(int iconResId, int titleResId) {
        View view = getLayoutInflater().inflate(R.layout.s_merchant_list_tablayout_item, tablClasses, false);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(iconResId);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(titleResId);
        return view;
    }

    @Click(R.id.iv_back)
    protected void onIvBackClick() {
        onBackPressed();
    }

    @Click(R.id.iv_search_cancel)
    protected void onIvSearchCancelClick() {
        // Clearing the text also reaches the debounced search stream, but the keyword is reset and
        // the list refreshed here at once instead of waiting 500 ms.
        etSearch.setText("");
        presenter.setSearchWord("");
        bgarlSMerchants.beginRefreshing();
    }

    @Click(R.id.iv_cart)
    protected void onIvCartClick() {
        Intent intent = new Intent(this, ListCartActivity.class);
        startActivity(intent);
    }

    @Override
    public void stopRefresh() {
        bgarlSMerchants.endRefreshing();
    }

    @Override
    public void stopLoadMore() {
        bgarlSMerchants.endLoadingMore();
    }

    @Override
    public void setMerchantList(List<MerchantInfo> merchantInfoList) {
        // Replaces all rows; the header stays because the adapter counts it separately from the
        // data.
        adapter.setDatas(merchantInfoList);
    }

    @Override
    public void addMerchantList(List<MerchantInfo> merchantInfoList) {
        // Appends only the items not already in the adapter, judged by List.contains and so by
        // MerchantInfo's equals; e.g. if a page of 10 repeats 2 shown merchants, 8 are added.
        Observable
                .from(merchantInfoList)
                .filter(merchantInfo -> !adapter.getDatas().contains(merchantInfo))
                .toList()
                .subscribe(merchantInfos -> adapter.addMoreDatas(merchantInfos));
    }

    @Override
    public void setSpokesperson(MallSpokespersonInfo spokesperson) {
        // A null spokesperson resets the header to the default avatar and the add prompt.
        if (spokesperson == null) {
            bindSpokesman(R.drawable.default_avatars, getString(R.string.s_merchant_list_add_spokesman));
            // Row taps and jumpSpokesperson treat INVALID as "no spokesperson bound".
            spokespersonId = INVALID;
        } else {
            bindSpokesman(spokesperson.ImageUrl, spokesperson.NickName);
            spokespersonId = spokesperson.SpokespersonId;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the location client after the superclass teardown, so no fix can call back into
        // the destroyed activity.
        stopLocation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 从推广员列表页跳转过来（此时添加推广员是自动跳转的）
        jumpAddSpokesperson = intent.getBooleanExtra("jumpAddSpokesperson", false);

        // 从推广员列表跳过来的Intent，只用判断推广员是否有效即可
        // 如果有效直接绑定推广员，如果无效设为空推广员，再判断是否要跳转
        spokespersonId = intent.getIntExtra("spokespersonId", INVALID);
        // An INVALID id clears the header; only then can jumpAddSpokesperson send the user
        // straight to the spokesperson list.
        if (spokespersonId == INVALID) {
            setSpokesperson(null);

            if (jumpAddSpokesperson) {
                jumpSpokesperson();
            }
        } else {
            // A valid id is already stored in spokespersonId above; the presenter is asked to
            // fetch the details for the header.
            presenter.requestSpokespersonInfo();
        }
    }

    /**
     * 绑定推广员信息
     */
    private void bindSpokesman(Object icon, String name) {
        // Both views live in headerView, not the activity layout, so they are looked up there.
        SimpleDraweeView iconView = (SimpleDraweeView) headerView.findViewById(R.id.spokesman_icon);
        TextView nameView = (TextView) headerView.findViewById(R.id.spokesman);

        // An Integer icon is treated as a drawable resource and any other non-null value as a URI
        // string; a null icon leaves the current image, while the name is always set.
        if (icon instanceof Integer) {
            iconView.setImageResource((Integer) icon);
        } else if (icon != null) {
            iconView.setImageURI(Uri.parse(icon.toString()));
        }
        nameView.setText(name);
    }

    /**
     * 跳转到推广员
     */
    private void jumpSpokesperson(){
        // 先判断是否添加了推广员
        if (spokespersonId == INVALID) {
            // With no spokesperson bound, the user goes to the spokesperson list for this mall.
            SpokespersonListActivity_
                    .intent(this)
                    .mallId(mallId)
                    .start();
        } else {
            // 跳转到我的推广员
            // 跳转到推广员数据
            if (null != presenter.getSpokespersonInfo()) {
                // Runs only when the presenter already holds spokesperson info; otherwise the tap
                // does nothing.
                SpokespersonInfoActivity_
                        .intent(this)
                        .mallId(mallId)
                        .spokespersonId(presenter.getSpokespersonInfo().SpokespersonId)
                        .nickName(presenter.getSpokespersonInfo().NickName)
                        .isSelectSpokes(true)
                        .start();
            }
        }
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // The client is built once and reused, so the refresh icon can call this repeatedly; each
        // call asks for one high-accuracy fix.
        if (null == aMapLocationClient) {
            aMapLocationClient = new AMapLocationClient(this);
            aMapLocationClient.setLocationListener(aMapLocationListener);

            //初始化定位参数
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位一次
            mLocationOption.setOnceLocation(true);
            //给定位客户端对象设置定位参数
            aMapLocationClient.setLocationOption(mLocationOption);
        }
        // Each fix is delivered to aMapLocationListener.
        aMapLocationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        if (null != aMapLocationClient) {
            aMapLocationClient.stopLocation();
            aMapLocationClient.unRegisterLocationListener(aMapLocationListener);
            aMapLocationClient.onDestroy();
        }
        // Clearing the field makes a later startLocation build a fresh client.
        aMapLocationClient = null;
    }

    /**
     * Shown when a row is tapped while no spokesperson is bound; confirming calls
     * jumpSpokesperson, which then opens the spokesperson list.
     */
    private void alertSpokesDialog() {
        // 提示对话框
        new AlertDialogWrapper.Builder(this)
                .setTitle(R.string.add_spokes_alert_title)
                .setMessage(R.string.add_spokes_alert_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    jumpSpokesperson();
                })
                .show();
    }

    /**
     * Puts headerView at adapter position 0 and shifts every merchant down by one, so data index n
     * is shown at position n + 1.
     */
    class SMerchantListAdapter extends BGARecyclerViewAdapter<MerchantInfo> {
        private static final int TYPE_HEADER = 0x0010;
        private BGARecyclerViewHolder headerHolder = null;

        public SMerchantListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.s_merchant_list_item);

            // A single holder wraps the shared headerView and is returned for every header
            // view-type request.
            headerHolder = new BGARecyclerViewHolder(recyclerView, headerView, null, null);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 gets its own view type so onCreateViewHolder can route it to
            // headerHolder.
            return position == 0 ? TYPE_HEADER : super.getItemViewType(position);
        }

        @Override
        public MerchantInfo getItem(int position) {
            // Undoes the header shift: position 3 maps to data index 2, and the header position
            // has no item.
            return position == 0 ? null : super.getItem(position - 1);
        }

        @Override
        public int getItemCount() {
            // One extra slot for the header, so an empty list still shows the header with 1 item.
            return super.getItemCount() + 1;
        }

        @Override
        public BGARecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Other view types fall through to the base adapter, which inflates the merchant row
            // layout.
            return viewType == TYPE_HEADER ? headerHolder : super.onCreateViewHolder(parent, viewType);
        }

        @Override
        protected void fillData(BGAViewHolderHelper bgaViewHolderHelper, int i, MerchantInfo merchantInfo) {
            // The header has no MerchantInfo to bind, so filling stops here.
            if (i == 0) {
                return;
            }

            SimpleDraweeView simpleDraweeView = bgaViewHolderHelper.getView(R.id.sdv_image);
            // Empty URLs clear the image explicitly so a recycled row does not keep the previous
            // merchant's picture.
            if (TextUtils.isEmpty(merchantInfo.ImageUrl)) {
                simpleDraweeView.setImageURI(null);
            } else {
                simpleDraweeView.setImageURI(Uri.parse(merchantInfo.ImageUrl));
            }
            bgaViewHolderHelper.setText(R.id.tv_merchant_name, merchantInfo.MerchantName);
            // Distance is likewise reset to an empty string so recycled rows don't show a stale
            // value.
            if (TextUtils.isEmpty(merchantInfo.Distance)) {
                bgaViewHolderHelper.setText(R.id.tv_merchant_distance, "");
            } else {
                bgaViewHolderHelper.setText(R.id.tv_merchant_distance, merchantInfo.Distance);
            }
            bgaViewHolderHelper.setText(R.id.tv_address, merchantInfo.Address);

            // The listener reads spokespersonId when the row is tapped, not when it is bound, so a
            // spokesperson set later takes effect without rebinding.
            bgaViewHolderHelper.getConvertView().setOnClickListener(view -> {
                // 判断是否绑定了推广员
                if (spokespersonId == INVALID) {
                    // 添加对话框
                    alertSpokesDialog();
                } else {
                    // Opens the merchant's product list, passing the bound spokesperson and the
                    // mall.
                    SMProductListActivity_
                            .intent(SMerchantListActivity.this)
                            .merchantId(merchantInfo.MerchantId)
                            .spokespersonId(spokespersonId)
                            .mallId(mallId)
                            .start();
                }
            });
        }
    }
}
