/*
 * Table adapter for binder settings that keeps its rows as a list of sections, each a list of
 * SettingsItem whose action code identifies the row. The constructor calls the buildItems hook,
 * then builds the general section at index 0 and an empty approval section at index 1. The general
 * section holds notifications, an optional category row and the email row. A CellView's section
 * and row are used directly as list indices, so adding or removing items changes what later taps
 * resolve to. Setters change item state, and getItemView turns each item into a cell.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.widget.table.adapter.TableViewAdapter;
import com.belrazo.binder.ui.widget.table.model.CategoryItem;
import com.belrazo.binder.ui.widget.table.model.CellView;
import com.belrazo.binder.ui.widget.table.model.SettingsItem;
import com.belrazo.binder.ui.widget.table.model.SettingsSection;
import com.belrazo.binder.ui.widget.table.model.SwitchMode;
import com.belrazo.binder.ui.widget.uitableview.view.TableViewCell;
import com.belrazo.binder.ui.widget.uitableview.view.TableViewHeader;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends TableViewAdapter<TableViewCell> {
    /**
     * Supplies the permission and binder flags used while building and drawing rows. It must be
     * non-null at construction, because buildGeneralSection calls it.
     */
    protected BinderPermissions host;

    /**
     * The outer index is the table section and the inner index is the row. It is filled in
     * constructor order, so the general section is section 0.
     */
    protected List<List<SettingsItem>> sections = new ArrayList<>();

    protected List<SettingsItem> generalItems;

    /**
     * Null when the category row was not created, in which case setCategoryInfo does nothing and
     * no row carries action 2.
     */
    private CategoryItem categoryItem;

    private SettingsItem emailItem;

    private SettingsItem notificationItem;

    /**
     * Created on the first setApproveVisible(true) and reused afterwards, so its enabled and
     * switch state survive hiding and showing.
     */
    private SettingsItem approveItem;

    protected List<SettingsItem> approvalItems;

    public SettingsAdapter(BinderPermissions host) {
        this.host = host;

        // These calls run inside the constructor, so a subclass override of buildItems executes
        // before that subclass's own field initializers.
        buildItems();
        buildGeneralSection();
        buildApprovalSection();
    }

    protected void buildItems() {
        // do nothing here...
    }

    private SettingsItem findItem(CellView cellView) {
        // Returns null for a null cell, a header, or an empty section; otherwise the row indexes
        // the section's list.
        if (cellView == null || cellView.isHeader())
            return null;

        int section = cellView.getSection();
        int row = cellView.getRow();

        List<SettingsItem> items = sections.get(section);
        if (items != null && !items.isEmpty())
            return items.get(row);

        return null;
    }

    private void buildGeneralSection() {
        generalItems = new ArrayList<>();

        notificationItem = new SettingsItem();
        notificationItem.setAction(12);
        notificationItem.setTitleRes(R.string.Notifications);
        generalItems.add(notificationItem);

        // The category row exists only if the host does not hide categories and
        // show_binder_category is enabled. Without it, the email row sits at row 1 instead of row
        // 2.
        if (!host.isCategoryHidden() && BooleanResourceCache.getInstance().isEnabled(R.bool.show_binder_category)) {
            categoryItem = new CategoryItem();
            categoryItem.setAction(2);
            categoryItem.setTitleRes(R.string.Category);
            generalItems.add(categoryItem);
        }

        emailItem = new SettingsItem();
        emailItem.setAction(11);
        emailItem.setTitleRes(R.string.Binder_Email_Address);
        generalItems.add(emailItem);

        sections.add(generalItems);
    }

    private void buildApprovalSection() {
        approvalItems = new ArrayList<>();
        sections.add(approvalItems);
    }

    /**
     * Works like findItem but returns the action code. For example, section 0 row 0 gives 12, the
     * notifications row, while headers and empty sections give -1.
     */
    public int getItemAction(CellView cellView) {
        if (cellView == null || cellView.isHeader())
            return -1;

        int section = cellView.getSection();
        int row = cellView.getRow();

        List<SettingsItem> items = sections.get(section);
        if (items != null && !items.isEmpty())
            return items.get(row).getAction();

        return -1;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    public void setApproveVisible(boolean visible) {
        if (approvalItems == null)
            return;

        if (visible) {
            if (host != null && approveItem == null) {
                approveItem = new SettingsItem();
                approveItem.setSwitchMode(SwitchMode.NONE);
                approveItem.setAction(13);
                approveItem.setTitleRes(R.string.Approve_New_Members);
            }

            // The contains check keeps a second call with true from adding a duplicate row. The
            // null check covers a null host, where no item was created.
            if (!approvalItems.contains(approveItem) && approveItem != null)
                approvalItems.add(approveItem);
        } else {
            // Removing an item that is absent or still null leaves the list unchanged.
            approvalItems.remove(approveItem);
        }
    }

    @Override
    public int getRowCount(int section) {
        List<SettingsItem> items = sections.get(section);
        return items == null ? 0 : items.size();
    }

    @Override
    public SettingsItem getItemForRow(Context context, CellView cellView) {
        return findItem(cellView);
    }

    @Override
    public TableViewHeader getHeaderView(Context ctx, CellView cellView, SettingsSection section, TableViewHeader view) {
        if (view == null)
            view = new TableViewHeader(ctx, cellView);

        view.setTitle(section.getTitle());

        view.getTitleView().setTextColor(BinderSdkManager.getColor(R.color.mxGrey40));
        view.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BinderSdkManager.getDimensionPixelSize(R.dimen.settings_text_size_small));
        return view;
    }

    /**
     * Title, subtitle and right image are rewritten only when item.hasChanged() is true; a title
     * resource of 0 means the text title is used instead. The action switch then overrides the
     * subtitle or the switch state. The accessory and text styling are set on every call because
     * cells are reused.
     */
    public TableViewCell getItemView(Context ctx, CellView cellView, SettingsItem item, TableViewCell cellViewToReuse) {
        int action = getItemAction(cellView);

        TableViewCell cell = cellViewToReuse;
        if (cell == null) {
            cell = new TableViewCell(ctx, cellView);
        }

        int title = item.getTitleRes();
        if (item.hasChanged()) {
            if (title != 0)
                cell.setTitle(title);
            else
                cell.setTitle(item.getTitle());

            cell.setSubtitle(item.getSubtitleText());
            // set right image
            if (TextUtils.isEmpty(item.getImageUrl()))
                cell.setRightImage(0);
            else {
                cell.getRightImageView().setVisibility(View.VISIBLE);
                ImageLoader.loadImage(cell.getRightImageView(), item.getImageUrl(), false);
            }
        }

        switch (action) {
            case 1: // binder item with thumbnail
                cell.setSubtitle(item.getSecondaryText());
                if (TextUtils.isEmpty(item.getImageUrl()))
                    cell.setImage(host.isTeamBinder() ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image);
                else {
                    cell.getImageView().setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(cell.getImageView(), item.getImageUri(), host.isTeamBinder());
                }
                break;
            case 2: // category item
                // The category row's subtitle shows the name and color stored by setCategoryInfo.
                cell.setSubtitleTextColor(categoryItem.getNameColor());
                cell.setSubtitle(categoryItem.getName());
                break;
            case 13: // approve new members item
                if (approveItem != null) {
                    cell.setSwitchOn(approveItem.isSwitchOn());
                    cell.setEnabled(approveItem.isEnabled());
                }
                break;
            default:
                break;
        }

        cell.setAccessory(item.getAccessory());

        cell.getTitleView().setTextColor(BinderSdkManager.getColor(R.color.mxGrey90));
        cell.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BinderSdkManager.getDimensionPixelSize(R.dimen.settings_text_size_medium));

        cell.getSubtitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BinderSdkManager.getDimensionPixelSize(R.dimen.settings_text_size_medium));
        return cell;
    }

    public void setCategoryInfo(String categoryName, int categoryColor) {
        if (categoryItem != null) {
            categoryItem.setName(categoryName);
            categoryItem.setColor(categoryColor);
        }
    }

    /**
     * The settings fragment passes whether the current user owns the binder as enabled, and the
     * presenter's canManageMembers result as approveNewMembers.
     */
    public void setApproveState(boolean enabled, boolean approveNewMembers) {
        if (approveItem != null) {
            approveItem.setEnabled(enabled);
            approveItem.setSwitchOn(approveNewMembers);
        }
    }

    public void setEmailItemVisible(boolean visible) {
        // With visible set to false, removes the email row from the general section. Because the
        // email row is built last in that section, no rows after it shift.
        if (!visible) {
            if (generalItems != null) {
                generalItems.remove(emailItem);
            }
        }
    }
}
