/*
 * Declares what the conversation screen's presenter offers its ConversationView for one UserBoard:
 * member and file actions, meeting and call starts, and status queries such as isPublic and
 * isReady. The handle...Event methods are what ConversationEventDispatcher calls with the raw
 * BusEvent after matching its code, so an implementation unpacks the payload itself.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.core.vcard.MediaFileInfo;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.StringPair;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话（chat）页面的数据处理接口
 */
public interface ConversationPresenter extends Presenter<ConversationView, UserBoard> {

    boolean isPublic();

    ArrayList<StringPair> getItems();

    void createWhiteboardFile(Folder folder,int width,int height,String name);

    void startAudioCall();

    List<BoardUser> getMembers();

    void inviteMembers(InviteesVO invitees);

    void startScheduledMeet(UserBoard meet);

    void addFiles(List<MediaFileInfo.GeoFileInfo> photos, Folder folder);

    void uploadFiles(List<Uri> uris, Folder folder);

    boolean isReady();

    boolean hasMoreFilesAction(Context context, Folder folder);

    boolean isMeetNowEnabled();

    boolean isSubscribed();

    void addVideo(MediaFileInfo.VideoFileInfo video, Folder folder);

    void addFile(MediaFileInfo.GeoFileInfo photo, Folder folder);

    void addGeoLocation(MediaFileInfo.GeoFileInfo location, Folder folder, String name);

    void addLocalFile(Folder folder, String path, String name);

    void joinMeet(UserBoard meet);

    void fetchEntityBySequence(String type, long sequence);

    void initBinder(UserBoard binder);

    void resolveFileConflict(String uuid, int action);

    boolean isScheduleMeetEnabled();

    /**
     * Called by the dispatcher for code 162.
     */
    void handleSubscribeEvent(BusEvent event);

    void handleRecordingEvent(BusEvent event);

    void handleUploadFilesEvent(BusEvent event);

    void handleDeleteEvent(BusEvent event);

    void handleCallEvent(BusEvent event);

    void handleTitleEvent(BusEvent event);

    void handleSubtitleEvent(BusEvent event);

    /**
     * Reached only for code 123 events that carry extras and whose REQUEST_FROM is neither MEET
     * nor FLOW.
     */
    void handleTodoEvent(BusEvent event);

    /**
     * Called by the dispatcher for both code 132 and code 145.
     */
    void handleLeaveEvent(BusEvent event);
}
