/*
 * Screen that lists the binders the user can edit and moves on to a folder, page or file picker
 * for the chosen one. onCreate reads the arguments and builds the adapter and presenter.
 * onViewCreated wires up search and attaches the presenter, which shows progress and fetches
 * binders, and onActivityCreated fetches again. Results arrive in showBinders, which drops the
 * source binder when configured and drops every non-editable binder, then sorts the list. A tap
 * goes through onBinderSelected, which copies the arguments, stores the picked binder and chooses
 * the next screen from flag arguments.
 */
package com.belrazo.binder.select;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseListFragment;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.contentselect.FileListFragment;
import com.belrazo.binder.contentselect.PageListFragment;
import com.belrazo.binder.fileselect.SelectFilesFragment;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.Iterator;

import org.parceler.Parcels;

public class SelectBinderFragment extends BaseListFragment<SelectBinderPresenter> implements
        ActionBarProvider, View.OnClickListener, View.OnFocusChangeListener, SelectBinderView {
    /**
     * Created and initialized in onCreate, and attached in onViewCreated. Subclasses use it
     * directly.
     */
    protected SelectBinderPresenter presenter;
    protected BinderListAdapter adapter;
    private ClearableEditText searchBox;
    /**
     * Cached from the arguments in onCreate. It is used to pin the source binder in the sort, or
     * to drop it from the list.
     */
    private String sourceBinderId=null;
    /**
     * Binder passed in the arguments. It only supplies the default name in the create dialog.
     */
    private UserBoard argBinder = null;

    private UserBoard getBinderArgument() {
        if(super.getArguments()==null)
            return null;
        // Gives null when there are no arguments or the parcel unwraps to null.
        ChannelVo vo = Parcels.unwrap(super.getArguments().getParcelable(EXTRA_BINDER_VO));
        if(vo!=null)
            return vo.toEntity();
        else
            return null;
    }


    private String getSourceBinderId() {
        return getArguments() == null ? null : super.getArguments().getString(EXTRA_SOURCE_BINDER_ID);
    }

    private boolean shouldOnlyShowFolders() {
        return getArguments() == null ? false : super.getArguments().getBoolean(EXTRA_ONLY_SHOW_FOLDERS);
    }

    private boolean shouldShowFiles() {
        // With no arguments at all this gives true. With arguments that lack the key it gives
        // false, so files are then shown only when asked for.
        return getArguments() == null ? true : super.getArguments().getBoolean(EXTRA_SHOW_FILES, false);
    }

    private boolean shouldShowPages() {
        return getArguments() == null ? false : super.getArguments().getBoolean(EXTRA_SHOW_PAGES);
    }

    private boolean shouldShowBinderDirectly() {
        return getArguments() == null ? false : super.getArguments().getBoolean(EXTRA_SHOW_BINDER_DIRECTLY);
    }

    protected boolean shouldShowCurrentBinder() {
        // The resource flag overrides the argument: when it is off, the current binder is never
        // shown. When it is on, the argument defaults to true.
        if (!BooleanResourceCache.getInstance().isEnabled(R.bool.enable_current_on_binder_select)) {
            return false;
        }
        return getArguments() == null ? true : super.getArguments().getBoolean(EXTRA_SHOW_CURRENT_BINDER, true);
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity());
    }

    protected void loadBinders() {
        if (presenter != null) {
            presenter.retrieveBinders();
        }
    }

    protected boolean isEditable(UserBoard binder) {
        // A null binder is never editable. Otherwise editable means an access type of 200 or more.
        return binder!=null && (binder!=null && binder.getAccessType() >= 200);
    }

    protected boolean isSelectable(UserBoard binder) {
        // Subclasses may narrow this. ForwardBinderFragment makes it always false.
        return isEditable(binder);
    }


    private final static String EXTRA_BINDER_VO = "UserBinderVO";
    private final static String EXTRA_SHOW_CURRENT_BINDER = "show_current_binder";
    private final static String EXTRA_SHOW_BINDER_DIRECTLY = "show_binder_directly";
    private final static String EXTRA_ONLY_SHOW_FOLDERS = "only_show_folders";
    private final static String EXTRA_SOURCE_BINDER_ID = "sourceBoardId";
    private final static String EXTRA_SHOW_PAGES = "show_pages";
    private final static String EXTRA_SHOW_FILES = "show_files";
    private final static String EXTRA_BINDER_ID = "binder_id";

    private final static String TAG = "select_binder_fragment";
    private final static String TAG_CREATE_CHAT_TEAM_DLG = "create_binder_dlg";

    /**
     * Which screen comes next goes by precedence: only-folders, then pages, then files. If none of
     * the three applies, nothing happens. With no arguments at all, files wins, because
     * shouldShowFiles defaults to true.
     */
    protected void onBinderSelected(UserBoard binder) {
        if (!isSelectable(binder)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }

        Bundle extras = new Bundle();

        Bundle args = super.getArguments();
        if (args != null) {
            // Every incoming argument is passed on to the next screen, so flags such as an action
            // id reach it too.
            extras.putAll(args);
        }

        extras.remove(EXTRA_BINDER_VO);
        ChannelVo vo = new ChannelVo();
        vo.applyEntity(binder);
        // The picked binder replaces any argument binder under the same key, so the next screen
        // receives the one that was tapped.
        extras.putParcelable(EXTRA_BINDER_VO, Parcels.wrap(vo));

        if (shouldOnlyShowFolders()) {
            SelectFilesFragment fragment = new SelectFilesFragment();
            NavigationUtils.showFragment(getActivity(), fragment, extras, true,
                    SelectFilesFragment.TAG);
        } else if (shouldShowPages()) {
            // The page and file lists also get the plain board id under "binder_id". The folder
            // picker gets only the VO.
            extras.putString(EXTRA_BINDER_ID, binder.getBoardId());
            PageListFragment fragment = new PageListFragment();
            NavigationUtils.showFragment(getActivity(), fragment, extras, true);
        } else if (shouldShowFiles()) {
            extras.putString(EXTRA_BINDER_ID, binder.getBoardId());
            FileListFragment fragment = new FileListFragment();
            NavigationUtils.showFragment(getActivity(), fragment, extras, true);
        }
    }

    @Override
    public void showBinders(Collection<UserBoard> binders) {
        if (adapter == null) {
            // adapter is null after onDestroy, so a late fetch result is dropped here.
            return;
        }
        // A lone binder is opened straight away when asked for, before any filtering. The list is
        // still filled below.
        if ((binders != null) && (binders.size() == 1) && shouldShowBinderDirectly()) {
            for (UserBoard binder : binders) {
                onBinderSelected(binder);
            }
        }

        adapter.clear();
        // Filter out current binder
        if (!shouldShowCurrentBinder()) {
            if (binders != null) {
                // The caller's collection is changed in place through its iterator, so it must
                // support removal. Only the first row with the source id is removed.
                Iterator<UserBoard> iterator = binders.iterator();
                while (iterator.hasNext()) {
                    UserBoard binder = iterator.next();
                    // An empty source id matches nothing, so no row is removed.
                    if (!TextUtils.isEmpty(sourceBinderId) && TextUtils.equals(binder.getBoardId(), sourceBinderId)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        // remove binders the user can only view
        if (binders != null && binders.size() > 0) {
            Iterator<UserBoard> iterator = binders.iterator();
            while (iterator.hasNext()) {
                UserBoard binder = iterator.next();
                if (!isEditable(binder)) {
                    // After this loop every row added to the adapter passes isEditable.
                    iterator.remove();
                }
            }
        }

        if (binders != null) {
            adapter.addAll(binders);
        }
        // Sorting after addAll puts the source binder on top whenever it was kept.
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Only the create dialog gets custom content. Any other tag returns null.
        if (TAG_CREATE_CHAT_TEAM_DLG.equals(dialog.getTag())) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);

            EditText et = (EditText) view.findViewById(R.id.editText);
            // prefill with a copy name of the argument binder
            {
                UserBoard binder = argBinder;
                if (binder != null) {
                    // Prefills the name from the _s_Copy string and the argument binder's name.
                    // The whole text is selected, so typing replaces it.
                    String text = getString(R.string._s_Copy, binder.getName());
                    et.setText(text);
                    et.setSelection(0, text.length());
                }
            }
            return view;
        }
        return null;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isMultiSelector){
        // Title "Select", no left button, and a right button reading Cancel. onClick closes the
        // activity when btn_right_text is clicked.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Select);
                actionBarView.hideLeftButton();
                actionBarView.setRightButtonText(R.string.Cancel);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A second fetch, after the one started by attachView in onViewCreated.
        loadBinders();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            hideKeyboard();
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if (TAG_CREATE_CHAT_TEAM_DLG.equals(dialog.getTag())) {
            EditText et = (EditText) dialog.getContentView().findViewById(R.id.editText);

            String teamName = et.getText().toString();
            // An empty name creates nothing, but the keyboard is still hidden.
            if (!TextUtils.isEmpty(teamName)) {
                if (presenter != null) {
                    presenter.createBinder(teamName);
                }
            }
            KeyboardUtils.hideKeyboard(getActivity(), et);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceBinderId = getSourceBinderId();
        argBinder = getBinderArgument();
       // Supplies the row views. newView builds the ViewHolder and stores it as the tag, and
       // bindView fills it in: black title text for editable binders and grey otherwise, the
       // accessory only for selectable binders, and the external indicator only when the binder is
       // external and the resource flag is on.
       adapter = new BinderListAdapter(this.getActivity()) {
            @Override
            protected void bindView(View view, Context context, int position) {
                UserBoard binder = super.getItem(position);
                if (binder == null) {
                    return;
                }

                ViewHolder holder = (ViewHolder) view.getTag();
                String name = SessionUtils.getDisplayName(binder);
                if (TextUtils.isEmpty(name)) {
                    // A missing display name shows as a blank title rather than leaving the
                    // recycled row's old text.
                    name = "";
                }
                holder.title.setText(name);
                holder.title.setTextColor(BinderSdkManager.getColor(isEditable(binder) ?
                        android.R.color.black : R.color.mxGrey20));
                holder.cover.setBinder(binder);
                holder.accessory.setVisibility(isSelectable(binder) ? View.VISIBLE : View.GONE);
                holder.externalIndicator.setVisibility(binder.isExternal() && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_external_indicator) ? View.VISIBLE : View.GONE);
            }

            @Override
            protected View newView(Context context, int position,
                    ViewGroup arg2, int itemType) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.item_select_binder, null);
                ViewHolder holder = new ViewHolder();

                holder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.accessory = (ImageView) view.findViewById(R.id.accessory);
                holder.externalIndicator = (ImageView) view.findViewById(R.id.external_indicator);

                view.setTag(holder);
                // Paired with ViewInjector.unbind(adapter) in onDestroy.
                ViewInjector.inject(this, view);
                return view;
            }
        };
        // Must be set before the first sort so that the source binder is pinned.
        adapter.setSourceBinderId(sourceBinderId);
        super.setAdapter(adapter);

        presenter = new SelectBinderPresenterImpl();
        // initialize registers the presenter on the event bus and builds its repository. This must
        // happen before attachView in onViewCreated.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is unbound and then cleared. The adapter null checks in showBinders and the
        // listeners turn later callbacks into no-ops.
        ViewInjector.unbind(adapter);
        adapter = null;
    }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        if (!isFocused) {
            KeyboardUtils.hideKeyboard(getActivity(), view);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchBox = (ClearableEditText) view.findViewById(R.id.et_search);
        searchBox.setOnEventListener(new ClearableEditText.OnSearchEventListener() {
            @Override
            public void onSearchTextChanged(String s) {
                if (adapter != null) {
                    // The text is set first, then the filter runs. Clearing the box also hides the
                    // keyboard.
                    adapter.setFilterText(s);
                    adapter.applyFilter();
                    if (TextUtils.isEmpty(s)) {
                        KeyboardUtils.hideKeyboard(getActivity(), searchBox);
                    }
                }
            }

            @Override
            public void onSearchCleared() {

            }
        });
        searchBox.setOnFocusChangeListener(this);

        ListView listView = super.getListView();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                if (adapter == null) {
                    return;
                }

                // When scrolling stops, the adapter is told and the rows are redrawn.
                if (scrollState == SCROLL_STATE_IDLE) {
                    adapter.setScrolling(false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        // Shows progress and starts a fetch, so the presenter from onCreate must exist by this
        // point.
        presenter.attachView(this);
    }

    @Override
    public void showError(int errorCode, String error) {

    }

    @Override
    public void onBinderCreated(UserBoard binder) {
        // A newly created binder is opened right away, then the list is reloaded so that it
        // includes the new binder.
        onBinderSelected(binder);
        loadBinders();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        if (position > super.getListAdapter().getCount()) {
            return;
        }

        // The keyboard is hidden before any navigation that onBinderSelected may start.
        KeyboardUtils.hideKeyboard(getActivity(), getView());
        UserBoard binder = (UserBoard) super.getListAdapter().getItem(position);
        if (binder == null) {
            return;
        }

        onBinderSelected(binder);
    }
}
