/*
 * Process-wide singleton that acts as the SDK's factory. Most create and get methods build a fresh
 * repository or controller on each call, while the appearance and notification managers are
 * created lazily once and then reused. It also holds the server domains, either a single base
 * domain or an https/wss pair, along with a link config and an audit listener that callers set.
 * Changing a domain restarts the remote service through BinderSdkManager when an app context is
 * available. Each call to getNotificationManager copies the stored domains into the notification
 * manager, and meeting session controllers are reused from ActionListenerManager when one is
 * registered for the current meeting session id.
 */
package com.belrazo.sdk.client.impl;

import org.apache.commons.lang3.StringUtils;
import android.content.Context;

import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.impl.AppearanceManagerImpl;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.CategoryRepoImpl;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatRepoImpl;
import com.belrazo.sdk.chat.impl.ChatSearchControllerImpl;
import com.belrazo.sdk.chat.impl.FileControllerImpl;
import com.belrazo.sdk.chat.impl.FileRepoImpl;
import com.belrazo.sdk.chat.impl.FolderRepoImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MentionsControllerImpl;
import com.belrazo.sdk.chat.impl.MyFavoritesControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodoRepoImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.SignFileRepoImpl;
import com.belrazo.sdk.chat.impl.TodoControllerImpl;
import com.belrazo.sdk.chat.impl.TodoRepoImpl;
import com.belrazo.sdk.chat.model.AuditEvent;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.common.impl.UserRepoImpl;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.impl.MeetRingControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;


public class ChatClientDelegateImpl implements ChatClientDelegate {
    public static final String TAG = "ChatClientDelegateImpl";

    /**
     * Created eagerly when the class loads; because the constructor is private, getInstance is the
     * only way to obtain it.
     */
    private static final ChatClientDelegateImpl instance = new ChatClientDelegateImpl();

    /**
     * Created on the first call to getAppearanceManager and reused afterwards.
     */
    private AppearanceManagerImpl appearanceManager;

    /**
     * Set by setBaseDomain; when non-empty, getNotificationManager forwards it instead of the
     * https/wss pair.
     */
    private String baseDomain;
    /**
     * Set together with wssDomain by setDomain and forwarded to the notification manager only
     * while baseDomain is empty.
     */
    private String httpsDomain;
    private String wssDomain;

    private LinkConfig linkConfig;

    /**
     * Lazily created in getNotificationManager, which also refreshes its domains on every call.
     */
    private NotificationManagerImpl notificationManager;

    private EventListener<AuditEvent> auditEventListener; // audit event listener

    private ChatClientDelegateImpl() {
    }

    /**
     * Domain changes reach the remote service only when an app context exists; without one, the
     * setters still store the values.
     */
    private boolean canApplyDomain(Context context) {
        return context != null;
    }

    public static ChatClientDelegateImpl getInstance() {
        return instance;
    }

    @Override
    public CategoryRepo createCategoryRepo() {
        return new CategoryRepoImpl();
    }

    @Override
    public ChatController createChatController(Chat object) {
        return new ChatControllerImpl(object);
    }

    @Override
    public ChatRepo createChatRepo() {
        return new ChatRepoImpl();
    }

    @Override
    public ChatSearchController createChatSearchController(Chat object) {
        return new ChatSearchControllerImpl(object);
    }

    @Override
    public FileController createFileController(File object) {
        return new FileControllerImpl(object);
    }

    @Override
    public FileRepo createFileRepo(Chat object) {
        return new FileRepoImpl(object);
    }

    @Override
    public FolderRepo createFolderRepo(Chat object) {
        return new FolderRepoImpl(object);
    }

    @Override
    public GlobalSearchController createGlobalSearchController() {
        return new GlobalSearchControllerImpl();
    }

    @Override
    public MeetRepo createMeetRepo() {
        return new MeetRepoImpl();
    }

    @Override
    public MeetRingController createMeetRingController() {
        return new MeetRingControllerImpl();
    }

    @Override
    public MeetSessionController createMeetSessionController(MeetSession object) {
        // Looks up a controller stored under the current meeting session id with the key
        // "MeetSessionController"; the cast requires that any object stored there is a
        // MeetSessionControllerImpl.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().
                getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        // When a controller is found, checkup runs on it and it is returned, so the session
        // argument is not used on this path.
        if (controller != null) {
            controller.checkup();
            return controller;
        } else {
            // If nothing is stored for the session id, a new controller is built around the given
            // session object.
            controller = new MeetSessionControllerImpl(object);
            return controller;
        }
    }

    @Override
    public MyTodoRepo createMyTodoRepo() {
        return new MyTodoRepoImpl();
    }

    @Override
    public SignFileRepo createSignFileRepo(Chat object) {
        return new SignFileRepoImpl(object);
    }

    @Override
    public TodoController createTodoController(Todo object) {
        return new TodoControllerImpl(object);
    }

    @Override
    public TodoRepo createTodoRepo(Chat object) {
        return new TodoRepoImpl(object);
    }

    @Override
    public UserRepo createUserRepo() {
        return new UserRepoImpl();
    }

    @Override
    public AppearanceManager getAppearanceManager() {
        // Locks on the class object, the same lock that getNotificationManager uses, so the two
        // lazy initializations are serialized with each other.
        synchronized (ChatClientDelegateImpl.class) {
            if (appearanceManager == null) {
                appearanceManager = new AppearanceManagerImpl();
            }
        }
        return appearanceManager;
    }

    public EventListener<AuditEvent> getAuditEventListener() {
        return auditEventListener;
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public LinkConfig getLinkConfig() {
        return linkConfig;
    }

    /**
     * Unlike the cached managers, these getters return a new controller instance on every call.
     */
    @Override
    public MentionsController getMentionsController() {
        return new MentionsControllerImpl();
    }

    @Override
    public MyFavoritesController getMyFavoritesController() {
        return new MyFavoritesControllerImpl();
    }

    @Override
    public MyTodosController getMyTodosController() {
        return new MyTodosControllerImpl();
    }

    @Override
    public NotificationManager getNotificationManager() {
        synchronized (ChatClientDelegateImpl.class) {
            if (notificationManager == null) {
                notificationManager = new NotificationManagerImpl();
            }
            // keep the notification manager's domains in sync with this delegate
            if (!StringUtils.isEmpty(getBaseDomain())) {
                // A non-empty base domain takes priority and is pushed only when it differs from
                // the notification manager's current value; StringUtils.equals treats two nulls as
                // equal.
                if (!StringUtils.equals(notificationManager.getBaseDomain(), getBaseDomain())) {
                    notificationManager.setBaseDomain(getBaseDomain());
                }
            } else if (!StringUtils.equals(notificationManager.getHttpsDomain(), httpsDomain) ||
                    !StringUtils.equals(notificationManager.getWssDomain(), wssDomain)) {
                notificationManager.setDomain(httpsDomain, wssDomain);
            }
        }
        return notificationManager;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    @Override
    public void setAuditCallback(EventListener<AuditEvent> callback) {
        auditEventListener = callback;
    }

    /**
     * When an app context exists, baseDomain must be non-null because equals is called on it. The
     * remote service restarts only when the value changes, with only the base-domain slot filled,
     * and the field is updated in every case.
     */
    public void setBaseDomain(String baseDomain) {
        if (canApplyDomain(BinderSdkManager.getAppContext())) {
            if (!baseDomain.equals(this.baseDomain)) {
                BinderSdkManager.startRemoteService2(BinderSdkManager.getAppContext(),
                        null, baseDomain, null, null);
            }
        }
        this.baseDomain = baseDomain;
    }

    /**
     * When an app context exists, both arguments must be non-null. A change in either one restarts
     * the remote service with both values in the https and wss slots, and the fields are stored
     * regardless.
     */
    public void setDomain(String https, String wss) {
        if (canApplyDomain(BinderSdkManager.getAppContext())) {
            if (!https.equals(this.httpsDomain) || !wss.equals(this.wssDomain)) {
                BinderSdkManager.startRemoteService2(BinderSdkManager.getAppContext(),
                        null, null, https, wss);
            }
        }
        this.httpsDomain = https;
        this.wssDomain = wss;
    }

    public void setLinkConfig(LinkConfig config) {
        this.linkConfig = config;
    }

}
