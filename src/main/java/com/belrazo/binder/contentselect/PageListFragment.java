/*
 * Shows the pages of a binder's files as a grid and returns the one tapped. onViewCreated wires up
 * the page container and close button, then subscribes a FileRepositoryImpl loader to the binder's
 * files. Each reply flattens the files' pages, in order, into the grid. A tapped preview is posted
 * on the event bus and the activity finishes, while the close button only finishes it. The loader
 * is released in onDestroyView.
 */
package com.belrazo.binder.contentselect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.account.BinderFolderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.FileRepositoryImpl;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.ui.files.list.OnPreviewClickListener;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.widget.MultiPagesContainer;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The step after SelectBinderFragment with "show_pages": the pages of the files at the top of the
 * picked binder ("binder_id") as a grid. A tapped page is posted as BusEvent(List of that
 * BinderPage, "action_id") carrying this fragment's arguments as its data, and the screen closes.
 */
public class PageListFragment extends BaseFragment2 implements OnPreviewClickListener, View.OnClickListener {
    private static final String TAG = "PageListFragment";
    private BinderFolderLoader loader;
    private MultiPagesContainer pagesContainer;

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
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        Board binder = new Board();
        binder.setObjectId(getArguments().getString("binder_id"));
        loader = new FileRepositoryImpl();
        // Only the binder is given; the file list comes through the subscribeFiles callback below.
        loader.setListeners(binder, null, null);
        loader.subscribeFiles(null, new Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                List<BinderPage> pages = new ArrayList<>();
                // Pages keep file order, then page order. For example, files with 2 and 3 pages
                // give 5 previews, with the second file's first page at index 2.
                for (BinderFile file : files) {
                    pages.addAll(file.getPages());
                }
                // The container is nulled in onDestroyView, so a reply that comes after that is
                // dropped.
                if (pagesContainer != null) {
                    pagesContainer.setListItems(pages);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeFiles(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void onDestroyView() {
        pagesContainer = null;
        // Cleanup happens here, matching the subscription made in onViewCreated, so no replies are
        // asked for once the view is gone.
        loader.cleanup();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the close button has this listener, so a click here closes the screen without
        // posting anything.
        NavigationUtils.finishActivity(getActivity());
    }

    /**
     * Checking a preview has no effect here; only a tap selects a page.
     */
    @Override
    public void onPreviewCheckedChanged(BinderPage page, boolean checked) {
    }

    @Override
    public void onPreviewClick(BinderPage page) {
        BusEvent event = new BusEvent(Collections.singletonList(page), getArguments().getInt("action_id"));
        event.setData(getArguments());
        EventBusHolder.getBus().post(event);
        NavigationUtils.finishActivity(getActivity());
    }
}
