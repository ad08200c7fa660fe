package com.belrazo.binder.org;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.account.ConfigProvider;
import com.belrazo.binder.account.DefaultConfigStore;
import com.belrazo.binder.meet.MeetState;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.sdk.R;

/**
 * Process-wide access to feature switches read from a DefaultConfigStore. Every integer switch
 * defaults to 1, so an unset key means on.
 */
public class FeatureFlags {
    private static FeatureFlags instance;
    private ConfigProvider settings;

    private FeatureFlags(){
        settings = new DefaultConfigStore();
    }

    /**
     * Created once under the class lock. SdkProvider.getInstance() is called right after, so the
     * SDK singleton is created along with this one.
     */
    public static FeatureFlags getInstance() {
        if (instance == null) {
            synchronized (FeatureFlags.class) {
                if (instance == null) {
                    instance = new FeatureFlags();
                    SdkProvider.getInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Despite its name, this only adds a property listener to the existing store. The store itself
     * is not replaced.
     */
    public void setConfigProvider(BaseEntity.PropertyListener listener){
        settings.addListener(listener);
    }

    /**
     * Any non-zero value, or an unset key, counts as disabled.
     */
    public boolean isMeetAudioAutoJoinDisabled() {
        return settings.getInt("Disable_Auto_Join_Meet_Audio", 1) != 0;
    }

    public String getApiHost(){
        return settings.getApiHost();
    }

    public String getWebHost(){
        return settings.getWebHost();
    }

    /**
     * Hidden while meet audio is enabled, whatever Show_App_Review says.
     */
    public boolean shouldShowAppReview() {
        return !MeetState.isAudioEnabled()
                && settings.getInt("Show_App_Review", 1) != 0;
    }

    public boolean shouldShowNoteWatermark() {
        return settings.getInt("Show_Note_Watermark", 1) != 0;
    }

    public boolean hasNoteWatermarkImage() {
        // True only for a non-empty Note_Watermark_Image. An unset key gives null, which counts as
        // empty.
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
        // The enable_todo resource switch wins over the config. When it is off, Show_Todo is not
        // read.
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_todo)) {
            return settings.getInt("Show_Todo", 1) != 0;
        } else {
            return false;
        }
    }

    public boolean isReady(){
        return settings.isReady();
    }

    /**
     * instance is not cleared, so getInstance keeps returning this same object after release.
     */
    public void release() {
        if (settings != null) {
            settings.cleanup();
        }
    }

}
