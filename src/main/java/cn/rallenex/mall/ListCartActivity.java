/*
 * Shows the shopping cart as a pull-to-refresh list, keeps line selection and quantities in step
 * with the server, and sums the selected lines into a total and a checkout count. Each edit
 * (select one line, a merchant group or all lines; change a quantity; delete) sends a request
 * first. Only when the reply status is not "failed" does it rebuild the adapter's rows locally
 * with the change applied, then recompute the totals. The adapter's list is the state every
 * handler shares. The cart is reloaded from the server on each resume and on each pull-down.
 */
package cn.rallenex.mall;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.rallenex.bean.Cart;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.bean.SelectCart;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;
import cn.rallenex.util.CheckNetworkAvailable;

import com.afollestad.materialdialogs.AlertDialogWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own row-click listener, child-click listener and refresh delegate, so taps on
 * buttons inside a row arrive in onItemChildClick below.
 */
public class ListCartActivity extends BaseActivity implements BGAOnRVItemClickListener,
        BGAOnItemChildClickListener,
        BGARefreshLayout.BGARefreshLayoutDelegate
{
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mDataRv;

    /**
     * Assigned only in setListener; every handler below reads it, so initView must run in onCreate
     * before any of them.
     */
    private ListCartAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_cart);
        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads on every return to the foreground, so the list and totals match the server each
        // time the screen is shown.
        reloadServerData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_delete_btn, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Consumes only the delete action; any other item falls through to the base class and its
        // result is returned unchanged.
        boolean isSelected = false;
        if (item.getItemId() == R.id.actionDelete)
        {
            clickDeleteMenu();
            isSelected = true;
        } else
        {
            isSelected = super.onOptionsItemSelected(item);
        }
        return isSelected;
    }

    private void initListView()
    {
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        mDataRv = (RecyclerView) findViewById(R.id.data);
        mDataRv.setLayoutManager(new LinearLayoutManager(this));

        // setListener must run before processLogic, because processLogic attaches mAdapter, which
        // setListener creates.
        setListener();
        processLogic();
    }

    private void clickDeleteMenu()
    {
        // Collects the item ids of the selected rows. With none selected the method returns before
        // any dialog is built, so the delete action does nothing.
        final List<Integer> cartItems = new ArrayList<Integer>();
        final List<Cart> carts = mAdapter.getDatas();
        for (Cart cart : carts)
        {
            if (cart.isSelected())
            {
                cartItems.add(cart.getCartItemId());
            }
        }

        if (cartItems.size() == 0)
        {
            return;
        }
        new AlertDialogWrapper.Builder(this).setMessage(R.string.confirm_delete_product).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // The cart id comes from the first row, so every selected item is sent as part of
                // that one cart; the list is non-empty here because at least one row was selected.
                deleteItems(cartItems, carts.get(0).getCartId());
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * On success the server is not asked again: the local rows are filtered to drop the deleted
     * ids, then the totals and the empty/non-empty panels are updated. On failure the rows stay as
     * they were and the server's message is shown.
     */
    private void deleteItems(final List<Integer> cartItemIds, int cartId)
    {
        AppShow.showSmallProgress(ListCartActivity.this);
        HttpClientUtils.removCartItems(ListCartActivity.this, cartItemIds, cartId, new HttpFinishedCallBack<GeneralRsp>()
        {
            @Override
            public void finished(GeneralRsp result)
            {
                AppShow.hideAllProgress();
                if (result.getStatus().equals("failed"))
                {
                    AppShow.toastShow(result.getErrorMessage());
                } else
                {
                    // For example, rows with item ids 5, 7 and 9 and deleted ids [7] leave rows 5
                    // and 9, in their original order.
                    List<Cart> oldData = mAdapter.getDatas();
                    List<Cart> newData = new ArrayList<Cart>();

                    for (Cart oldCart : oldData)
                    {
                        if (!isInDeleteItems(oldCart.getCartItemId(), cartItemIds))
                        {
                            newData.add(oldCart);
                        }
                    }
                    mAdapter.clear();
                    mAdapter.setDatas(newData);
                    calMoney();
                    handleBG();
                }
            }
        });
    }

    /**
     * Linear search over the deleted ids; an empty id list gives false.
     */
    private boolean isInDeleteItems(int nowCartItemId, List<Integer> cartItemIds)
    {
        boolean isIn = false;
        for (int cartItemId : cartItemIds)
        {
            if (nowCartItemId == cartItemId)
            {
                isIn = true;
                break;
            }
        }

        return isIn;
    }

    /**
     * Ignores the clicked view and closes the screen, returning to whichever screen started it.
     */
    public void clickToLook(View view)
    {
        finish();
    }

    /**
     * Shows the empty panel when the adapter's list is null or has no rows, otherwise the list
     * panel; called after each reload and each delete.
     */
    private void handleBG()
    {
        List<Cart> data = mAdapter.getDatas();
        if (data != null && data.size() != 0)
        {
            getEmptyLL().setVisibility(View.GONE);
            getNotEmptyLL().setVisibility(View.VISIBLE);
        } else
        {
            getEmptyLL().setVisibility(View.VISIBLE);
            getNotEmptyLL().setVisibility(View.GONE);
        }
    }

    /**
     * These view getters look the view up on every call rather than keeping a reference.
     */
    private LinearLayout getEmptyLL()
    {
        return (LinearLayout) findViewById(R.id.emptyLL);
    }

    private LinearLayout getNotEmptyLL()
    {
        return (LinearLayout) findViewById(R.id.notEmptyLL);
    }

    /**
     * Creates the adapter on the list view and routes both row clicks and registered child clicks
     * to this activity.
     */
    protected void setListener()
    {
        mRefreshLayout.setDelegate(this);
        mAdapter = new ListCartAdapter(mDataRv);
        mAdapter.setOnRVItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position)
    {
        // The row's model is read before the switch, so each case acts on the cart shown at the
        // tapped position.
        Cart cart = mAdapter.getItem(position);
        switch (childView.getId())
        {
            // This checkbox id comes from cn.rallenex.net.R, not cn.rallenex.rmt.R, the same as in the
            // adapter.
            case cn.rallenex.net.R.id.checkbox:
                setSingleCheckStatus(((CheckBox) childView).isChecked(), cart);
                break;
            case R.id.numMinus:
                clickNumMinus(cart);
                break;
            case R.id.numAdd:
                clickNumAdd(cart);
                break;
            case R.id.merchantCB:
                clickMerchantCB(((CheckBox) childView).isChecked(), cart);
                break;
            case R.id.merchantNameTV:
                // Opens the product list of the tapped row's merchant, using that row's merchant
                // id and name.
                ListProductActivity.start(this, cart.getMerchantId(), cart.getMerchantName(), false, 0);
                break;
        }
    }

    /**
     * Selects or unselects, in one request, every row that shares both mall id and merchant id
     * with the tapped row. For example, with rows (mall 1, merchant 3), (1, 3) and (2, 3), tapping
     * the first sends the ids of the first two only. The state sent is the box's state after the
     * tap; on failure the models keep their old selection.
     */
    private void clickMerchantCB(final boolean checkStatus, final Cart cart)
    {
        List<Integer> cartItems = new ArrayList<Integer>();
        List<Cart> oldData = mAdapter.getDatas();
        for (Cart oldCart : oldData)
        {
            if (oldCart.getMallId() == cart.getMallId() && oldCart.getMerchantId() == cart.getMerchantId())
            {
                cartItems.add(oldCart.getCartItemId());
            }
        }
        AppShow.showSmallProgress(ListCartActivity.this);
        HttpClientUtils.editCartItemSelectStatus(ListCartActivity.this, cartItems, cart.getCartId(), checkStatus, new HttpFinishedCallBack<GeneralRsp>()
        {
            @Override
            public void finished(GeneralRsp result)
            {
                AppShow.hideAllProgress();
                if (result.getStatus().equals("failed"))
                {
                    AppShow.toastShow(result.getErrorMessage());
                } else
                {
                    List<Cart> oldData = mAdapter.getDatas();
                    List<Cart> newData = new ArrayList<Cart>();

                    for (Cart oldCart : oldData)
                    {
                        if (oldCart.getMallId() == cart.getMallId() && oldCart.getMerchantId() == cart.getMerchantId())
                        {
                            oldCart.setSelected(checkStatus);
                        }
                        newData.add(oldCart);
                    }
                    mAdapter.clear();
                    mAdapter.setDatas(newData);
                    calMoney();
                    // A group change can complete or break the all-selected state, so the bottom
                    // box is recomputed as well.
                    setBottomCBStatus();
                }
            }
        });
    }

    /**
     * The quantity never drops below 1 through this button: at 1 the tap is ignored and no request
     * is sent.
     */
    private void clickNumMinus(Cart cart)
    {
        if (cart.getQty() > 1)
        {
            editCartItemNum(cart, cart.getQty() - 1);
        }

    }

    /**
     * Sends the absolute new quantity, not a difference; for example, a quantity of 3 and a tap on
     * minus sends 2. The row takes the new value only after the server accepts it. Selection is
     * unchanged, so only the totals are recomputed.
     */
    private void editCartItemNum(final Cart cart, final int newNum)
    {
        AppShow.showSmallProgress(ListCartActivity.this);
        HttpClientUtils.editCartItemNum(cart.getCartId(), cart.getCartItemId(), newNum, new HttpFinishedCallBack<GeneralRsp>()
        {
            @Override
            public void finished(GeneralRsp result)
            {
                AppShow.hideAllProgress();
                if (result.getStatus().equals("failed"))
                {
                    AppShow.toastShow(result.getErrorMessage());
                } else
                {
                    List<Cart> oldData = mAdapter.getDatas();
                    List<Cart> newData = new ArrayList<Cart>();

                    for (Cart oldCart : oldData)
                    {
                        if (oldCart.getCartItemId() == cart.getCartItemId())
                        {
                            oldCart.setQty(newNum);
                        }
                        newData.add(oldCart);
                    }
                    mAdapter.clear();
                    mAdapter.setDatas(newData);
                    calMoney();
                }
            }
        });
    }

    private void clickNumAdd(Cart cart)
    {
        // No upper bound is checked here; the request goes out and the reply alone decides the
        // outcome.
        editCartItemNum(cart, cart.getQty() + 1);
    }

    /**
     * Does nothing for an empty cart, because the cart id is read from the first row. On failure
     * the bottom box is reset from the rows' actual selection, which undoes the tap's visible
     * change. On success every row takes the new state.
     */
    private void setAllCheckStatus(final boolean checkStatus)
    {
        if (mAdapter.getDatas().size() != 0)
        {
            int cartId = mAdapter.getDatas().get(0).getCartId();
            AppShow.showSmallProgress(ListCartActivity.this);
            HttpClientUtils.editCartItemAllSelectStatus(cartId, checkStatus, new HttpFinishedCallBack<GeneralRsp>()
            {
                @Override
                public void finished(GeneralRsp result)
                {
                    AppShow.hideAllProgress();
                    if (result.getStatus().equals("failed"))
                    {
                        AppShow.toastShow(result.getErrorMessage());
                        setBottomCBStatus();
                    } else
                    {

                        List<Cart> oldData = mAdapter.getDatas();
                        List<Cart> newData = new ArrayList<Cart>();

                        for (Cart oldCart : oldData)
                        {
                            oldCart.setSelected(checkStatus);
                            newData.add(oldCart);
                        }
                        mAdapter.clear();
                        mAdapter.setDatas(newData);
                        calMoney();
                    }
                }
            });
        }
    }

    /**
     * Uses the same request as merchant selection with a one-element id list. On success only the
     * matching row changes, then the totals and the all-selected box are recomputed.
     */
    private void setSingleCheckStatus(final boolean checkStatus, final Cart cart)
    {
        AppShow.showSmallProgress(ListCartActivity.this);
        List<Integer> cartItems = new ArrayList<Integer>();
        cartItems.add(cart.getCartItemId());
        HttpClientUtils.editCartItemSelectStatus(ListCartActivity.this, cartItems, cart.getCartId(), checkStatus, new HttpFinishedCallBack<GeneralRsp>()
        {
            @Override
            public void finished(GeneralRsp result)
            {
                AppShow.hideAllProgress();
                if (result.getStatus().equals("failed"))
                {
                    AppShow.toastShow(result.getErrorMessage());
                } else
                {
                    List<Cart> oldData = mAdapter.getDatas();
                    List<Cart> newData = new ArrayList<Cart>();

                    for (Cart oldCart : oldData)
                    {
                        if (oldCart.getCartItemId() == cart.getCartItemId())
                        {
                            oldCart.setSelected(checkStatus);
                        }
                        newData.add(oldCart);
                    }
                    mAdapter.clear();
                    mAdapter.setDatas(newData);
                    calMoney();
                    setBottomCBStatus();
                }
            }
        });
    }

    /**
     * Checked only when every row is selected. With no rows the loop never runs, so an empty cart
     * leaves the box checked.
     */
    private void setBottomCBStatus()
    {
        boolean isChecked = true;
        List<Cart> oldData = mAdapter.getDatas();
        for (Cart oldCart : oldData)
        {
            if (!oldCart.isSelected())
            {
                isChecked = false;
                break;
            }
        }
        getBottombarCB().setChecked(isChecked);
    }

    /**
     * Asks the server for the selected items instead of using the local rows, and passes the
     * returned data to the settlement screen under the "selectCart" extra. calMoney disables this
     * button when no units are selected.
     */
    public void clickSettlement(View view)
    {
        HttpClientUtils.getSelectCart(new HttpFinishedCallBack<GeneralRsp<SelectCart>>()
        {
            @Override
            public void finished(GeneralRsp<SelectCart> result)
            {
                if (result.getStatus().equals("failed"))
                {
                    AppShow.toastShow(result.getErrorMessage());
                } else
                {
                    Intent intent = new Intent(ListCartActivity.this, SettlementActivity.class);
                    intent.putExtra("selectCart", result.getData());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Attaches the adapter with an empty list, then starts the refresh header; the refresh
     * delegate below performs the actual load.
     */
    protected void processLogic()
    {
        BGAMoocStyleRefreshViewHolder stickinessRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(this, false);
        stickinessRefreshViewHolder.setOriginalImage(R.drawable.bga_refresh_moooc);
        stickinessRefreshViewHolder.setUltimateColor(R.color.bga_ultimate_color);
        mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);
        mDataRv.setEnabled(false);
        mDataRv.setAdapter(mAdapter);
        mAdapter.setDatas(getData());

        mRefreshLayout.beginRefreshing();
    }

    /**
     * Always returns an empty list, so no rows are shown until the server reply arrives.
     */
    private List<Cart> getData()
    {
        List<Cart> data = new ArrayList<Cart>();
        return data;
    }

    /**
     * The toolbar's navigation arrow acts like the back key.
     */
    private void setTitle()
    {
        Toolbar topToolbar = (Toolbar) findViewById(R.id.toolbar);
        topToolbar.setTitle(R.string.cart);
        setSupportActionBar(topToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        topToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Order matters: the toolbar first, then the list (which creates the adapter), then the bottom
     * check box, whose handler reads the adapter.
     */
    private void initView()
    {
        setTitle();
        initListView();
        initCB();
    }

    /**
     * Sums price times quantity over selected rows only, and counts units, not rows. For example,
     * selected rows at 12.50 × 2 and 3.00 × 1 give a total of 28.00 and a count of 3. Counts above
     * 99 are shown as 99+, and the checkout button is disabled at 0.
     */
    private void calMoney()
    {
        double money = 0;
        int itemCount = 0;
        List<Cart> carts = mAdapter.getDatas();
        for (Cart cart : carts)
        {
            if (cart.isSelected())
            {
                money += (cart.getPrice() * cart.getQty());
                itemCount += cart.getQty();
            }
        }

        getAmountTV().setText(String.format("合计总额：￥%.2f", money));
        getSettlementTV().setText(itemCount > 99 ? "去结算(99+)" : String.format("去结算(%d)", itemCount));
        getSettlementTV().setEnabled(itemCount > 0);
    }

    /**
     * Uses a click listener rather than a checked-change listener, so the setChecked calls in
     * setBottomCBStatus send no request. The handler reads the box's state after the user's tap.
     */
    private void initCB()
    {
        getBottombarCB().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setAllCheckStatus(((CheckBox) v).isChecked());
            }
        });
    }

    private CheckBox getBottombarCB()
    {
        return (CheckBox) findViewById(R.id.bottombarCB);
    }

    private TextView getTotalTV()
    {
        return (TextView) findViewById(R.id.totalTV);
    }

    private TextView getAmountTV()
    {
        return (TextView) findViewById(R.id.amountTV);
    }

    private TextView getSettlementTV()
    {
        return (TextView) findViewById(R.id.settlementTV);
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position)
    {

    }

    /**
     * Replaces the whole list with the server's rows and rebuilds the totals, the bottom box and
     * the panels. The refresh header is ended on both outcomes; on failure the old rows stay.
     */
    private void reloadServerData()
    {
        HttpClientUtils.getCartInfo(new HttpFinishedCallBack<GeneralListRsp<Cart>>()
        {

            @Override
            public void finished(GeneralListRsp<Cart> result)
            {
                mRefreshLayout.endRefreshing();
                if (result.getStatus().equals("failed"))
                {
                    AppShow.toastShow(result.getErrorMessage());
                } else
                {
                    mAdapter.clear();
                    mAdapter.setDatas(result.getData());
                    calMoney();
                    setBottomCBStatus();
                    handleBG();
                }
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout)
    {
        // Without a network the refresh ends at once and no request is made.
        if (!CheckNetworkAvailable.isNetworkAvailable())
        {
            mRefreshLayout.endRefreshing();
        } else
        {
            reloadServerData();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout)
    {
        return true;
    }
}
