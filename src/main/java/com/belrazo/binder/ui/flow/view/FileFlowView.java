package com.belrazo.binder.ui.flow.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.support.FileTypeHelper;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flow.BaseFlowView;
import com.belrazo.binder.ui.util.FileUtil;
import com.belrazo.binder.ui.util.LinkUtil;
import com.belrazo.sdk.R;

import org.apache.commons.lang3.StringUtils;

public class FileFlowView extends BaseFlowView<Document2> implements View.OnClickListener {

    private ImageView picImage;
    private TextView titleView;
    private ImageView playButton;
    private RelativeLayout picContainer;
    private TextView fileInfoText;
    private ViewGroup fileInfoLayout;
    private BrandingSwitch todoSwitch;
    private TextView todoTitleView;
    private RelativeLayout todoOptionLayout;
    private ItemActionListener listener;
    private View lineLayout;
    private boolean todoVisible = true;

    public FileFlowView(Context context, View inflatedParentView, Listener listener,
                        View.OnClickListener todoListener) {
        // Delegates with transparent set to false.
        this(context, inflatedParentView, listener, todoListener, false);
    }

    public FileFlowView(Context context, View inflatedParentView, Listener listener,
                        View.OnClickListener todoListener, boolean transparent) {
        // The last base argument is always the inverse of transparent.
        super(context, inflatedParentView, listener, transparent, !transparent);
        fileInfoLayout = (ViewGroup) inflatedParentView.findViewById(R.id.layout_file_info);
        picImage = (ImageView) inflatedParentView.findViewById(R.id.iv_pic_src);
        picImage.setOnClickListener(this);
        // The picture stays hidden until updatePreview shows it during bindItem.
        picImage.setVisibility(View.GONE);
        titleView = (TextView) inflatedParentView.findViewById(R.id.tv_title);
        playButton = (ImageView) inflatedParentView.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        picContainer = (RelativeLayout) inflatedParentView.findViewById(R.id.l_pic_container);
        fileInfoText = (TextView) inflatedParentView.findViewById(R.id.tv_file_info);
        todoSwitch = (BrandingSwitch) inflatedParentView.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = (RelativeLayout) inflatedParentView.findViewById(R.id.layout_todo_option);
        updateTodoVisibility();
        todoTitleView = (TextView) inflatedParentView.findViewById(R.id.switch_todo_title);
        if (null != todoSwitch) {
            if (null != todoTitleView) {
                // The title colour starts from the switch's current checked state, and the change
                // listener keeps it in step.
                todoTitleView.setTextColor(BinderSdkManager.getColor(todoSwitch.isChecked() ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
            }
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns false so the switch still handles the touch itself.
                    checkedByCode = false;
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener is null until setItemActionListener is called, so early changes
                    // only recolour the title.
                    if (FileFlowView.this.listener != null) {
                        FileFlowView.this.listener.onTodoCheckedChanged(buttonView, isChecked);
                    }
                    if (null != todoTitleView) {
                        todoTitleView.setTextColor(BinderSdkManager.getColor(isChecked ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });
        }
        lineLayout = inflatedParentView.findViewById(R.id.line_layout);
    }

    @Override
    public void bindItem(int position) {
        // With skipFirstItem set, position 0 is left completely unbound, including the base
        // binding.
        if (skipFirstItem && position == 0) {
            return;
        }
        super.bindItem(position);

        if (todoVisible) {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.VISIBLE);
            }
            updatePreview(false);

            BinderPage firstPage = null;
            BinderFile originalResource = null;
            long createdTime = 0;
            String fileName = null;
            UserInfo creator = null;

            Document2 bindObject = (Document2) data;
            fileName = LinkUtil.getDisplayName(bindObject);
            createdTime = bindObject.getCreatedTime();
            firstPage = bindObject.getFirstPage();
            // The creator comes from the first page, falling back to the original resource. It can
            // stay null, and is passed on as null.
            if (firstPage != null) {
                creator = firstPage.getCreator();
            }
            if (null == creator) {
                originalResource = bindObject.getOriginalResource();
                if (originalResource != null) {
                    creator = originalResource.getCreator();
                }
            }

            titleView.setText(fileName);
            String extention = FileUtil.getExtension(data);
            // The extension is uppercased into the x_file text, so "pdf" shows as PDF. A null or
            // empty extension shows Unknown instead.
            if (!StringUtils.isEmpty(extention)) {
                fileInfoText.setVisibility(View.VISIBLE);
                fileInfoText.setText(context.getString(R.string.x_file, extention.toUpperCase()));
            } else {
                fileInfoText.setVisibility(View.VISIBLE);
                fileInfoText.setText(context.getString(R.string.Unknown));
            }

            bindCreatorInfo(creator, createdTime);
        } else {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Update preview of the file
     */
    private void updatePreview(boolean isAniGif) {
        // Returns early when no data is bound. Otherwise it shows the picture, hides the play
        // button, and sets the icon from the file's type.
        Document2 file = (Document2) data;
        if (null == file) {
            return;
        }
        BinderPage firstPage = file.getFirstPage();
        if (null != picImage) {
            picImage.setVisibility(View.VISIBLE);
        }

        if (null != playButton) {
            playButton.setVisibility(View.GONE);

        }
        if (file != null) {
            picImage.setImageResource(FileTypeHelper.getFileIconRes(file, false));
        } else {
            picImage.setImageResource(R.drawable.file_type_default);
        }
        picImage.setTag(R.id.glide_image_view_tag, "");

        if (null != picContainer) {
            // The container background is cleared, so only the icon shows.
            picContainer
                    .setBackgroundDrawable(null);
        }
    }

    protected void hideTodoLayout() {
        if (null != todoOptionLayout) {
            todoOptionLayout.setVisibility(View.GONE);
        }
        if (null != lineLayout) {
            lineLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updateTodoVisibility() {
        if (null != todoOptionLayout) {
            todoOptionLayout.setVisibility(todoVisible && editable && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        updateTodoVisibility();
    }

    public void setTodoEnabled(boolean visibility){
        // Only stores the flag. It takes effect at the next bindItem or updateTodoVisibility call.
        todoVisible = visibility;
    }

    @Override
    protected boolean isTodoPending() {
        if (editable) {
            if (null != todo && !todo.isCompleted()) {
                return true;
            }
        }
        return false;
    }

    protected void setTodoChecked(boolean checked) {
        if (null != todoSwitch) {
            // Changing the checked state also fires the switch's change listener, so
            // ItemActionListener hears changes made from code as well.
            todoSwitch.setChecked(checked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_play_btn) {
            // The page and image view are read from view tags. The GIF loads only for a non-null
            // GIF page, and the play button then hides.
            BinderPage page = (BinderPage) v.getTag(R.id.tag_key_1);
            ImageView imageView = (ImageView) v.getTag(R.id.tag_key_2);
            if (null != page && page.isGifPage()) {
                LinkUtil.loadGif(page, imageView);
                v.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_pic_src) {
            if (null != listener) {
                listener.onPreviewAction(v, todo, (Document2) data);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onPreviewClick(final View v, int position) {
        if (null != listener) {
            listener.onPreviewAction(v, todo, (Document2) data);
        }
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public interface ItemActionListener {
        void onPreviewAction(View view, TodoItem2 todoItem, Document2 file);

        void onTodoCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }
}
