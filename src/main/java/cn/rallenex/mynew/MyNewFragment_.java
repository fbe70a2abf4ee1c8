/*
 * Subclass of MyNewFragment that supplies the fragment's content view, binds its @ViewById fields
 * and routes clicks to its @Click methods. onCreate registers this object with its own
 * OnViewChangedNotifier and onCreateView inflates the layout. onViewCreated then fires the
 * notifier, whose onViewChanged looks up each view by id, sets the fields and listeners, and
 * finally calls afterViews. onDestroyView clears every view reference, and findViewById answers
 * from the stored content view only while it exists. FragmentBuilder_ creates instances of this
 * class so that this wiring is present.
 */
package cn.rallenex.mynew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallenex.rmt.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyNewFragment_ extends MyNewFragment implements HasViews, OnViewChangedListener {

    /**
     * Root view returned by onCreateView; it is null before that call and after onDestroyView.
     */
    private View contentView_;
    /**
     * Belongs to this instance only, so the single listener registered in init_ is the one told
     * when this fragment's views are ready.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the previous
        // one, so the static registration in init_ lands here. Restoring the previous notifier
        // after super.onCreate leaves any outer registration unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only inside this fragment's content view. It returns null when that view does
        // not exist yet or has been destroyed, and the binding code treats null as a missing view.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass is preferred; the layout is inflated only when super
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            contentView_ = inflater.inflate(R.layout.my_new_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References to the destroyed hierarchy are dropped, so later lookups and field reads get
        // null instead of views that are no longer shown.
        contentView_ = null;
        sdvImage = null;
        tvName = null;
        tvId = null;
        tv_wait_pay_badge = null;
        tv_wait_send_badge = null;
        tv_wait_get_badge = null;
        tv_services_badge = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this instance once the view exists and the superclass has run
        // its own setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment; build() returns a MyNewFragment_, so views and clicks
     * are wired.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up in the content view; an id absent from the layout leaves its
        // field null.
        sdvImage = (SimpleDraweeView) hasViews.findViewById(R.id.sdv_image);
        tvName = (TextView) hasViews.findViewById(R.id.tv_name);
        tvId = (TextView) hasViews.findViewById(R.id.tv_id);
        tv_wait_pay_badge = (TextView) hasViews.findViewById(R.id.tv_wait_pay_badge);
        tv_wait_send_badge = (TextView) hasViews.findViewById(R.id.tv_wait_send_badge);
        tv_wait_get_badge = (TextView) hasViews.findViewById(R.id.tv_wait_get_badge);
        tv_services_badge = (TextView) hasViews.findViewById(R.id.tv_services_badge);
        View view_rl_user_info = hasViews.findViewById(R.id.rl_user_info);
        View view_rl_all_order = hasViews.findViewById(R.id.rl_all_order);
        View view_tv_wait_pay = hasViews.findViewById(R.id.tv_wait_pay);
        View view_tv_wait_send = hasViews.findViewById(R.id.tv_wait_send);
        View view_tv_wait_get = hasViews.findViewById(R.id.tv_wait_get);
        View view_tv_services = hasViews.findViewById(R.id.tv_services);
        View view_rl_my_assets = hasViews.findViewById(R.id.rl_my_assets);
        View view_rl_tickets = hasViews.findViewById(R.id.rl_tickets);
        View view_rl_cards = hasViews.findViewById(R.id.rl_cards);
        View view_rl_photos = hasViews.findViewById(R.id.rl_photos);
        View view_rl_wallet = hasViews.findViewById(R.id.rl_wallet);
        View view_rl_setting = hasViews.findViewById(R.id.rl_setting);
        // Listeners are attached only to views that were found, so a layout without one of these
        // ids has no click for it. Each listener forwards to the matching handler in
        // MyNewFragment.
        if (view_rl_user_info != null) {
            view_rl_user_info.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyNewFragment_.this.onRlUserInfoClick();
                }
            });
        }
        if (view_rl_all_order != null) {
            view_rl_all_order.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyNewFragment_.this.onRlAllOrderClick();
                }
            });
        }
        if (view_tv_wait_pay != null) {
            view_tv_wait_pay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyNewFragment_.this.onTvWaitPayClick();
                }
            });
        }
        if (view_tv_wait_send != null) {
            view_tv_wait_send.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyNewFragment_.this.onTvWaitSendClick();
                }
            });
        }
        if (view_tv_wait_get != null) {
            view_tv_wait_get.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyNewFragment_.this.onTvWaitGetClick();
                }
            });
        }
        if (view_tv_services != null) {
            view_tv_services.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyNewFragment_.this.onTvServicesClick();
                }
            });
        }
        if (view_rl_my_assets != null) {
            view_rl_my_assets.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyNewFragment_.this.onRlMyAssetsClick();
                }
            });
        }
        if (view_rl_tickets != null) {
            view_rl_tickets.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyNewFragment_.this.onRlTicketsClick();
                }
            });
        }
        if (view_rl_cards != null) {
            view_rl_cards.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyNewFragment_.this.onRlCardsClick();
                }
            });
        }
        if (view_rl_photos != null) {
            view_rl_photos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyNewFragment_.this.onRlPhotosClick();
                }
            });
        }
        if (view_rl_wallet != null) {
            view_rl_wallet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyNewFragment_.this.onRlWalletClick();
                }
            });
        }
        if (view_rl_setting != null) {
            view_rl_setting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyNewFragment_.this.onRlSettingsClick();
                }
            });
        }
        // Called last so that afterViews sees every field and listener already set.
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MyNewFragment> {

        @Override
        public MyNewFragment build() {
            // Creates the subclass and passes the arguments collected by the builder through
            // setArguments.
            MyNewFragment_ fragment_ = new MyNewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
