/*
 * Shows the subscriptions list and reacts to its toolbar and rows. A presenter registers through
 * attach, and onStart, onStop and setUserVisibleHint then report visibility to it. The presenter
 * pushes lists in through showSubscriptions. Tapping a row records it as selected; in two-pane
 * mode the subscription id goes to the host listener, otherwise the subscription's web page opens.
 * The plus button opens the settings screen, and the left text button calls the host's onBack.
 */
package com.belrazo.binder.ui.timeline.subscription;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.webapp.WebAppActivity;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.subscription.Subscription;
import com.belrazo.util.Log;

import java.util.List;

public class SubscriptionsFragment extends BaseFragment2 implements SubscriptionsView {
    private final static String TAG = SubscriptionsFragment.class.getSimpleName();

    /**
     * onSubscriptionSelected receives the tapped subscription's id.
     */
    public interface SubscriptionsFragmentListener {
        void onBack();

        void onSubscriptionSelected(String screenName);
    }

    private SubscriptionsFragmentListener listener;
    /**
     * Set in onAttach, refreshed in onCreate and cleared in onDetach. Used as the context for
     * starting the web page.
     */
    private Context activity;
    private VisibilityListener visibilityListener;

    private SubscriptionsAdapter adapter;

    /**
     * Stores the list and redraws at once.
     */
    @Override
    public void showSubscriptions(List<Subscription> subscriptions) {
        adapter.setSubscriptions(subscriptions);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // setRetainInstance(true) keeps this instance through configuration changes without
        // running onCreate again, so the adapter and its data carry over to the new view.
        adapter = new SubscriptionsAdapter(getContext());
        setRetainInstance(true);
        Log.d(TAG, "onCreate...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView...");
        return inflater.inflate(R.layout.fragment_subscription_list, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause...");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume...");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart...");
        // Visibility is reported only after a presenter has attached. Until then the events are
        // dropped.
        if (visibilityListener != null) {
            visibilityListener.setVisible(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop...");
        if (visibilityListener != null) {
            visibilityListener.setVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBarView actionBarView = view.findViewById(R.id.subscription_action_bar);
        actionBarView.setTitle(R.string.Subscriptions);
        // In two-pane mode the left text is blank. In single pane it reads Timeline and, when
        // tapped, calls onBack.
        if (KeyboardUtils.isTwoPane(getContext())) {
            actionBarView.setLeftButtonText("");
        } else {
            actionBarView.setLeftButtonText(R.string.Timeline);
        }
        actionBarView.setRightImageButton(R.drawable.ic_plus);
        // One listener handles the whole bar and switches on the clicked view's id.
        actionBarView.setOnClickListener(toolbarClickListener);

        ListView listView = (ListView) view.findViewById(R.id.subscription_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
        if (visibilityListener != null) {
            visibilityListener.setVisible(isVisibleToUser);
        }
    }

    private final View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_left_text:
                    if (listener != null) {
                        listener.onBack();
                    }
                    break;
                case R.id.btn_right_image:
                    // Opens SubscriptionSettingFragment inside the stack activity class that
                    // ActivityLauncher returns.
                    NavigationUtils.startFragment(getActivity(),
                            ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                            SubscriptionSettingFragment.class.getName(), null);
                    break;
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView,
                        View view,
                        int position,
                        long id) {
                    Log.d(TAG, "onItemClick(position={})...", position);
                    Subscription subscription = (Subscription) adapter.getItem(position);
                    // The selection is recorded before either branch. The highlight shows the next
                    // time rows are drawn, and only in two-pane mode.
                    adapter.setSelectedId(subscription.getId());
                    // In two-pane mode the host shows the subscription. Without a host listener
                    // the tap only updates the selection.
                    if (KeyboardUtils.isTwoPane(getContext())) {
                        if (listener != null) {
                            listener.onSubscriptionSelected(subscription.getId());
                        }
                    } else {
                        String url;
                        // In single pane the subscription's URL is opened with a back button,
                        // using the list title and the subscription name.
                        url = BinderSdkManager.getInstance()
                                .getSubscriptionUrl(subscription.getId());
                        WebAppActivity
                                .startWithBackButton(activity, url,
                                        BinderSdkManager.getLocalizedString(
                                                R.string.Subscriptions), subscription.getName());
                    }
                }
            };

    @Override
    public void attach(VisibilityListener presenter) {
        this.visibilityListener = presenter;
    }

    /**
     * Without a listener, the back button and two-pane selection do nothing.
     */
    public void setListener(SubscriptionsFragmentListener listener) {
        this.listener = listener;
    }
}
