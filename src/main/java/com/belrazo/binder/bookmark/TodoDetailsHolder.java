package com.belrazo.binder.bookmark;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;

class TodoDetailsHolder extends FeedViewHolder {

    private final CheckBox completedCheckBox;
    private final TextView nameText;
    private final TextView dueDateText;
    private final LinearLayout itemLayout;

    TodoDetailsHolder(Context context, View view, BookmarkAdapter adapter) {
        super(context, view, R.layout.partial_todo_details, adapter);

        completedCheckBox = view.findViewById(R.id.chk_task_completed);
        // The check box only displays the to-do's completed state, and taps on it do not toggle
        // it.
        completedCheckBox.setClickable(false);

        nameText = view.findViewById(R.id.tv_flow_todo_name);
        dueDateText = view.findViewById(R.id.tv_flow_todo_due_date);
        itemLayout = view.findViewById(R.id.layout_flow_todo_item);
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        DecoratedFeed holder = adapter.getItem(position);
        if (holder == null) {
            return;
        }

        if (itemLayout != null) {
            itemLayout.setVisibility(View.VISIBLE);
        }

        Feed feed = holder.getFeed();
        if (feed != null) {
            TodoItem3 todo = feed.getBinderTodo();
            completedCheckBox.setChecked(todo.isCompleted());
            // On each bind, a fresh inactive check-box drawable is tinted with branding colour 2
            // and set as the check box background.
            Drawable d = BinderSdkManager.getDrawableResource(R.drawable.ic_cb_inactive);
            KeyboardUtils.tintDrawable(d, BrandingManager.getInstance().getBrandingColor2());
            completedCheckBox.setBackgroundDrawable(d);

            nameText.setText(todo.getName());
            long dueTime = todo.getDueTime();
            // A due time of zero or less means no date is set, and the date text is cleared.
            // Otherwise, a due time earlier today makes isToday true, so the date is drawn in the
            // danger colour, while a date on a later day gets the regular flow date colour.
            if (dueTime > 0) {
                dueDateText.setText(DateFormatUtil.formatDate(dueTime));
                if (DateUtils.isToday(dueTime) || DateFormatUtil.isOverdue(dueTime)) {
                    dueDateText.setTextColor(
                            BinderSdkManager.getColor(R.color.mxColorDanger));
                } else {
                    dueDateText.setTextColor(
                            BinderSdkManager.getColor(R.color.flow_date_color));
                }
            } else {
                dueDateText.setText("");
            }
        }

    }

}
