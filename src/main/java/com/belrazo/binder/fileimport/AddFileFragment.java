/*
 * Shows a horizontal list of add-file entries, either inline or as a dialog anchored to the
 * bottom, and turns a tap on an entry into a bus event and a call to ActionCallback. onCreate
 * builds an ImportPresenter from the REQUEST_FROM and current_binder_id arguments. onViewCreated
 * sets up the RecyclerView and then attaches this view, and the presenter then pushes options
 * through setListItems. setListItems sorts the options by type, turns them into MenuItem2 rows,
 * appends extra rows from a meet session or chat controller config, and may drop the type-500 row.
 * Each row's click listener writes the current folder into the arguments bundle before
 * dispatching, so the bus event and the callback both receive it.
 */
package com.belrazo.binder.fileimport;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.Space;

import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.vo.AddFileOption;
import com.belrazo.binder.ui.vo.TaskVo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class AddFileFragment extends DialogFragment implements ImportView {
    /**
     * Read when an entry is clicked, not when the list is built, so a folder set after the list
     * appears still reaches the next tap.
     */
    private Folder currentFolder = null;
    /**
     * Taken from the REQUEST_FROM argument in onCreate. The value "MEET" chooses the meet session
     * controller over the chat controller, both for extra entries and for the more-files listener.
     */
    private String requestFrom;
    private ImportDataSource presenter;
    private ActionCallback callback;
    private RecyclerView recyclerView;
    private ImportAdapter adapter;
    private Space topSpace;

    /**
     * Both controllers are cached by buildExtraEntries and read again by removeUnavailableEntries,
     * so the lookup must run first; setListItems keeps that order.
     */
    private ChatControllerImpl chatController = null;
    private MeetSessionControllerImpl meetSessionController = null;
    /**
     * Returns null when there is no arguments bundle or no id was stored. newInstance stores only
     * a non-empty id, so callers test with TextUtils.isEmpty.
     */
    private String getBinderId() {
        if (getArguments() == null) return null;
        return getArguments().getString("current_binder_id");
    }

    /**
     * Finds the controller registered in ActionListenerManager under the meet session id or the
     * binder id. Each non-null extra entry in that controller's config becomes a row with the
     * entry's own label, icon and click listener. Returns an empty list when no controller or
     * config is found.
     */
    private List<MenuItem2> buildExtraEntries() {
        List<MenuItem2> ret = new ArrayList<>();

        List<ChatConfig.AddFileEntry> extraAddFileEntries = null;
        // Meet requests take precedence; the binder branch runs only for non-meet requests that
        // have a binder id.
        if (TextUtils.equals(requestFrom, "MEET")) {
            meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().
                    getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
            if (meetSessionController != null) {
                extraAddFileEntries = meetSessionController.getMeetSessionConfig().getExtraAddFileEntries();
            }
        } else if(!TextUtils.isEmpty(getBinderId())) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().
                    getObject(getBinderId(), "ChatController");
            if (chatController != null && chatController.getChatConfig() != null
                    && chatController.getChatConfig().getExtraAddFileEntries() != null) {
                extraAddFileEntries = chatController.getChatConfig().getExtraAddFileEntries();
            }
        }

        if (extraAddFileEntries != null) {
            for (ChatConfig.AddFileEntry entry: extraAddFileEntries) {
                if (entry != null) {
                    ret.add(new MenuItem2(getString(entry.getLabelStringRes()),
                            entry.getIconDrawableRes(),
                            entry.getOnClickListener()));
                }
            }
        }
        return ret;
    }

    /**
     * False when arguments are missing, so the inline layout is the default.
     */
    private boolean isShownAsDialog() {
        return getArguments() != null && getArguments().getBoolean("show_as_dialog");
    }

    /**
     * Anchors the dialog window at the bottom centre. It is called only when isShownAsDialog is
     * true, because getDialog() is used without a null check.
     */
    private void configureDialogWindow() {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        window.setAttributes(window.getAttributes());
    }

    /**
     * The action code is the entry type for plain entries. The gallery and camera popups send 300,
     * 310, 320 or 330, or 0 when the picked item matches none of their ids.
     */
    public interface ActionCallback {
        public void onAction(int action, View view, Bundle data);
    }

    /**
     * Does nothing when the provider's client name equals the fixed name in the check. Otherwise
     * it removes the type-500 row when the relevant controller has no more-files listener: the
     * meet session controller for meet requests, the chat controller in other cases. Removal goes
     * through the iterator so the list can shrink during the scan.
     */
    private void removeUnavailableEntries(List<MenuItem2> entries) {
        if (entries == null) return;

        if (!TextUtils.equals("Belrazo Android",
                BinderSdkManager.getInstance().getBizServerFactory().getProvider().getClientName())) {
            ActionListener<Void> more = null;
            if (TextUtils.equals(requestFrom, "MEET") && meetSessionController != null) {
                more = meetSessionController.getMoreFilesActionListener();
            } else {
                if(chatController != null) {
                    more = chatController.getMoreFilesActionListener();
                }
            }
            for(Iterator<MenuItem2> iter = entries.iterator(); iter.hasNext(); ) {
                MenuItem2 i = iter.next();
                if (i.getType() == 500 && more == null) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Keeps the input order, which setListItems has already sorted by type. Icon and label come
     * from AddMenuRules.IconTable for each type, and every row gets an EntryClickListener bound to
     * that type.
     */
    private List<MenuItem2> toAddFileEntries(List<AddFileOption> options) {
        final List<MenuItem2> ret = new ArrayList<MenuItem2>(options.size());
        for (final AddFileOption curr: options) {
            final int type = curr.getType();
            final int icon = AddMenuRules.IconTable.getIconRes(type);
            final int label = AddMenuRules.IconTable.getLabelRes(type);
            ret.add(new MenuItem2(type, BinderSdkManager.getLocalizedString(label), icon, new EntryClickListener(type)));
        }
        return ret;
    }

    /**
     * Holds only the entry type. The folder, arguments, callback and presenter are all read from
     * the fragment at click time.
     */
    private class EntryClickListener implements View.OnClickListener {

        private final int type;

        EntryClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(final View view) {
            // This mutates the fragment's own arguments bundle, so later getArguments() calls,
            // including those in the popup handlers, see the folder written here. Removing first
            // keeps a folder from an earlier click from surviving when currentFolder is now null.
            Bundle args = getArguments();
            if (args.containsKey("BinderFolderVO")) {
                args.remove("BinderFolderVO");
            }
            if (currentFolder != null) {
                TaskVo taskVo = new TaskVo();
                taskVo.applyEntity(currentFolder);
                Parcelable parcelable = Parcels.wrap(taskVo);
                args.putParcelable("BinderFolderVO", parcelable);
            }

            // Types 20 and 30 open a popup and wait to post the bus event and call the callback
            // until a popup item is picked; every other type dispatches at once.
            if (type == 20) {
                // gallery
                PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        // The popup handler re-reads the arguments when the item is picked, so it
                        // still carries the folder that onClick wrote.
                        BusEvent event = new BusEvent(120);
                        event.setExtras(getArguments());
                        EventBusHolder.getBus().post(event);
                        // callback
                        if (callback != null) {
                            // This local variable hides the listener's type field. It maps the
                            // photo item to 300 and the video item to 310, and stays 0 for any
                            // other item.
                            int type = 0;
                            if (item.getItemId() == R.id.photo) {
                                type = 300;
                            } else if (item.getItemId() == R.id.video) {
                                type = 310;
                            }
                            callback.onAction(type, view, getArguments());
                        }
                        return false;
                    }
                });
                popup.inflate(R.menu.menu_addview_gallery);
                popup.show();
            } else if (type == 30) {
                // camera
                PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        BusEvent event = new BusEvent(120);
                        event.setExtras(getArguments());
                        EventBusHolder.getBus().post(event);
                        // callback
                        if (callback != null) {
                            // Maps take_photo to 320 and take_video to 330; any other item leaves
                            // 0.
                            int type = 0;
                            if (item.getItemId() == R.id.take_photo) {
                                type = 320;
                            } else if (item.getItemId() == R.id.take_video) {
                                type = 330;
                            }
                            callback.onAction(type, view, getArguments());
                        }
                        return false;
                    }
                });
                popup.inflate(R.menu.menu_addview_camera);
                popup.show();
            } else {
                // Type 500 posts no bus event. Instead it stores every option that passed the
                // presenter's filters, selected or not, under "available-entries", the key
                // RepositoriesFragment.onCreate parses.
                if (type == 500) {
                    args.putString("available-entries", RepositoriesFragment.serializeEntries(presenter.getItems()));
                } else {
                    BusEvent event = new BusEvent(120);
                    event.setExtras(args);
                    EventBusHolder.getBus().post(event);
                }
                // callback
                if (callback != null) {
                    callback.onAction(type, view, args);
                }
            }
        }
    }

    /**
     * Does nothing before onViewCreated has set recyclerView.
     */
    public void scrollToTop() {
        if(recyclerView != null){
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is created, which is why it is in onCreate rather
        // than in a view callback.
        if (isShownAsDialog()) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        }

        // newInstance always sets an arguments bundle but stores no REQUEST_FROM key, so
        // requestFrom is null unless the caller adds one.
        requestFrom = getArguments().getString("REQUEST_FROM");
        // The presenter lives from here until onDestroy, across view recreation. initialize
        // registers its preference listener.
        presenter = new ImportPresenter(BinderSdkManager.getAppContext(), getBinderId(), requestFrom);
        presenter.initialize(requestFrom);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_file_import, container, false);

        if (isShownAsDialog()) {
            configureDialogWindow();
        }

        return v;
    }

    @Override
    public void onDestroy() {
        // cleanup stops the presenter's loader and unregisters its preference listener; nulling
        // the field keeps later callbacks from reaching it.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Only the view is detached; the presenter stays alive and is reattached in onViewCreated.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Window size is set in onStart, when the dialog window exists: full width, height fitted
        // to content, 0.6 dim, and a transparent background.
        if (isShownAsDialog()) {
            Dialog dialog = getDialog();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.6f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.DialogAnimation);
        }
        // scroll back to the start shortly after the list is shown
        if (recyclerView != null) {
            // The 600 ms delayed post lets the scroll run after the layout that follows showing
            // the list.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            }, 600);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.add_file_recyclerView);

        // In dialog mode the top spacer becomes visible, and a tap on it dismisses the dialog.
        if (isShownAsDialog()) {
            topSpace = (Space) view.findViewById(R.id.space_top);
            topSpace.setVisibility(View.VISIBLE);
            topSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dismiss();
                }
            });
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImportAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Attaching must come after the adapter is set. Without a binder id, attachView calls
        // setListItems at once, and setListItems ignores the options while adapter is null.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void showError(final String error) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Orders options by ascending type; a null left side sorts first and a null right side sorts
     * last. For example, types 30, 500, 20 sort to 20, 30, 500.
     */
    private final Comparator<AddFileOption> itemComparator = new Comparator<AddFileOption>() {
        @Override
        public int compare(final AddFileOption lhs, final AddFileOption rhs) {
            if (lhs == null) {
                return -1;
            }
            if (rhs == null) {
                return 1;
            }
            if (lhs.getType() > rhs.getType()) {
                return 1;
            }
            if (lhs.getType() < rhs.getType()) {
                return -1;
            }
            if (lhs.getType() == rhs.getType()) {
                return 0;
            }
            return 0;
        }
    };

    @Override
    public void setListItems(List<AddFileOption> options) {
        // Sorts the list passed in, in place, so the presenter's own visible list is reordered as
        // well.
        Collections.sort(options, itemComparator);

        // Rows are built first, then extra entries are appended, then unavailable rows are
        // removed. Removal depends on the controllers cached by buildExtraEntries.
        if (adapter != null) {
            final List<MenuItem2> entries = toAddFileEntries(options);
            entries.addAll(buildExtraEntries());
            removeUnavailableEntries(entries);
            adapter.setItems(entries.toArray(new MenuItem2[0]));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The callback is kept as an instance field, not in the arguments bundle. A binder id is
     * stored only when non-empty.
     */
    public static AddFileFragment newInstance(ActionCallback callback, String binderId, boolean isDialog) {
        AddFileFragment fragment = new AddFileFragment();
        fragment.setCallback(callback);
        Bundle args = new Bundle();
        args.putBoolean("show_as_dialog", isDialog);
        if (!TextUtils.isEmpty(binderId)) {
            args.putString("current_binder_id", binderId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes effect at the next entry click; null makes that click remove any folder left in the
     * arguments.
     */
    public void setCurrentFolder(Folder currentFolder) {
        this.currentFolder = currentFolder;
    }
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
