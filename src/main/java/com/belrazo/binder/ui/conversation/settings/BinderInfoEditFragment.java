/*
 * Screen for editing a binder's cover, name and description, driven by a BinderInfoEditPresenter.
 * onCreate unwraps a ChannelVo from the "vo" argument, then builds and initializes the presenter
 * with the resulting entity. onViewCreated binds the views and attaches itself, which opens the
 * binder, and the presenter later calls showBinder and showError back. Taps on the three rows open
 * the cover chooser, BinderNameEditFragment or DescriptionEditFragment, with this fragment as
 * target. The name editor calls updateName back, and the chooser's result comes back through
 * onActivityResult to update the cover.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.image.ResourceUriBuilder;
import com.belrazo.binder.ui.timeline.review.ChooseCoverFragment;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class BinderInfoEditFragment extends BaseFragment3<BinderInfoEditPresenter> implements BinderInfoEditView, View.OnClickListener, ActionBarProvider {

    /**
     * Entity built from the "vo" argument in onCreate. It stays null when the argument is missing
     * or does not wrap a ChannelVo; presenter initialization then only logs a warning, and
     * attachView in onViewCreated throws IllegalStateException.
     */
    private UserBoard binder;

    private RelativeLayout coverLayout;
    protected BinderCoverContainer binderCover;
    private TextView binderNameView;
    private TextView descriptionView;

    /**
     * Opens the description editor prefilled from the presenter's session description. A null
     * description becomes "", so the editor always receives a string under "description".
     */
    private void editDescription() {
        String description = presenter.getDescription();
        String text = TextUtils.isEmpty(description) ? "" : description;
        DescriptionEditFragment fragment = new DescriptionEditFragment();
        Bundle args = new Bundle();
        args.putString("description", text);
        fragment.setTargetFragment(this, 0);
        NavigationUtils.showFragment(getActivity(), fragment, args, true,
                "BinderDescriptionEditorFragment");
    }

    /**
     * Opens BinderNameEditFragment with the current name under "binder_name". That fragment casts
     * its target back to this class and calls updateName, so the target link set here is required.
     */
    private void renameConversation() {
        BinderNameEditFragment fragment = new BinderNameEditFragment();
        Bundle args = new Bundle();
        args.putString("binder_name", binder.getName());
        fragment.setTargetFragment(this, 0);
        NavigationUtils.showFragment(getActivity(), fragment, args, true,
                "BinderNameEditorFragment");
    }

    /**
     * Opens ChooseCoverFragment with request code 103, one of the codes onChooseBinderCoverResult
     * accepts.
     */
    private void changeCover() {
        Fragment fragment = Fragment.instantiate(getActivity(), ChooseCoverFragment.class.getName(), null);
        fragment.setTargetFragment(this, 103);
        NavigationUtils
                .showFragment(getActivity(), fragment, null, false, ChooseCoverFragment.class.getName());
    }

    private void onChooseBinderCoverResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            Log.e("binder_info_edit_fragment", "onChooseBinderCoverResult(), requestCode={}, resultCode={}, data={}", requestCode, resultCode,
                    data);
            return;
        }
        // 103 is the request code used when opening the cover chooser
        if (requestCode == 101 ||
                requestCode == 102
                || requestCode == 103) {

            // The hosting activity is asked to finish before the Uri is inspected, so the
            // unsupported-file and empty-path branches also end with it closed.
            NavigationUtils.finishActivity(getActivity());

            Uri uri = data.getData();
            if (uri == null) {
                // Goes through the same showError path as presenter errors, so the user sees the
                // unsupported-file alert.
                showError(2050, "");
                return;
            }
            String scheme = uri.getScheme();
            Log.i("binder_info_edit_fragment", "onActivityResult(), scheme = " + scheme);

            String path;
            if (scheme != null) {
                if (scheme.equals("content")) {
                    path = FileUtils.getFilePath(BinderSdkManager.getAppContext(), uri);
                } else {
                    path = uri.getPath();
                }
            } else {
                path = uri.getPath();
            }
            Log.i("binder_info_edit_fragment", "onActivityResult(), path = " + path);

            if (!TextUtils.isEmpty(path)) {
                // The cover shows the local file before the upload finishes; a successful upload
                // only posts a bus event, and a failed one reaches showError.
                binderCover.setCoverUri(Uri.parse(ResourceUriBuilder.FILE.wrap(path)));
                // The "binder_cover_image" extra is passed as the second argument and may be null
                // if the chooser did not set it.
                updateCover(path, data.getStringExtra("binder_cover_image"));
            } else {
                Log.w("binder_info_edit_fragment", "onActivityResult(), path is empty");
            }
        }
    }

    private void onClose() {
        final FragmentActivity activity = getActivity();
        NavigationUtils.goBack(activity);
    }

    /**
     * Called by BinderNameEditFragment after a save; the label changes right away while the rename
     * runs through the presenter.
     */
    public void updateName(String name) {
        if (presenter != null) {
            presenter.updateName(name);
        }
        if (binderNameView != null) {
            binderNameView.setText(name);
        }
    }

    /**
     * Forwards to the presenter, which throws IllegalStateException if it was never initialized
     * with a binder.
     */
    public void updateDescription(String des) {
        if (presenter != null) {
            presenter.updateDescription(des);
        }
    }

    @Override
    public void showBinder(UserBoard binder) {
        if (binderCover != null) {
            binderCover.setBackgroundEnabled(false);
            binderCover.setBinder(binder);
        }
        if (binderNameView != null) {
            String name = SessionUtils.getDisplayName(binder);
            binderNameView.setText(name);
        }
        // A null or empty description falls back to the placeholder string R.string.Description.
        String description = presenter.getDescription();
        if (descriptionView != null) {
            if (!TextUtils.isEmpty(description)) {
                descriptionView.setText(description);
            } else {
                descriptionView.setText(getString(R.string.Description));
            }
        }
    }

    /**
     * Every code other than 2050, including rename and cover-upload failures, shows nothing.
     */
    @Override
    public void showError(int error, String msg) {
        // 2050: the picked file is not supported
        if (error == 2050) {
            MXAlertDialog.show(getContext(), getString(R.string.file_not_support), null);
        }
    }

    /**
     * The presenter ignores an empty path; the second argument is the chooser's
     * "binder_cover_image" extra.
     */
    public void updateCover(final String path, String filePath) {
        if (presenter != null) {
            presenter.updateCover(path, filePath);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean landscape) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setLeftButtonText(R.string.Back);
                actionBar.setTitle(getString(R.string.Edit));
                actionBar.hideRightButton();
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            onChooseBinderCoverResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_binder_cover) {
            changeCover();
        } else if (id == R.id.layout_binder_name) {
            renameConversation();
        } else if (id == R.id.layout_description) {
            editDescription();
        } else if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Parcelable parcel = getArguments().getParcelable("vo");
            Object obj = Parcels.unwrap(parcel);
            if (obj instanceof ChannelVo) {
                binder = ((ChannelVo) obj).toEntity();
            }
        }

        // The presenter is created even when binder is null; initialize then returns early and
        // leaves it without an interactor.
        presenter = new BinderInfoEditPresenterImpl();
        presenter.initialize(binder);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binder_info_edit, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coverLayout = view.findViewById(R.id.layout_binder_cover);
        coverLayout.setOnClickListener(this);

        binderCover = view.findViewById(R.id.binder_cover);

        binderNameView = view.findViewById(R.id.tv_binder_name);
        view.findViewById(R.id.layout_binder_name).setOnClickListener(this);

        descriptionView = view.findViewById(R.id.tv_description);
        view.findViewById(R.id.layout_description).setOnClickListener(this);

        // Attaching only after all views are bound means the showBinder calls triggered by opening
        // the binder find the text views set.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Left with Back, the page no longer hears the binder's updates. The presenter stays
        // initialized: a cover picked in the chooser that took this page's place still uploads.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }
}
