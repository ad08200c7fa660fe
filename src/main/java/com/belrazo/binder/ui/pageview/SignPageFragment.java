/*
 * Shows the pages of one file as previews and closes when a page is picked or the close button is
 * pressed. onCreate reads the view model from the "vo" argument and builds either a SignatureFile
 * or a plain Document2 holding only its id and object id. It hands that file to a new
 * SignPagePresenterImpl. onViewCreated then attaches this fragment, and the presenter pushes the
 * file's pages into the pages container. Picking a preview posts the page on the event bus before
 * finishing the activity.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.files.list.OnPreviewClickListener;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.widget.MultiPagesContainer;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

/**
 * <p>
 * A {@link android.app.Fragment} used to show all the pages in the signature file.
 * </p>
 */
public class SignPageFragment extends BaseFragment2 implements ActionBarProvider, SignPageView, OnPreviewClickListener,
        View.OnClickListener {
    private SignPagePresenter presenter;
    private Document2 signatureFile;
    private MultiPagesContainer pagesContainer;

    /**
     * Returns null when the fragment has no arguments. Otherwise it unwraps the Parceler-wrapped
     * view model stored under "vo".
     */
    private SignatureVo getViewModelArgs() {
        if (getArguments() == null) {
            return null;
        }
        Parcelable p = getArguments().getParcelable("vo");
        return Parcels.unwrap(p);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean portrait) {
        // configure reads signatureFile, which is assigned in onCreate, so the config must only be
        // applied after onCreate has run.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(signatureFile.getName());
                actionBarView.hideLeftButton();
                actionBarView.setRightButtonText(R.string.Close);
            }
        };
    }

    /**
     * Registered on the close button in onViewCreated. Every click routed here finishes the
     * activity, whatever view was clicked.
     */
    @Override
    public void onClick(View v) {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SignPagePresenterImpl();
        SignatureVo vo = getViewModelArgs();
        // Arguments are required: a null view model throws here. A selected view model produces a
        // SignatureFile, any other produces a plain Document2.
        if (vo.isSelected()) {
            signatureFile = new SignatureFile();
        } else {
            signatureFile = new Document2();
        }
        signatureFile.setId(vo.getId());
        signatureFile.setObjectId(vo.getObjectId());
        // Must happen before attachView in onViewCreated, because attachView sends pages only when
        // the presenter already holds a file.
        presenter.initialize(signatureFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_page_group, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagesContainer = (MultiPagesContainer) view.findViewById(R.id.multi_pages_container);
        pagesContainer.setOnPreviewClickListener(this);
        presenter.attachView(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void setListItems(List<BinderPage> listItems) {
        pagesContainer.setListItems(listItems);
    }

    @Override
    public void onPreviewCheckedChanged(BinderPage page, boolean checked) {
    }

    @Override
    public void onPreviewClick(BinderPage page) {
        // Posts the chosen page with event code 169 so that a bus subscriber can react to the
        // choice, then closes the activity.
        BusEvent evt = new BusEvent(page, 169);
        EventBusHolder.getBus().post(evt);
        NavigationUtils.finishActivity(getActivity());
    }
}
