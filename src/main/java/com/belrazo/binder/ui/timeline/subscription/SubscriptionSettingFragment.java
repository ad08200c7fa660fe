/*
 * Hosts the subscription settings list. onCreate builds a TimelineVisibilityController over the
 * subscription manager with this fragment as its view, and an adapter whose button taps go to that
 * presenter. onStart, onStop and setUserVisibleHint tell the presenter when the screen is shown.
 * The presenter supplies data through showSubscriptions and redraws it through refresh. The
 * presenter can also be replaced through setPresenter.
 */
package com.belrazo.binder.ui.timeline.subscription;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.subscription.Subscription;
import com.belrazo.core.subscription.SubscriptionRegistry;

import java.util.List;

public final class SubscriptionSettingFragment extends BaseFragment2
        implements SubscriptionSettingView {

    private SubscriptionSettingAdapter adapter;

    private SubscriptionSettingPresenter presenter = null;

    /**
     * Redraws from whatever array showSubscriptions last stored.
     */
    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built here, so it already exists when onStart calls setVisible.
        presenter = new TimelineVisibilityController(
                SubscriptionRegistry.getInstance()
                        .getSubscriptionManager(),
                this);
        // adapterListener is a field initializer, so it is already set by the time onCreate reads
        // it, even though it is declared lower down.
        adapter = new SubscriptionSettingAdapter(adapterListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscriptions_setting, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.setVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.setVisible(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBarView actionBarView = view.findViewById(R.id.subscription_action_bar);
        actionBarView.setTitle(R.string.Subscription_List);
        actionBarView.setLeftButtonText(R.string.Close);

        // One listener covers the whole action bar. Only a click from the view with id
        // btn_left_text closes the hosting activity.
        actionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (R.id.btn_left_text == view.getId()) {
                    getActivity().finish();
                }
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.subscription_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showSubscriptions(List<Subscription> subscriptions) {
        // Copies the list into an array and stores it. Rows change only after refresh or another
        // notify.
        adapter.setSubscriptions(subscriptions.toArray(new Subscription[0]));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The presenter is null until onCreate runs, so this check stops an earlier call from
        // failing.
        if (presenter != null) {
            presenter.setVisible(isVisibleToUser);
        }
    }

    @Override
    public void setPresenter(SubscriptionSettingPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Forwards subscribe and unsubscribe taps to the current presenter. Taps are dropped if there
     * is none.
     */
    private final SubscriptionSettingAdapter.SubscribeListener adapterListener =
            new SubscriptionSettingAdapter.SubscribeListener() {
                @Override
                public void onSubscribe(Subscription subscription) {
                    if (presenter != null) {
                        presenter.onSubscribe(subscription);
                    }
                }

                @Override
                public void onUnsubscribe(Subscription subscription) {
                    if (presenter != null) {
                        presenter.onUnsubscribe(subscription);
                    }
                }
            };
}
