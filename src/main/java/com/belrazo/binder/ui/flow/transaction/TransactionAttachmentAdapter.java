package com.belrazo.binder.ui.flow.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.support.FileTypeHelper;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.util.AttachmentUtils;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TransactionAttachmentAdapter extends RecyclerView.Adapter<TransactionAttachmentAdapter.AttachmentViewHolder> {

    /**
     * May be null. Rows still show then, but onItemClick and openAttachment do nothing.
     */
    private final Task transaction;

    /**
     * Read at click time through getOuter, so replacing it changes where later download taps go.
     * It can receive null when a row's reference has no children.
     */
    public OnAttachmentClickListener listener;

    public interface OnAttachmentClickListener {
        void onAttachmentClick(BaseEntity attachment);
    }

    private static final String TAG = "TransactionAttachmentAdapter";
    private List<BaseEntity> items = new ArrayList<>();

    public TransactionAttachmentAdapter(Task transaction, OnAttachmentClickListener listener) {
        this.transaction = transaction;
        this.listener = listener;
        super.setHasStableIds(false);
    }

    protected int getDataSize() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemCount() {
        return getDataSize();
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_todo_attachments, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Out-of-range positions give null instead of throwing. bind then shows the row as empty, with
     * the unknown-file icon and blank text.
     */
    public BaseEntity getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else return null;
    }

    /**
     * A null list is ignored and the current rows stay. An empty list clears them. The entries go
     * into the adapter's own list, so later edits to the caller's list show only after another
     * setData.
     */
    public void setData(List<BaseEntity> data) {
        Log.i(TAG, "setData: data={}", data);
        if (data == null) return;

        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Only BinderPage and Document2 references are opened. Any other type, or a null board or
     * transaction, returns with no action.
     */
    private void openAttachment(Context context, Board board, BaseEntity reference) {
        if (board == null || transaction == null)
            return;

        if (reference instanceof BinderPage || reference instanceof Document2) {
            ActivityLauncher.openAttachment(context, board, transaction, reference);
        }
    }

    class AttachmentViewHolder extends BaseViewHolder {
        private final ImageView thumbnail;
        private final TextView info;
        private final TextView dateTime;
        private final ImageView download;
        /**
         * The entity this holder currently shows, set in bindAttachment. Both click paths read it,
         * so a tap acts on what the row shows now.
         */
        private BaseEntity attachment;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            this.info = (TextView) itemView.findViewById(R.id.tv_info);
            this.dateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            this.download = (ImageView) itemView.findViewById(R.id.iv_download);
        }

        @Override
        public void bind(int position) {
            BaseEntity object = getItem(position);
            bindFirstChild(object instanceof TodoReference ? (TodoReference) object : null);

            if (download != null) {
                download.setVisibility(View.VISIBLE);
                // A fresh listener is set on each bind. It reads the attachment field when
                // clicked, so a recycled holder reports its current entity.
                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OnAttachmentClickListener listener = getOuter().listener;
                        if (listener != null)
                            listener.onAttachmentClick(attachment);
                    }
                });
            }
        }

        @Override
        public void onItemClick(View itemView, int position) {
            Log.i(TAG, "onItemClick: mFileOrPage={}, mBaseObject={}", attachment, transaction);
            if (attachment == null || transaction == null)
                return;

            // Only the object id is set on this new Board, and it is the transaction's id.
            Board instance = new Board();
            instance.setObjectId(transaction.getObjectId());
            openAttachment(BinderSdkManager.getAppContext(), instance, attachment);
        }

        /**
         * Only index 0 of the children is shown. A null reference, null children or an empty list
         * bind null, which gives the unknown-file icon and empty text.
         */
        private void bindFirstChild(TodoReference reference) {
            BaseEntity first = null;
            if (reference != null) {
                List<BaseEntity> children = reference.getReferences();
                if (children != null && !children.isEmpty()) {
                    first = children.get(0);
                }
            }
            bindAttachment(first);
        }

        /**
         * A Document2 gets its icon from itself and its name from getName. A BinderPage gets its
         * icon from its file, or the unknown-file icon when it has none. An empty name is then
         * derived from the page by AttachmentUtils, and for a Document2 that page is its first
         * page.
         */
        private void bindAttachment(BaseEntity object) {
            this.attachment = object;

            Document2 doc = null;
            String name = null;
            BinderPage page = null;
            if (object != null) {
                boolean isDoc = object instanceof Document2;
                if (isDoc) {
                    Document2 doc2 = (Document2) object;
                    page = doc2.getFirstPage();
                    name = doc2.getName();
                    doc2.getUpdatedTime();
                } else if (object instanceof BinderPage) {
                    page = (BinderPage) object;
                    page.getUpdatedTime();
                    name = page.getName();
                }

                if (isDoc) {
                    doc = (Document2) object;
                    thumbnail.setImageResource(FileTypeHelper.getFileIconRes(doc, false));
                } else if (object instanceof BinderPage) {
                    page = (BinderPage) object;
                    // doc becomes the page's file here, so the size line below can also be filled
                    // for pages.
                    doc = page.getFile();
                    if (null != doc) {
                        thumbnail.setImageResource(FileTypeHelper
                                .getFileIconRes(doc, false));
                    } else {
                        thumbnail.setImageResource(R.drawable.file_unknownfile);
                    }
                }

                if (TextUtils.isEmpty(name)) {
                    name = AttachmentUtils.getAttachmentName(page);
                }
            } else {
                thumbnail.setImageResource(R.drawable.file_unknownfile);
            }

            if (!TextUtils.isEmpty(name)) {
                info.setText(name);
            } else {
                info.setText("");
            }
            // dateTime is written only here, as a human-readable size. Rows without a document or
            // original resource show it empty.
            dateTime.setText("");
            if (null != doc && doc instanceof Document2) {
                BinderFile bfile = ((Document2) doc).getOriginalResource();
                if (bfile != null)
                    dateTime.setText(Formatter.formatFileSize(BinderSdkManager.getAppContext(), bfile.getContentLength()));
            }
        }

        /**
         * Lets the anonymous click listener in bind reach the adapter's listener field.
         */
        final TransactionAttachmentAdapter getOuter() {
            return TransactionAttachmentAdapter.this;
        }
    }
}
