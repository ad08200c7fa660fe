/*
 * Holds a lazily created singleton that reads feature switches from a DefaultConfigStore. Most
 * switches read an int key with a default and treat any nonzero value as on, so an unset key takes
 * that default. Static helpers reach the same store through getInstance, so the first call from
 * any of them creates the instance. release cleans up the store; isReady reports whether it has
 * loaded.
 */
package com.belrazo.binder.org;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.account.ConfigProvider;
import com.belrazo.binder.account.DefaultConfigStore;
import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.sdk.R;

public class FeatureFlags {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FeatureFlags instance;
    private ConfigProvider settings;

    private FeatureFlags(){
        settings = new DefaultConfigStore();
    }

    public static FeatureFlags getInstance() {
        if (instance == null) {
            synchronized (FeatureFlags.class) {
                if (instance == null) {
                    instance = new FeatureFlags();
                    // Touches the SdkProvider singleton while still holding the lock, after the
                    // instance field is set.
                    SdkProvider.getInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Only adds the listener to the existing store; the store itself is not replaced.
     */
    public void setConfigProvider(BaseEntity.PropertyListener listener){
        settings.addListener(listener);
    }

    public boolean isMeetAudioAutoJoinDisabled() {
        // Defaults to 1, so auto-join counts as disabled unless the key is set to 0.
        return settings.getInt("Disable_Auto_Join_Meet_Audio", 1) != 0;
    }

    public String getApiHost(){
        return settings.getApiHost();
    }

    public String getWebHost(){
        return settings.getWebHost();
    }

    public boolean shouldShowAppReview() {
        // App review is hidden whenever meet audio is enabled, whatever the key says.
        return !MeetState.isAudioEnabled()
                && settings.getInt("Show_App_Review", 1) != 0;
    }

    public boolean shouldShowNoteWatermark() {
        return settings.getInt("Show_Note_Watermark", 1) != 0;
    }

    public boolean hasNoteWatermarkImage() {
        // A null or empty string reads as no watermark image.
        return !TextUtils.isEmpty(settings.getString("Note_Watermark_Image", null));
    }

    public boolean shouldShowSendFeedback() {
        return settings.getInt("Show_Send_Feedback", 1) != 0;
    }

    public boolean shouldShowMeetNow() {
        return settings.getInt("Show_Meet_Now", 1) != 0;
    }

    public boolean shouldShowScheduleMeet() {
        return settings.getInt("Show_Schedule_Meet", 1) != 0;
    }

    public boolean isMeetTelephonyEnabled() {
        return settings.getInt("Enable_Meet_Telephony", 1) != 0;
    }

    public boolean shouldShowMeetVideo() {
        return settings.getInt("Show_Meet_Video", 1) != 0;
    }

    public boolean shouldShowMeetAudio() {
        return settings.getInt("Show_Meet_Audio", 1) != 0;
    }

    public boolean shouldShowPresenceIndicator(){
        return settings.getInt("Show_Presence_Indicator",1)!= 0;
    }

    public boolean shouldShowMeetShareScreen() {
        return settings.getInt("Show_Meet_Share_Screen", 1) != 0;
    }

    public boolean shouldShowShare() {
        return settings.getInt("Show_Share", 1) != 0;
    }

    public boolean shouldShowTodo() {
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_todo)) {
            return settings.getInt("Show_Todo", 1) != 0;
        } else {
            return false;
        }
    }

    public boolean isReady(){
        return settings.isReady();
    }

    public void release() {
        // Guards against a null store before cleanup.
        if (settings != null) {
            settings.cleanup();
        }
    }

    // The meet switches the meet screens read. Those the store has under another name answer
    // through that getter; an unset key reads as the default given here.

    public static boolean isVideoEnabled() {
        return getInstance().shouldShowMeetVideo();
    }

    public static boolean isVoipEnabled() {
        return getInstance().shouldShowMeetAudio();
    }

    public static boolean isScreenShareEnabled() {
        return getInstance().shouldShowMeetShareScreen();
    }

    public static boolean isDialInEnabled() {
        return getInstance().isMeetTelephonyEnabled();
    }

    public static boolean isAutoJoinVoip() {
        // Inverts the disable switch, so auto-join is off by default.
        return !getInstance().isMeetAudioAutoJoinDisabled();
    }

    public static boolean isAvatarHighlightEnabled() {
        return getInstance().shouldShowPresenceIndicator();
    }

    public boolean isWatermarkDisabled() {
        // Plain inverse of the watermark switch with the same default of shown.
        return !shouldShowNoteWatermark();
    }

    public static boolean isAutoSharePages() {
        // Defaults to 0, so auto-sharing pages stays off until the key is set to a nonzero value.
        return getInstance().settings.getInt("Meet_Auto_Share_Pages", 0) != 0;
    }

    public static boolean isAutoShareWhiteboard() {
        return getInstance().settings.getInt("Meet_Auto_Share_Whiteboard", 0) != 0;
    }

    public static boolean isAutoStartVideo() {
        return getInstance().settings.getInt("Meet_Auto_Start_Video", 0) != 0;
    }

    public static boolean isCallIdVisible() {
        return getInstance().settings.getInt("Show_Meet_Call_Id", 1) != 0;
    }

    public static boolean isCopyMeetLinkEnabled() {
        return getInstance().settings.getInt("Show_Meet_Copy_Link", 1) != 0;
    }

    public static boolean isHostInviteEnabled() {
        return getInstance().settings.getInt("Enable_Meet_Host_Invite", 1) != 0;
    }

    public static boolean isJoinAudioMuted() {
        // Defaults to 0, so audio joins unmuted unless the key is set.
        return getInstance().settings.getInt("Meet_Join_Audio_Muted", 0) != 0;
    }

    public static boolean isParticipantInviteEnabled() {
        return getInstance().settings.getInt("Enable_Meet_Participant_Invite", 1) != 0;
    }

    public static boolean isParticipantsListEnabled() {
        return getInstance().settings.getInt("Show_Meet_Participants", 1) != 0;
    }

    public static boolean isRecordingControlRestricted() {
        // Defaults to 0, so recording control is unrestricted unless the key is set.
        return getInstance().settings.getInt("Restrict_Meet_Recording_Control", 0) != 0;
    }

    public static boolean isRecordingEnabled() {
        return getInstance().settings.getInt("Enable_Meet_Recording", 1) != 0;
    }

    public static boolean isSaveRecordingEnabled() {
        return getInstance().settings.getInt("Enable_Meet_Save_Recording", 1) != 0;
    }

    public static boolean isSelfUnmuteAllowed() {
        return getInstance().settings.getInt("Allow_Meet_Self_Unmute", 1) != 0;
    }

    public static boolean isSharePagesEnabled() {
        return getInstance().settings.getInt("Enable_Meet_Share_Pages", 1) != 0;
    }

    public static boolean isSmsMeetLinkEnabled() {
        return getInstance().settings.getInt("Show_Meet_Sms_Link", 1) != 0;
    }
}
