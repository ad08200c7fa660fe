/*
 * Settings screen for a public board, acting as the view for BinderSettingsPresenter. onCreate
 * builds the presenter and a PublicBoard from the ChannelVo in the "vo" argument, onViewCreated
 * looks up the widgets and attaches itself, and onDestroyView cleans the presenter up. The
 * presenter fills the screen through showBinder and showCover; taps open the info editor, the
 * email page or a confirmation dialog, and a confirmed dialog calls back into the presenter
 * according to its tag.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment.DialogBuilder;
import com.belrazo.binder.image.ResourceUriBuilder;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class PublicConversationSettingsFragment extends BaseFragment3<SettingsPresenter> implements SettingsView, ActionBarProvider, View.OnClickListener {
    /**
     * Built from the fragment arguments in onCreate; stays null if they hold no ChannelVo.
     */
    private PublicBoard binder = null;

    private View binderNameLayout;
    private BinderCoverContainer coverContainer;
    private TextView binderNameText;
    private TextView binderDescText;
    private View binderNameArrow;

    private View emailLayout;

    private View deleteView;
    private View unsubscribeView;

    private void openEditInfo() {
        BinderInfoEditFragment fragment = new BinderInfoEditFragment();

        Bundle params = new Bundle();
        ChannelVo channelVo = new ChannelVo();
        // The edit screen receives a fresh ChannelVo filled from the current board, not the board
        // object itself.
        channelVo.applyEntity(binder);
        params.putParcelable("vo", Parcels.wrap(channelVo));
        NavigationUtils.showFragment(getActivity(), fragment, params, true, "binder_info_edit_fragment");
    }

    private void showDeleteDialog() {
        // A dialog needs an activity, so a detached fragment only logs and returns.
        if (getActivity() == null) {
            Log.w("org_binder_settings", "showDeleteDialog failed, activity does not exist");
            return;
        }

        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setTitle(R.string.Delete);
        builder.setMessage(BinderSdkManager.getLocalizedString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue));
        // This fragment listens to both buttons; onClickPositive tells the delete and unsubscribe
        // dialogs apart by the tag passed to showDialog.
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        AlertDialogFragment dialog = builder.build();
        showDialog(dialog, "delete_dlg");
    }

    private void openEmailSettings() {
        BinderEmailFragment emailFragment = new BinderEmailFragment();
        Bundle params = new Bundle();
        params.putString("binder_email", presenter.getEmail());
        NavigationUtils.showFragment(getActivity(), emailFragment, params, true);
    }

    private void showUnsubscribeDialog() {
        if (getActivity() == null) {
            Log.w("org_binder_settings", "showUnsubscribeDialog failed, activity does not exist");
            return;
        }

        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setTitle(R.string.Unsubscribe);
        builder.setMessage(R.string.Are_You_Sure_You_Want_To_Unsubscribe);
        builder.setPositiveButton(R.string.Unsubscribe, this);
        builder.setNegativeButton(R.string.Cancel, this);
        AlertDialogFragment dialog = builder.build();
        showDialog(dialog, "unsubscribe_dlg");
    }

    @Override
    public void showCover(String uri) {
        // The background is switched off before the new cover is set, as in showBinder.
        coverContainer.setBackgroundEnabled(false);
        Uri coverUri = Uri.parse(ResourceUriBuilder.FILE.wrap(uri));
        coverContainer.setCoverUri(coverUri);
    }

    @Override
    public void showBinder(PublicBoard binder) {
        // Ownership decides the layout: an owner gets the name arrow, a clickable name row and the
        // delete entry, anyone else only the unsubscribe entry. The email row is clickable for
        // both.
        boolean canManage = binder.isOwner();

        coverContainer.setBackgroundEnabled(false);
        coverContainer.setBinder(binder);

        binderNameText.setText(presenter.getTitle());
        binderDescText.setText(presenter.getDescription());
        binderNameArrow.setVisibility(canManage ? View.VISIBLE : View.GONE);
        binderNameLayout.setOnClickListener(canManage ? this : null);

        emailLayout.setOnClickListener(this);

        deleteView.setVisibility(canManage ? View.VISIBLE : View.GONE);
        unsubscribeView.setVisibility(!canManage ? View.VISIBLE : View.GONE);
        // Both listeners are set whatever the visibility; the hidden entry is GONE, so it cannot
        // be tapped.
        deleteView.setOnClickListener(this);
        unsubscribeView.setOnClickListener(this);
    }

    @Override
    public void close() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean hasNav) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.reset();
                actionBarView.setRightButtonText(R.string.Close);
                actionBarView.setTitle(BinderSdkManager.getLocalizedString(R.string.Settings));
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right_text:
                close();
                break;

            case R.id.layout_binder_name:
                openEditInfo();
                break;

            case R.id.layout_email:
                openEmailSettings();
                break;

            case R.id.tv_delete_binder:
                showDeleteDialog();
                break;

            case R.id.tv_unsubscribe_binder:
                showUnsubscribeDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dlgFragment) {
        // These tags must match the ones given to showDialog in showDeleteDialog and
        // showUnsubscribeDialog.
        super.onClickPositive(dlgFragment);
        String tag = dlgFragment.getTag();
        if ("unsubscribe_dlg".equals(tag)) {
            presenter.unfollowBinder();
        } else if ("delete_dlg".equals(tag)) {
            presenter.deleteBinder();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onViewCreated calls attachView, and initialize runs here
        // so the bus registration comes before any view.
        presenter = new BinderSettingsPresenter();

        Bundle bundle = getArguments();
        if (null != bundle) {
            Parcelable param = bundle.getParcelable("vo");
            // Anything other than a ChannelVo in the argument leaves binder null.
            Object objVo = Parcels.unwrap(param);
            if (objVo instanceof ChannelVo) {
                ChannelVo channelVo = (ChannelVo) objVo;
                binder = new PublicBoard(channelVo.getPrimary(),channelVo.getSecondary());
            }
        }

        if (binder == null) {
            Log.w("org_binder_settings", "can not load binder data, null UserBinder in args");
        }
        // initialize is called even with a null board; the presenter then skips opening it in
        // attachView.
        presenter.initialize(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_public_conversation_settings, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter drops its interactors and view here, so delete or unfollow called
        // afterwards throw IllegalStateException.
        presenter.cleanup();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binderNameLayout = view.findViewById(R.id.layout_binder_name);
        coverContainer = (BinderCoverContainer) view.findViewById(R.id.binder_cover);
        binderNameText = (TextView) view.findViewById(R.id.tv_binder_name);
        binderDescText = (TextView) view.findViewById(R.id.tv_binder_des);
        binderNameArrow = view.findViewById(R.id.iv_binder_name_arrow);

        emailLayout = view.findViewById(R.id.layout_email);

        deleteView = view.findViewById(R.id.tv_delete_binder);
        unsubscribeView = view.findViewById(R.id.tv_unsubscribe_binder);

        // Attaching last ensures every widget field is set before the presenter can trigger
        // showBinder.
        presenter.attachView(this);
    }


}
