/*
 * Drives the binder options screen. It owns a BinderApi, listens to its callbacks and to an Otto
 * event bus, and pushes member lists, settings, privileges and dialogs into the attached
 * BinderOptionsCallback. Calls must come in order: initialize creates the BinderApi and registers
 * on the bus, attachView opens the binder and fetches privileges, and cleanup drops the view,
 * releases the BinderApi and unregisters. The UserBoard, the Board built in attachView, the three
 * privilege sets and the owner-delegate flag are set by callbacks and read by the permission
 * queries. Callbacks test the view for null before touching it, since results can arrive after
 * cleanup has cleared it.
 */
package com.belrazo.binder.ui.conversation.settings;


import com.squareup.otto.Subscribe;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.org.OrgCapabilities;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.CategoryManager;
import com.belrazo.binder.account.ChatApi;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.FlagBits;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BinderOptionsPresenterImpl extends BasePresenter<BinderOptionsCallback, ChannelVo>
        implements BinderOptionsPresenter, BinderPermissions {
    private final static String TAG = "";
    /**
     * Created in initialize and released in cleanup, so it is null before and after. Most methods
     * treat null as a no-op, while attachView, openBinderInfoEdit and deleteBinder throw.
     */
    private BinderApi binderApi;
    /**
     * Built fresh in attachView from the UserBoard's board id and null until then; canEditBinder,
     * canInviteMembers, canManageMembers, refreshMembers and getPrivileges check for that.
     */
    private Board board;
    /**
     * Created once in the constructor. initialize fills its object id and id from the ChannelVo,
     * and bus events are matched against it.
     */
    private UserBoard userBoard;
    /**
     * Set by bus event 130 just before addMemberToCategory reads it.
     */
    private TeamCategory teamCategory = null;
    /**
     * The three privilege sets are filled either by the org capability fetch in attachView or by
     * applyDefaultPrivileges, and getPrivileges picks one by the board's access type.
     */
    private FlagBits ownerPrivileges;
    private FlagBits editorPrivileges;
    private FlagBits viewerPrivileges;
    /**
     * For the board owner this flag is read from AppSession; for everyone else it comes from the
     * has_board_owner_delegate setting. It feeds setApproveState and canManageMembers.
     */
    private boolean ownerDelegateEnabled;

    public BinderOptionsPresenterImpl() {
        this.userBoard = new UserBoard();
    }

    /**
     * Fallback used when the owner has no org id or the capability fetch fails. The view is
     * refreshed afterwards so it rereads getPrivileges.
     */
    private void applyDefaultPrivileges() {
        ownerPrivileges = new FlagBits(16380L);

        editorPrivileges = new FlagBits(16364L);

        viewerPrivileges = new FlagBits(12288L);

        if (view != null) {
            view.refreshSettings();
        }
    }

    /**
     * Rebuilds both member sections from the session board held by binderApi, not from the board
     * field. It runs on every page or board load and on every change.
     */
    private void updateMemberLists() {
        if (null == binderApi) {
            return;
        }

        Board board = binderApi.getSession();

        boolean onBoard = false;
        List<BoardUser> listAll = board.fetchMembers(false);
        List<BoardUser> listMembers = new ArrayList<>();
        List<BoardUser> listAdmins = new ArrayList<>();
        // Members whose user type is 100 go to the manager section and all others to the member
        // section; for example, types 100, 200 and 100 give two managers and one member.
        if (listAll != null && listAll.size() > 0) {
            for (BoardUser u : listAll) {
                if (u.getUserType() == 100) {
                    listAdmins.add(u);
                } else {
                    listMembers.add(u);
                }
            }
        }

        if (view != null) {
            view.showMemberSection(listMembers, binderApi.isReady());
            view.showManagerSection(listAdmins, binderApi.isReady());
        }

        // When the current user is not among the fetched members, the owner options are hidden.
        for (BoardUser u : listAll) {
            if (u.isMyself()) {
                onBoard = true;
                break;
            }
        }

        if (!onBoard) {
            if (view != null) {
                view.hideOwnerOptions();
            }
        }

    }

    @Override
    public void attachView(BinderOptionsCallback v) {
        // The view is stored before the checks, so it stays set even when the binderApi check
        // throws.
        this.view = v;

        // initialize must already have run with non-null data, because only it creates binderApi.
        if (null == binderApi) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (null == view) {
            throw new IllegalStateException("mView must not be null");
        }

        // A new Board holding just the board id taken from the UserBoard; the later permission
        // checks and view updates read this object.
        this.board = new Board();
        board.setBoardId(userBoard.getBoardId());
        binderApi.openBinder(userBoard, null);

        if (userBoard != null) {
            // When the owner has an org id, privileges come from that organization; otherwise the
            // defaults apply at once.
            if (userBoard.getOwner() != null &&
                    !InputUtils.isEmpty(userBoard.getOwner().getOrgId())) {
                OrgCapabilities.fetchGroupCap(userBoard.getOwner().getOrgId(),
                        new Callback<Map<String, Object>>() {
                            @Override
                            public void onCompleted(Map<String, Object> result) {
                                if (result != null) {
                                    // Each key that is present replaces one privilege set and a
                                    // missing key leaves that set as it was. A null result changes
                                    // nothing and skips the refresh.
                                    if (result.containsKey("board_owner_privileges")) {
                                        FlagBits privileges = (FlagBits) result.get("board_owner_privileges");

                                        ownerPrivileges = privileges;
                                    }

                                    if (result.containsKey("board_editor_privileges")) {
                                        FlagBits privileges = (FlagBits) result.get("board_editor_privileges");

                                        editorPrivileges = privileges;
                                    }

                                    if (result.containsKey("board_viewer_privileges")) {
                                        FlagBits privileges = (FlagBits) result.get("board_viewer_privileges");

                                        viewerPrivileges = privileges;
                                    }

                                    if (view != null) {
                                        view.refreshSettings();
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "fetchOwnerCap: errorCode={}, message={}",
                                        errorCode, message);
                                // A failed fetch falls back to the defaults, which also refreshes
                                // the view.
                                applyDefaultPrivileges();
                            }
                        });
            } else {
                applyDefaultPrivileges();
            }
        }
    }

    @Override
    public void initialize(ChannelVo data) {
        // With no data binderApi is never created, so a later attachView throws.
        if (data == null) {
            Log.w(TAG, "initialize(), no data");
            return;
        }

        // The ChannelVo's primary value becomes the UserBoard's object id and its secondary value
        // becomes its id.
        this.userBoard.setObjectId(data.getPrimary());
        this.userBoard.setId(data.getSecondary());

        // Goes through the factory method, so createBinderApi decides which implementation is
        // used.
        binderApi = createBinderApi();
        binderApi.setListener(new BinderApi.BinderListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onSyncStarted() {
                if (view != null) {
                    view.showUserBoard(userBoard);
                }
            }

            @Override
            public void onSyncFinished() {

            }

            @Override
            public void onPagesLoaded(List<BoardUser> pages) {
                // Every page or board load or change rebuilds both member sections; a page load
                // also refreshes the board items.
                updateMemberLists();

                if (view != null && board != null) {
                    view.updateBoardItems(board);
                }
            }

            @Override
            public void onPagesChanged(List<BoardUser> pages) {
                updateMemberLists();
            }

            @Override
            public void onCompleted2() {
                if (view != null) {
                    view.showUserBoard(userBoard);
                    view.updateBoardItems(board);
                }
            }

            @Override
            public void onBoardsLoaded(List<BoardUser> boards) {
                updateMemberLists();
            }

            // The main setup step, run only while a view is attached. It shows the details, starts
            // the filtered member load and shows the settings, then reads the delegate flag and
            // the binder settings.
            @Override
            public void onStateChanged(boolean ready) {
                if (view != null) {
                    view.showBinderDetails();
                    subscribeMembers();
                    view.showUserBoardSettings(userBoard);

                    // Restricted boards skip the owner-delegate handling here and in the settings
                    // callback below.
                    if (!board.isRestricted()) {
                        if (board.getOwner().isMyself()) {
                            // For the owner the flag comes from the session; the settings result
                            // below supplies it only for other members.
                            ownerDelegateEnabled = AppSession.getInstance().hasBoardOwnerDelegate();
                            view.updateBoardItems(board);
                            // Approval is marked as needed only when delegation is off and the
                            // owner has an org id. For example, flag false with org id "x" gives
                            // true, and flag true gives false.
                            view.setApproveState(board, !ownerDelegateEnabled && !InputUtils.isEmpty(board.getOwner().getOrgId()));
                        }
                    }

                    binderApi.loadSettings(new Callback<Map<String, Object>>() {
                        @Override
                        public void onCompleted(Map<String, Object> result) {
                            if (result != null) {
                                if (result.containsKey("tags")) {
                                    Map<String, String> tags = (Map<String, String>) result.get("tags");
                                    // The binder email stays visible only when this tag is absent
                                    // or exactly "1"; any other value hides it.
                                    if (tags.containsKey("Show_Binder_Email_Address")) {
                                        if (!tags.get("Show_Binder_Email_Address").equals("1")) {
                                            // not visible
                                            if (view != null) {
                                                view.hideBinderEmail();
                                            }
                                        }
                                    }
                                }

                                if (!board.isRestricted()) {
                                    // When the current user owns the board the flag was already
                                    // taken from the session above, so this branch handles every
                                    // other member.
                                    if (!board.getOwner().isMyself()) {
                                        if (result.containsKey("has_board_owner_delegate")) {
                                            // A key that is present is cast to Boolean and unboxed
                                            // into the field.
                                            Boolean value = (Boolean) result.get("has_board_owner_delegate");
                                            ownerDelegateEnabled = value;
                                        }

                                        if (view != null) {
                                            view.updateBoardItems(board);

                                            view.setApproveState(board, !ownerDelegateEnabled && !InputUtils.isEmpty(board.getOwner().getOrgId()));
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, " : errorCode={}, message={}", errorCode, message);
                        }
                    });
                }
            }

            @Override
            public void onItemAdded(BinderApi.ItemInfo item) {

            }

            @Override
            public void onPageUpdated(BoardUser member, long updateNeeded) {

            }

            @Override
            public void onError2(int errorCode, String message) {
            }

            @Override
            public void onWarning(int errorCode, String message) {

            }
        });

        // Registered here and unregistered in cleanup, so each initialize needs a matching cleanup
        // before the Subscribe method stops receiving events.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void cleanup() {
        // The view is cleared first, so callbacks still in flight find it null and do nothing.
        view = null;

        if (binderApi != null) {
            binderApi.cleanup();
            binderApi = null;
        }

        EventBusHolder.getBus().unregister(this);
    }


    /**
     * Package-private, so a subclass in this package can return another BinderApi implementation.
     */
    BinderApi createBinderApi() {
        return new BinderLoader();
    }

    @Override
    public void openBinderInfoEdit() {
        // Both checks throw rather than return, so this must only run between attachView and
        // cleanup.
        if (null == view) {
            throw new IllegalStateException("mView must not be null");
        }

        if (null == binderApi) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        String binderId = binderApi.getBinderId();
        view.showBinderId(binderId);
    }

    @Override
    public void hideEmptyState() {

    }

    @Override
    public void makeOwner(BoardUser u) {
        // Null members and a missing binderApi are ignored. The member is handed to
        // deletePageEntry with no callback, so no result reaches the view.
        if (u == null) {
            return;
        }

        if (binderApi != null) {
            binderApi.deletePageEntry(u, null);
        }
    }

    @Override
    public void makeViewer(BoardUser u) {
        if (u == null)
            return;

        // makeViewer and makeEditor both call reorderPage with the member and no callback,
        // differing only in the value: 100 here and 200 in makeEditor.
        if (binderApi != null) {
            binderApi.reorderPage(u, 100, null);
        }
    }

    @Override
    public void makeEditor(BoardUser u) {
        if (u == null)
            return;

        if (binderApi != null) {
            binderApi.reorderPage(u, 200, null);
        }
    }

    @Override
    public void refreshMembers() {
        if (null == view) {
            throw new IllegalStateException("mView must not be null");
        }

        // Before attachView the board is null and nothing is shown.
        if (board != null) {
            view.showBoardInfo(board);
        }
    }

    @Override
    public void removeMember(BoardUser user) {
        if (user == null)
            return;

        if (binderApi != null) {
            // After a successful delete, the settings are reloaded only when SessionUtils.canJoin
            // allows it for this board; they decide whether the delegate options appear.
            binderApi.deletePage(user, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "removeMember: completed");

                    if (binderApi != null && SessionUtils.canJoin(board)) {
                        binderApi.loadSettings(new Callback<Map<String, Object>>() {
                            @Override
                            public void onCompleted(Map<String, Object> result) {
                                if (result.containsKey("has_board_owner_delegate")) {
                                    Boolean res = (Boolean) result.get("has_board_owner_delegate");
                                    Log.i(TAG, "fetchOwnerCap: value={}",
                                            res);

                                    if (view != null) {
                                        // Delegate options appear when the setting is true or the
                                        // board itself requires a delegate. A missing key or a
                                        // load error shows nothing.
                                        if (res || board.isDelegateRequired()) {
                                            view.showDelegateOptions();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {

                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String s) {
                    Log.e(TAG, "removeMember: errorCode={}, message={}",
                            errorCode, s);
                }
            });
        }
    }

    @Override
    public void addInvitees(InviteesVO invitees, boolean silent) {
        if (binderApi != null) {
            // Invitees are sent with the value 200 and the caller's silent flag. The view then
            // ends with either the delegate options or showInviteDone.
            binderApi.inviteUsersWithOptions(invitees, 200, null, false, silent, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "inviteMembers onCompleted");

                    if (binderApi != null && SessionUtils.canJoin(board)) {
                        binderApi.loadSettings(new Callback<Map<String, Object>>() {
                            @Override
                            public void onCompleted(Map<String, Object> result) {
                                if (result.containsKey("has_board_owner_delegate")) {
                                    Boolean res = (Boolean) result.get("has_board_owner_delegate");
                                    Log.i(TAG, "fetchOwnerCap: value={}",
                                            res);

                                    if (view != null) {
                                        // Same rule as in removeMember: a true setting or a board
                                        // requiring a delegate shows the delegate options. Every
                                        // other path, including a missing key, a settings error or
                                        // canJoin being false, reports the invite as done.
                                        if (res || board.isDelegateRequired()) {
                                            view.showDelegateOptions();
                                        } else {
                                            view.showInviteDone();
                                        }
                                    }
                                } else {
                                    if (view != null) {
                                        view.showInviteDone();
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                if (view != null) {
                                    view.showInviteDone();
                                }
                            }
                        });
                    } else {
                        if (view != null) {
                            view.showInviteDone();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String s) {
                    Log.e(TAG, "onError(), errorCode={}, message={}",
                            errorCode, s);

                    // The error code goes to the usage-limit handler before the view shows the
                    // error.
                    UsageLimits.handleBoardLimitError(errorCode);

                    if (view != null)
                        view.showError(errorCode, s);
                }
            });
        }
    }

    @Override
    public void setOwnerDelegate(BoardUser user, boolean selected) {
        if (user == null) {
            Log.w(TAG, "makeAsDelegate(), <member> cannot be null!");
            return;
        }

        if (binderApi != null) {
            // The selected flag goes to setPageLocked unchanged, with no callback.
            binderApi.setPageLocked(user, selected, null);
        }
    }

    @Override
    public void onSwitchToggled(boolean enabled) {
        if (binderApi != null) {
            // The switch state is passed to setNotify and the result is only logged.
            binderApi.setNotify(enabled, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "setOwnerDelegateEnabled: success!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setOwnerDelegateEnabled: errorCode={}, message={}",
                            errorCode, message);
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Event 130 carries a TeamCategory, events 165 and 136 carry a UserBoard plus a string in
        // getData, and event 135 carries a list of UserBoards; any other code is ignored.
        switch (event.getCode()) {
            case 130:
                teamCategory = (TeamCategory) event.getPayload();
                // The category is stored in the field first because addMemberToCategory reads it
                // from there.
                addMemberToCategory();
                break;
            case 165: {
                UserBoard changedBoard = (UserBoard) event.getPayload();
                if (changedBoard != null) {
                    if (userBoard != null) {
                        // Only events for a board with the same external id as this screen's
                        // UserBoard reach the view; 165 shows the string as a changed title.
                        if (SessionUtils.isSameExternalId(changedBoard, userBoard)) {
                            String id = (String) event.getData();
                            if (view != null)
                                view.showTitleChanged(id);
                        }
                    }
                }
            }
            break;
            case 135: {
                List<UserBoard> boards = (List<UserBoard>) event.getPayload();
                if (boards != null && !boards.isEmpty()) {
                    boolean found = false;
                    for (int i = 0; i < boards.size(); i++) {
                        UserBoard item = boards.get(i);
                        // The screen closes when any board in the list has this board's id.
                        if (item.getBoardId().equals(userBoard.getBoardId())) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        if (view != null) {
                            view.close();
                        }
                    }
                }
            }
            // a null or empty list is ignored
            break;
            case 136: {
                UserBoard changedBoard = (UserBoard) event.getPayload();
                if (changedBoard != null) {
                    if (userBoard != null) {
                        // Same matching as for 165, but the string is shown as a rename.
                        if (SessionUtils.isSameExternalId(changedBoard, userBoard)) {
                            String id = (String) event.getData();
                            if (view != null)
                                view.showRenamed(id);
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public void fetchBots() {
        AppSession.getInstance().fetchBots(new Callback<List<Bot>>() {
            @Override
            public void onCompleted(List<Bot> bots) {
                // A null or empty bot list, or a failed fetch, disables inviting; a non-empty list
                // leaves the current state as it is.
                if (bots == null || bots.size() == 0) {
                    if (view != null) {
                        view.setInviteEnabled(false);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.setInviteEnabled(false);
                }
            }
        });
    }

    @Override
    public boolean canEditBinder() {
        // Before attachView, ownership comes from the UserBoard; afterwards it comes from the
        // owner of the Board built there.
        if (board == null) {
            return userBoard.isOwnedByMe();
        } else {
            return board.getOwner().isMyself();
        }
    }

    @Override
    public boolean canEditMembers() {
        boolean isOwnerDelegate = false;
        if (null == binderApi)
            return isOwnerDelegate;

        Board binder = binderApi.getSession();
        if (null == binder)
            return isOwnerDelegate;

        // The first member that is the current user and not internal decides. With no binderApi,
        // no session or no such member, the answer is false.
        for (BoardUser u : binder.getMembers()) {
            if (u.isMyself() && !u.isInternal()) {
                isOwnerDelegate = u.isOwnerDelegate();

                break;
            }
        }

        return isOwnerDelegate;

    }

    @Override
    public boolean canLeave() {
        boolean isNotMember = false;
        if (null == binderApi)
            return isNotMember;

        Board binder = binderApi.getSession();
        if (null == binder)
            return isNotMember;

        // True by default once a session exists; it turns false only when the current user appears
        // as an internal member.
        isNotMember = true;
        for (BoardUser u : binder.getMembers()) {
            if (u.isInternal() && u.isMyself()) {
                isNotMember = false;
                break;
            }
        }

        return isNotMember;
    }

    @Override
    public boolean canInviteMembers() {
        // A restricted or missing board never allows inviting; otherwise the board's own
        // owner-delegate flag decides.
        if (board == null || board.isRestricted()) {
            return false;
        }

        return board.hasOwnerDelegate();
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean canInvite() {
        return true;
    }

    @Override
    public boolean canManageMembers() {
        if (board == null || board.isRestricted()) {
            return false;
        }

        // Uses the flag set during onStateChanged, so it reads false until that has run.
        return ownerDelegateEnabled;
    }

    @Override
    public boolean isTeamBinder() {
        return false;
    }

    @Override
    public boolean isCategoryHidden() {
        // isCategoryHidden and canInviteExistingMembers both follow whether the UserBoard is
        // one-on-one.
        return userBoard.isOneOnOne();
    }

    @Override
    public boolean canInviteExistingMembers() {
        return userBoard.isOneOnOne();
    }

    @Override
    public boolean isMember(BoardUser member) {
        return false;
    }

    @Override
    public FlagBits getPrivileges() {
        // Access type 300 picks the owner set, 200 the editor set and any other value the viewer
        // set; for example, 200 gives editorPrivileges. Returns null before attachView builds the
        // board.
        if (board != null) {
            if (board.getAccessType() == 300) {
                return ownerPrivileges;
            } else if (board.getAccessType() == 200) {
                return editorPrivileges;
            } else {
                return viewerPrivileges;
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        // binderApi and its session must exist, so this is only valid between initialize and
        // cleanup.
        return binderApi.getSession().getDescription();
    }


    private void addMemberToCategory() {
        // Nothing happens without a binderApi, a category from the event and a UserBoard.
        if (null == binderApi || teamCategory == null || userBoard ==  null) {
            return;
        }

        // The progress indicator is hidden in both callbacks, so it does not stay up after the
        // call ends.
        showProgress();
        ChatApi chatApi = new CategoryManager();
        // A new CategoryManager is built for each call with no listener, so only the callback
        // reports the result.
        chatApi.setListener(null);
        chatApi.assignToCategory(userBoard, teamCategory, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                if (view != null) {
                    view.showCategory(teamCategory);
                }
            }

            @Override
            public void onError(int errorCode, String s) {
                hideProgress();
            }
        });
    }

    @Override
    public void duplicateBinder(String boardId) {
        if (null == binderApi) {
            return;
        }

        // On success the view reports the duplicate and closes; failures are only logged.
        binderApi.duplicateBinder(boardId, new Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard board) {
                Log.d(TAG, "duplicateBinder onCompleted");

                if (view != null) {
                    view.showDuplicated();
                    view.close();
                }
            }

            @Override
            public void onError(int errorCode, String s) {
                Log.e(TAG, "onError(), errorCode={}, message={}",
                        errorCode, s);
            }
        });
    }

    @Override
    public void deleteBinder() {
        // Throws, rather than returning, when the view or binderApi is missing.
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        view.showProgress();
        if (null == binderApi) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        // Success hides progress, closes the view and posts bus event 132 carrying the UserBoard,
        // even when the view is already gone. An error only hides progress.
        binderApi.loadBinderDetails(new Callback<Void>() {

            @Override
            public void onCompleted(Void t) {
                if (view != null) {
                    view.hideProgress();
                    view.close();
                }

                BusEvent event = new BusEvent(userBoard, 132);
                EventBusHolder.getBus().post(event);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Error when delete binder with error code: " + errorCode + ", message: " + message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

    }

    @Override
    public void reinviteMember(BoardUser user) {
        if (user == null) {
            return;
        }

        if (binderApi != null) {
            InviteesVO vo = new InviteesVO();
            // The member is reinvited by email alone, with the value 200 and no callback.
            vo.setEmails(Arrays.asList(user.getEmail()));
            binderApi.inviteUsers(vo, 200, null, false,null);
        }
    }

    private void subscribeMembers() {
        if (binderApi != null) {
            // Loads the member list filtered with false and splits it like updateMemberLists: user
            // type 100 to managers, the rest to members. A null or empty list shows two empty
            // sections.
            binderApi.loadPagesFiltered(false, new Callback<List<BoardUser>>() {
                @Override
                public void onCompleted(List<BoardUser> users) {
                    List<BoardUser> listMembers = new ArrayList<>();
                    List<BoardUser> listAdmins = new ArrayList<>();
                    if (users != null && users.size() > 0) {
                        for (BoardUser u : users) {
                            if (u.getUserType() == 100) {
                                listAdmins.add(u);
                            } else {
                                listMembers.add(u);
                            }
                        }
                    }

                    if (view != null) {
                        view.showMemberSection(listMembers, binderApi.isReady());
                        view.showManagerSection(listAdmins, binderApi.isReady());
                    }
                }

                @Override
                public void onError(int errorCode, String s) {
                Log.e(TAG, "subscribeMembers(), errorCode={}, message={}",
                        errorCode, s);
                }
            });
        }
    }
}
