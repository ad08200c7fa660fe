/*
 * Lists contact groups as shelf rows, each with a title and a nested horizontal HListView that
 * shows the group's binders through its own BinderListAdapter. newView inflates a row and stores a
 * ShelfViewHolder as its tag. bindView fetches that holder, binds the group and routes clicks on
 * the arrow and "more" views to onClick. onClick opens AddBindersFragment for the category kept in
 * the clicked view's tag. A context menu on the nested list offers a set-category entry, and sort
 * orders the groups by descending type.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.category.CategoryPickerFragment;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.ListAdapter2;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.vo.ContactGroup;
import com.belrazo.binder.ui.vo.CategoryVo;
import com.belrazo.util.Log;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.Comparator;

import org.parceler.Parcels;

public class CategoryListAdapter extends ListAdapter2<ContactGroup> implements View.OnClickListener {

    private static final String TAG = CategoryListAdapter.class.getSimpleName();
    private Context context;

    public CategoryListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        Log.d(TAG, "bindView(), position = {}", position);
        ContactGroup category = getItem(position);
        int type = getItemViewType(position);
        ShelfViewHolder holder = (ShelfViewHolder) (convertView.getTag());
        // getItemViewType returns 0 for every position, so bind runs for every row.
        if (type == 0) {
            holder.bind(context, category, position);
        }
        // Listeners are set again on each bind because recycled rows reuse the same views.
        holder.arrowView.setOnClickListener(this);
        holder.moreView.setOnClickListener(this);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup convertView, int type) {
        Log.d(TAG, "newView(), position = {}", position);
        ShelfViewHolder holder = new ShelfViewHolder();
        View rowView = null;
        if (getItemViewType(position) == 0) {
            rowView = LayoutInflater.from(context).inflate(R.layout.row_shelf_item, null);
            holder.titleView = (TextView) rowView.findViewById(R.id.tv_shelf_item_title);
            holder.bindersList = (HListView) rowView.findViewById(R.id.lv_shelf_item_binders_list);
            holder.moreView = (TextView) rowView.findViewById(R.id.tv_shelf_item_more);
            holder.arrowView = (ImageView) rowView.findViewById(R.id.iv_shelf_item_arrow);
        }
        ViewInjector.inject(this, rowView);
        rowView.setTag(holder);
        return rowView;
    }

    private class ShelfViewHolder {

        public TextView titleView;
        public HListView bindersList;
        public ImageView arrowView;
        public TextView moreView;
        private BinderListAdapter bindersAdapter = null;

        public void bind(Context context, final ContactGroup contactGroup, int position) {
            titleView.setText(contactGroup.getTitle());
            moreView.setText(BinderSdkManager.getLocalizedString(R.string.add_binders));
            // A new nested adapter is built on each bind, with the group type passed as its view
            // mode so that type 5 groups show conversation avatars. It is filled and sorted newest
            // first before being attached.
            bindersAdapter = new BinderListAdapter(context);
            bindersAdapter.setViewMode(contactGroup.getType());
            bindersAdapter.addAll(contactGroup.getPeople());
            bindersAdapter.sort();
            bindersList.setAdapter(bindersAdapter);
            bindersList.setFocusable(false);
            bindersList.setClickable(false);
            // A tapped item is looked up by position in the nested adapter, and the app navigates
            // to that binder.
            bindersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View v, int p, long id) {
                    UserBoard binder = bindersAdapter.getItem(p);
                    Navigator.navigateToUserBinder(CategoryListAdapter.this.context, binder);
                }
            });
            bindersList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    if (bindersList == null || bindersAdapter == null) {
                        return;
                    }

                    int selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
                    UserBoard binder = bindersAdapter.getItem(selectedPosition);
                    if (binder == null) {
                        return;
                    }
                    // A conversation with exactly two members is treated as one-to-one and gets no
                    // menu entry, so it cannot be given a category from here.
                    if (binder.isConversation() && binder.getTotalMembers() == 2) {
                        return;
                    }
                    // Group id 15 and item id 0 identify this entry to whatever handles the menu
                    // selection.
                    menu.add(15, 0, 0, R.string.set_category);
                }
            });
            // Only type 3 and type 0 groups show the add controls. Their TeamCategory is stored in
            // both tags so that onClick can read it back.
            if (contactGroup.getType() == 3 || contactGroup.getType() == 0) {
                arrowView.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.VISIBLE);
                arrowView.setTag(contactGroup.getCategory());
                moreView.setTag(contactGroup.getCategory());
            } else {
                arrowView.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_shelf_item_arrow || id == R.id.tv_shelf_item_more) {
            // The tag is the group's category as set in bind and may be null. In that case the
            // fragment starts with an empty argument bundle.
            TeamCategory category = (TeamCategory) v.getTag();
            new CategoryPickerFragment();
            Bundle args = new Bundle();
            if (category != null) {
                CategoryVo categoryVO = new CategoryVo();
                categoryVO.applyEntity(category);
                // The category value object is wrapped with Parceler and stored under the key
                // UserCategoryVO for the fragment.
                Parcelable categoryParcelable = Parcels.wrap(categoryVO);
                args.putParcelable("UserCategoryVO", categoryParcelable);
            }
            NavigationUtils.startFragment(context, ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), AddBindersFragment.class.getName(), args, "category_add_binders_fragment");
        }
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Orders groups by descending type. For example, types 0, 5 and 4 come out as 5, 4, 0.
     */
    private Comparator<ContactGroup> categoryComparator = new Comparator<ContactGroup>() {

        @Override
        public int compare(ContactGroup lhs, ContactGroup rhs) {
            int type1, type2;
            type1 = lhs.getType();
            type2 = rhs.getType();
            if (type1 < type2) {
                return 1;
            } else if (type1 > type2) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public void sort() {
        super.sort(categoryComparator);
    }
}
