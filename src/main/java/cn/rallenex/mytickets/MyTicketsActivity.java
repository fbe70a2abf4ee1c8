/*
 * Shows the user's tickets in two swipeable tabs, one for unused and one for used tickets. Once
 * the views are injected, afterViews builds one MyTicketsFragment per ticket type (1 for unused, 2
 * for used) and gives them to a pager adapter. It then links the TabLayout to the ViewPager and
 * replaces each tab with a custom view carrying its title. The adapter keeps fragments and title
 * ids in two parallel lists whose indices match.
 */
package cn.rallenex.mytickets;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.my_tickets_activity)
public class MyTicketsActivity extends BaseActivity {

    @ViewById
    protected TabLayout tabLayout;

    @ViewById
    protected ViewPager viewpager;

    private SampleFragmentPagerAdapter pagerAdapter = new SampleFragmentPagerAdapter();

    @AfterViews
    protected void afterViews() {
        pagerAdapter.addFragment(
                MyTicketsFragment_.builder().ticketType(1).build(), R.string.my_tickets_unused);
        pagerAdapter.addFragment(
                MyTicketsFragment_.builder().ticketType(2).build(), R.string.my_tickets_used);
        viewpager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be set
        // after this call to survive.
        tabLayout.setupWithViewPager(viewpager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabAt can return null; such a tab is skipped instead of being dereferenced.
            if (tab == null) {
                continue;
            }
            tab.setCustomView(pagerAdapter.getTabView(i));
        }
    }

    @Click(R.id.iv_backbutton)
    protected void onIvBackClick() {
        onBackPressed();
    }


    /**
     * addFragment always appends a fragment and its title id together, so index i in both lists
     * describes the same page; getTabView(i) relies on that.
     */
    class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<Integer> titleResIds = new ArrayList<>();

        public SampleFragmentPagerAdapter() {
            super(getSupportFragmentManager());
        }

        public void addFragment(Fragment fragment, int titleResId) {
            fragments.add(fragment);
            titleResIds.add(titleResId);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public View getTabView(int position) {
            View view = getLayoutInflater().inflate(
                    R.layout.my_assets_tablayout_item, tabLayout, false);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            // Passing an int to setText treats it as a string resource id, which is why titles are
            // stored as ids.
            tvTitle.setText(titleResIds.get(position));
            return view;
        }
    }

}
