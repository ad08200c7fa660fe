/*
 * Hosts the attachment list for one transaction. The transaction comes from the
 * "arg_binder_transaction" argument, a parceled ShareVo turned into a Task with toEntity, and it
 * is read again on each call. onCreate builds the presenter and hands it the transaction.
 * onViewCreated builds the adapter and RecyclerView and only then attaches itself to the
 * presenter, whose attachView starts the fetch that ends in showAttachments. A tap on a row's
 * download icon goes back to the presenter's publishAttachment.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ShareVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class TransactionAttachmentsFragment extends
        BaseFragment3<TransactionAttachmentsPresenter> implements
        TransactionAttachmentsView, View.OnClickListener,
        ActionBarProvider {
    public static final String TAG = TransactionAttachmentsFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private RecyclerView.AdapterDataObserver dataObserver;
    private TransactionAttachmentAdapter adapter;

    public TransactionAttachmentsFragment() {
        PermissionHelper.forFragment(this);
    }

    /**
     * Returns null when there are no arguments, the key is absent or unwrapping yields null.
     */
    private Task getTransaction() {
        if (getArguments() == null) {
            return null;
        }
        if (getArguments().containsKey("arg_binder_transaction")) {
            Parcelable code = getArguments().getParcelable("arg_binder_transaction");
            ShareVo todoItemVo = Parcels.unwrap(code);
            if (todoItemVo != null) {
                return todoItemVo.toEntity();
            }
        }
        return null;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean instant) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.showLeftButton();
                actionBar.reset();
                actionBar.setTitle(getString(R.string.Attachments));
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the left text button is handled; any other view is ignored.
        if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    protected void onClose() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created and initialized before any view exists, so it already listens for reference
        // changes. Loading waits for attachView.
        presenter = new TransactionAttachmentsPresenter();
        presenter.initialize(getTransaction());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_attachments, container, false);
    }

    @Override
    public void onDestroyView() {
        // Undoes the observer and context-menu registrations made in onViewCreated, so a recreated
        // view leaves nothing on the old adapter.
        if (adapter != null)
            adapter.unregisterAdapterDataObserver(dataObserver);
        super.unregisterForContextMenu(recyclerView);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        super.registerForContextMenu(recyclerView);
        Task transaction = getTransaction();
        adapter = new TransactionAttachmentAdapter(transaction, new TransactionAttachmentAdapter.OnAttachmentClickListener() {
            @Override
            public void onAttachmentClick(BaseEntity attachment) {
                // The presenter is checked at tap time, not when the listener is made.
                if (presenter != null) {
                    ((TransactionAttachmentsPresenter) presenter).publishAttachment(attachment);
                }
            }
        });

        // onChanged is empty, so registering this observer has no visible effect.
        dataObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
            }

        };
        adapter.registerAdapterDataObserver(dataObserver);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Must follow setAdapter, because attachView starts the fetch and showAttachments drops
        // any result while adapter is null.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void showAttachments(List<BaseEntity> attachments) {
        // A null list reaches setData, which ignores it and keeps the current rows.
        if (adapter != null) {
            adapter.setData(attachments);
        }
    }
}
