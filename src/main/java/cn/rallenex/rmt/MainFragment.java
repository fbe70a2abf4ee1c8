/*
 * Builds the main screen: a ViewPager of three pages with a TabLayout bound to it. The nested
 * ContactsFragment is a pull-to-refresh list whose every load, on creation or refresh, chains two
 * getContacts requests into one fresh list.
 */
package cn.rallenex.rmt;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.rallenex.bean.Contact;
import cn.rallenex.bean.GeneralListRsp;
import cn.rallenex.friend.FindContactAdapter;
import cn.rallenex.home.HomeFragment;
import cn.rallenex.mynew.MyNewFragment_;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;

/**
 * 主界面的三个标签页：首页、通讯录、我的。FragmentPagerAdapter通过setUserVisibleHint
 * 通知LazyFragment页面可见
 */
public class MainFragment extends Fragment {

    /**
     * Index order must match getItem, 0 home, 1 contacts, 2 my, and the length sets the page
     * count.
     */
    private static final int[] TITLES = {R.string.tab_home, R.string.tab_contacts, R.string.tab_my};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_fragment, container, false);
        ViewPager pager = (ViewPager) root.findViewById(R.id.mainPager);
        // Child fragment manager because the pages live inside this fragment; FragmentPagerAdapter
        // calls getItem only for a page it has no fragment for yet.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new HomeFragment();
                    case 1:
                        return new ContactsFragment();
                    default:
                        return MyNewFragment_.builder().build();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) root.findViewById(R.id.mainTabs)).setupWithViewPager(pager);
        return root;
    }

    /**
     * 通讯录标签：一级和二级联系人，下拉刷新
     */
    public static class ContactsFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

        private BGARefreshLayout refreshLayout;
        private FindContactAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.contacts_tab, container, false);
            RecyclerView rv = (RecyclerView) root.findViewById(R.id.contactsRV);
            rv.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new FindContactAdapter(rv);
            rv.setAdapter(adapter);
            refreshLayout = (BGARefreshLayout) root.findViewById(R.id.contactsRefresh);
            BGAMoocStyleRefreshViewHolder holder = new BGAMoocStyleRefreshViewHolder(getActivity(), false);
            holder.setOriginalImage(R.drawable.bga_refresh_moooc);
            holder.setUltimateColor(R.color.bga_ultimate_color);
            refreshLayout.setRefreshViewHolder(holder);
            refreshLayout.setDelegate(this);
            // First load on view creation, starting from an empty list that the level chain fills.
            loadLevel(1, new ArrayList<>());
            return root;
        }

        /** 先取一级再取二级，合并后显示 */
        private void loadLevel(int level, List<Contact> contacts) {
            // Every level is requested with an empty parent chain, which is still sent because
            // params drops only null.
            HttpClientUtils.getContacts(level, "", new HttpFinishedCallBack<GeneralListRsp<Contact>>() {
                @Override
                public void finished(GeneralListRsp<Contact> result) {
                    // A null Data adds nothing but lets the chain go on, so a level without data
                    // doesn't stop level 2.
                    if (result.getData() != null) {
                        contacts.addAll(result.getData());
                    }
                    // Only level 2 publishes, so the adapter gets both levels at once: 3 level-1
                    // and 5 level-2 contacts show as 8 rows, level 1 first.
                    if (level == 1) {
                        loadLevel(2, contacts);
                    } else {
                        adapter.setDatas(contacts);
                        refreshLayout.endRefreshing();
                    }
                }

                @Override
                public void onFailure() {
                    // A failure at either level ends the chain without calling setDatas, so the
                    // list keeps what it last showed.
                    refreshLayout.endRefreshing();
                }
            });
        }

        @Override
        public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
            // A new list per refresh keeps rows of the last load from being added twice.
            loadLevel(1, new ArrayList<>());
        }

        @Override
        public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
            // false tells the layout there is nothing more to load.
            return false;
        }
    }
}
