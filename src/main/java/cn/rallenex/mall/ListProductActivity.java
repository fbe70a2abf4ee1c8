/*
 * Shows a two-column grid of products that can be narrowed by a search keyword, a category picked
 * from a slide-in side panel, and optionally a merchant, fetching results ten per page. onCreate
 * reads the launch extras and runs initView, which wires the toolbar search box, the grid with its
 * pull-to-refresh layout, and the category list. Starting the refresh asks for page 1 through the
 * refresh delegate callback. Typing a keyword clears the category, while choosing a category keeps
 * the keyword; both go through reloadProducts. Scrolling to the end requests the next page, worked
 * out from the current item count, and tapping a product fetches its details before opening the
 * detail screen.
 */
package cn.rallenex.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.Product;
import cn.rallenex.bean.ProductCategory;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;
import cn.rallenex.util.CheckNetworkAvailable;

import java.util.ArrayList;
import java.util.List;

public class ListProductActivity extends BaseActivity implements BGAOnRVItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Intent extra keys shared by the two start methods and onCreate; a key missing from the
     * intent leaves the matching field at its default.
     */
    private static final String EXTRA_MERCHANT_ID = "EXTRA_MERCHANT_ID";
    private static final String EXTRA_MERCHANT_NAME = "EXTRA_MERCHANT_NAME";
    private static final String EXTRA_START_MALL_IND = "EXTRA_START_MALL_IND";
    private static final String EXTRA_SPOKESPERSON_ID = "EXTRA_SPOKESPERSON_ID";

    /**
     * Current search filters: every product request sends both, and reloadProducts compares them
     * with the values it sent to drop stale replies.
     */
    private String keyword = "";
    private String category = "";
    private boolean startMallInd = false;
    /**
     * Passed on unchanged to the detail screen when a product is opened.
     */
    private int spokespersonId = 0;
    /**
     * Zero means no merchant: the merchant name bar is hidden and requests carry 0 as the merchant
     * id.
     */
    private int merchantId = 0;
    private String merchantName = "";
    private LinearLayout ll_merchant_name;
    private TextView tv_merchant_name;
    private RecyclerView mDataRv;
    private BGARefreshLayout mRefreshLayout;
    private ListProductAdapter mAdapter;
    private EditText searchET;

    private List<ProductCategory> productCategories;
    private RecyclerView categoryRV;
    private ListCategoryAdapter categoryAdapter;

    /**
     * Opens the list without a merchant; no merchant extra is put, so merchantId stays 0 and the
     * merchant bar is hidden.
     */
    public static void start(Context context, boolean startMallInd, int spokespersonId) {
        Intent intent = new Intent(context, ListProductActivity.class);
        intent.putExtra(EXTRA_START_MALL_IND, startMallInd);
        intent.putExtra(EXTRA_SPOKESPERSON_ID, spokespersonId);
        context.startActivity(intent);
    }

    public static void start(Context context, int merchantId,String merchantName, boolean startMallInd, int spokespersonId) {
        Intent intent = new Intent(context, ListProductActivity.class);
        intent.putExtra(EXTRA_MERCHANT_ID, merchantId);
        intent.putExtra(EXTRA_START_MALL_IND, startMallInd);
        intent.putExtra(EXTRA_SPOKESPERSON_ID, spokespersonId);
        intent.putExtra(EXTRA_MERCHANT_NAME, merchantName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_product);
        // Keeps the keyboard closed when the screen opens, even though the screen contains the
        // search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // getExtras is null when the intent carries no extras, in which case every field keeps its
        // declared default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            startMallInd = bundle.getBoolean(EXTRA_START_MALL_IND);
            spokespersonId = bundle.getInt(EXTRA_SPOKESPERSON_ID);
            merchantId = bundle.getInt(EXTRA_MERCHANT_ID,0);
            merchantName = bundle.getString(EXTRA_MERCHANT_NAME,"");
        }
        // initView must run after the extras are read, because it shows merchantName and decides
        // from merchantId whether to hide the merchant bar.
        initView();
    }

    /**
     * Loads the category list from the server and fills the side panel; on a failed status no
     * adapter is set, so the panel shows no categories.
     */
    private void initMenu() {
        categoryRV = (RecyclerView) findViewById(R.id.categoryRV);
        categoryRV.setHasFixedSize(true);
        categoryRV.setLayoutManager(new LinearLayoutManager(this));
        HttpClientUtils.getCategory(new HttpFinishedCallBack<GeneralListRsp<ProductCategory>>() {
            @Override
            public void finished(GeneralListRsp<ProductCategory> result) {
                if (!result.getStatus().equals("failed")) {
                    productCategories = result.getData();
                    categoryAdapter = new ListCategoryAdapter(productCategories);
                    categoryAdapter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickCcategoryGone(null);
                            TextView valueTV = (TextView) v.findViewById(R.id.valueTV);
                            category = valueTV.getText().toString();
                            reloadProducts();
                        }
                    });
                    categoryRV.setAdapter(categoryAdapter);
                }
            }
        });
    }

    /**
     * Toggles the category side panel, sliding it in from the left when hidden and out when
     * visible; the view argument is not read.
     */
    public void clickMenu(View view) {
        View categoryLL = findViewById(R.id.categoryLL);
        if (categoryLL.getVisibility() == View.VISIBLE) {
            clickCcategoryGone(null);
        } else {
            categoryLL.setVisibility(View.VISIBLE);
            categoryLL.startAnimation(AnimationUtils.loadAnimation(this, R.anim.in_from_left));
        }
    }

    /**
     * Hides the panel and plays the slide-out animation; the view argument is not read, which is
     * why code calls this with null.
     */
    public void clickCcategoryGone(View view) {
        View categoryLL = findViewById(R.id.categoryLL);
        categoryLL.setVisibility(View.GONE);
        categoryLL.startAnimation(AnimationUtils.loadAnimation(this, R.anim.out_to_left));
    }

    /**
     * Order matters: setListener creates mAdapter and sets the refresh delegate, and processLogic
     * then attaches that adapter and calls beginRefreshing, which relies on the delegate to send
     * the first page-1 request.
     */
    private void initListView() {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        mDataRv = (RecyclerView) findViewById(R.id.data);
        mDataRv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mDataRv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });
        setListener();
        processLogic();
    }

    /**
     * Hides the keyboard only when some view holds focus, since its window token is needed for the
     * call, and skips it when the soft input mode is the hidden state.
     */
    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN &&
                this.getCurrentFocus() != null)
            ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void setListener() {
        mRefreshLayout.setDelegate(this);

        mAdapter = new ListProductAdapter(mDataRv);
        mAdapter.setOnRVItemClickListener(this);
    }

    /**
     * Configures the refresh header with load-more enabled, attaches an initially empty adapter
     * and starts a refresh, so the first data arrives through onBGARefreshLayoutBeginRefreshing.
     */
    protected void processLogic() {
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGAMoocStyleRefreshViewHolder stickinessRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(this, true);
        stickinessRefreshViewHolder.setOriginalImage(R.drawable.bga_refresh_moooc);
        // 设置背景渐变色
        stickinessRefreshViewHolder.setUltimateColor(R.color.bga_ultimate_color);
        mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);
        mDataRv.setEnabled(false);
        mDataRv.setAdapter(mAdapter);

        mAdapter.setDatas(getData());

        mRefreshLayout.beginRefreshing();
    }

    /**
     * Always an empty list, so the grid starts empty until the first refresh returns.
     */
    private List<Product> getData() {
        List<Product> products = new ArrayList<>();
        return products;
    }

    /**
     * Replaces the toolbar title with the inflated search layout stretched to fill the bar; the
     * navigation icon acts as Back, and tapping the bar hides the keyboard.
     */
    private void setTitle() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });
        LayoutInflater inflater = getLayoutInflater();
        View viewTitleBar = inflater.inflate(R.layout.activity_list_product_toolbar_search, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        getSupportActionBar().setCustomView(viewTitleBar, lp);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    private void initView() {
        ll_merchant_name = (LinearLayout) findViewById(R.id.ll_merchant_name);
        tv_merchant_name = (TextView) findViewById(R.id.tv_merchant_name);
        tv_merchant_name.setText(merchantName);

        if (merchantId == 0) {
            ll_merchant_name.setVisibility(View.GONE);
        }

        setTitle();
        initListView();
        initSearchET();
        initMenu();
    }

    /**
     * Each edit, including clearing the text, restarts the search from page 1 with the new keyword
     * and no category, so picking a category and then typing drops the category.
     */
    private void initSearchET() {
        searchET = (EditText) findViewById(R.id.searchET);
        searchET.clearFocus();
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                category = "";
                keyword = editable.toString();
                reloadProducts();

            }
        });
    }

    /**
     * Requests page 1 for the current filters, capturing them at send time. endRefreshing runs
     * before the stale check, so the indicator stops either way; a reply whose filters no longer
     * match is then discarded. Example: typing "ab" sends "a" and then "ab"; if the "a" reply
     * comes back last, it is ignored because keyword is now "ab".
     */
    private void reloadProducts() {
        final String sentCategory = category, sentKeyword = keyword;
        HttpClientUtils.searchProduct(merchantId,category, keyword, startMallInd, 1, new HttpFinishedCallBack<GeneralListRsp<Product>>() {
            @Override
            public void finished(GeneralListRsp<Product> result) {
                mRefreshLayout.endRefreshing();
                if (!sentCategory.equals(category) || !sentKeyword.equals(keyword)) {
                    return; // 较早的搜索迟到的结果，已有更新的搜索
                }
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    // Clearing first makes the list show only the new page 1.
                    mAdapter.clear();
                    mAdapter.setDatas(result.getData());
                }
            }
        });
    }

    /**
     * If the box held text, setText("") already fires the TextWatcher, which clears category and
     * reloads, so this sends a second page-1 request with the same empty filters.
     */
    public void clickCancelSearch(View view) {
        hideKeyboard();
        searchET.setText("");
        category = "";
        reloadProducts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_product_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cart item of this menu opens the cart list; other items go to the superclass.
        if (item.getItemId() == R.id.actionCart) {
            Intent intent = new Intent(this,ListCartActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        final Product product = mAdapter.getItem(position);
        HttpClientUtils.getProductDetail(product.getProductId(), new HttpFinishedCallBack<GeneralRsp<Product>>() {
            @Override
            public void finished(GeneralRsp<Product> result) {
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    DetailProductActivity.start(ListProductActivity.this, result.getData(), spokespersonId);
                }
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (!CheckNetworkAvailable.isNetworkAvailable()) {
            mRefreshLayout.endRefreshing();
        } else {
            HttpClientUtils.searchProduct(merchantId,category, keyword, startMallInd, 1, new HttpFinishedCallBack<GeneralListRsp<Product>>() {
                @Override
                public void finished(GeneralListRsp<Product> result) {
                    mRefreshLayout.endRefreshing();
                    if (result.getStatus().equals("failed")) {
                        AppShow.toastShow(result.getErrorMessage());
                    } else {
                        if (result.getData().size() < 10) {
                            AppShow.toastShow(R.string.already_load_all);
                        }
                        mAdapter.clear();
                        mAdapter.setDatas(result.getData());
                    }
                }
            });
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (!CheckNetworkAvailable.isNetworkAvailable()) {
            mRefreshLayout.endLoadingMore();
            return false;
        }
        // Pages hold 10 items, so a count that is not a multiple of 10 means the last page was
        // short and nothing more exists. Otherwise the next page number follows from the count: 20
        // items gives page 20 / 10 + 1 = 3, and an empty list gives page 1.
        int dataSize = mAdapter.getDatas().size();
        if (dataSize % 10 != 0 && dataSize % 10 < 10) {
            AppShow.toastShow("没有更多数据了");
            return false;
        }
        final int page = dataSize / 10 + 1;

        HttpClientUtils.searchProduct(merchantId,category, keyword, startMallInd, page , new HttpFinishedCallBack<GeneralListRsp<Product>>() {
            @Override
            public void finished(GeneralListRsp<Product> result) {
                mRefreshLayout.endLoadingMore();
                if (result.getStatus().equals("failed")) {
                    AppShow.toastShow(result.getErrorMessage());
                } else {
                    // An empty page only shows the no-more-data notice. A short page is appended
                    // along with the all-loaded notice, and a full page of 10 is appended so the
                    // next load asks for the page after it.
                    if (result.getData().size() == 0) {
                        AppShow.toastShow(R.string.no_more_data);
                    } else if (result.getData().size() < 10) {
                        AppShow.toastShow(R.string.already_load_all);
                        mAdapter.addMoreDatas(result.getData());
                    }else if (result.getData().size() == 10){
                        mAdapter.addMoreDatas(result.getData());
                    }
                }
            }
        });
        return true;
    }

}
