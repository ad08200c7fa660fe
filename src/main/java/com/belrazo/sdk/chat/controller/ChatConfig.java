/*
 * Holds the chat screen's feature switches, colors, tab icons and expire times as mutable fields
 * that start with the defaults shown below and are read and written through plain getters and
 * setters, with no validation and no required call order. The nested types supply the values some
 * fields hold: AnnotationToolConfig bit flags for the annotation tool mask, AddFileEntry items for
 * the extra add-file list, and InputLayout for the input style. setMapType is the one setter with
 * a side effect: it initializes map services at once instead of storing anything.
 */
package com.belrazo.sdk.chat.controller;

import android.view.View;

import com.belrazo.binder.ui.chat.MapServiceInitializer;

import java.util.ArrayList;
import java.util.List;

public class ChatConfig {

    /**
     * Every color field starts at this value, and the color setters accept any int, so passing 0
     * stores a value equal to the unset default.
     */
    public static final int INVALID_COLOR = 0;

    private boolean mImportFromOtherChatEnabled = true;
    private boolean mTabsEnabled = true;
    private boolean mChatCreationFeedEnabled = true;
    private boolean mVoiceMessageEnabled = true;
    private int mChatActorNameTextColor = INVALID_COLOR;
    private int mChatBackgroundColor = INVALID_COLOR;
    private int mIncomingChatMessageBackgroundColor = INVALID_COLOR;
    private int mIncomingChatMessageTextColor = INVALID_COLOR;
    private int mOutgoingChatMessageBackgroundColor = INVALID_COLOR;
    private int mOutgoingChatMessageTextColor = INVALID_COLOR;
    private boolean mLocationEnabled = false;
    private InputLayout mInputLayout = InputLayout.STYLE_DEFAULT;
    private int mSystemMessageTextColor = INVALID_COLOR;
    private boolean mEmojiEnabled = false;
    private boolean mReadReceiptEnabled = false;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes; setModifyExpireTime replaces it with any int,
     * negatives included, since no range is checked.
     */
    private int mModifyExpireTime = 30 * 60 * 1000; // unit:ms
    private boolean mDownloadEnabled = true;
    private boolean mShareFileEnabled = true;
    private boolean mAddFileEnabled = true;
    private boolean mAnnotationEnabled = true;
    /**
     * Defaults to AnnotationToolConfig.ALL, which has every bit set, so a test of any single tool
     * flag against the default succeeds.
     */
    private int mAnnotationToolsConfig = AnnotationToolConfig.ALL;
    private boolean mMessageFeedMenuEnabled = true;
    private boolean mESignEnabled = true;
    /**
     * Starts at -1, unlike the other two expire times, which start at 30 minutes;
     * setFileDeleteExpireTime stores whatever int it is given.
     */
    private int mFileDeleteExpireTime = -1; // unit:ms
    private boolean mFavoriteEnabled = false;
    private boolean mPositionCommentEnabled = true;
    /**
     * Has the same 1,800,000 ms default as mModifyExpireTime but is set on its own through
     * setDeleteExpireTime.
     */
    private int mDeleteExpireTime = 30 * 60 * 1000; // unit:ms
    /**
     * Stays null until setExtraAddFileEntries is called, because no empty list is created by
     * default, so callers of getExtraAddFileEntries must handle null.
     */
    private List<AddFileEntry> mExtraAddFileEntries; // user added menu items
    private boolean mTodoEnabled = true;
    private int mTabBackgoundColor = INVALID_COLOR; // tab background color
    private int mTabForegroundColor = INVALID_COLOR; // tab foreground color
    /**
     * The three tab icon resource ids default to 0, the same value as INVALID_COLOR, until their
     * setters are called.
     */
    private int mChatTabIconRes = 0;
    private int mFileTabIconRes = 0;
    private int mTodoTabIconRes = 0;

    public boolean isImportFromOtherChatEnabled() {
        return mImportFromOtherChatEnabled;
    }

    public void setImportFromOtherChatEnabled(boolean mImportFromOtherChatEnabled) {
        this.mImportFromOtherChatEnabled = mImportFromOtherChatEnabled;
    }

    public boolean isTabsEnabled() {
        return mTabsEnabled;
    }

    public void setTabsEnabled(boolean mTabsEnabled) {
        this.mTabsEnabled = mTabsEnabled;
    }

    public boolean isChatCreationFeedEnabled() {
        return mChatCreationFeedEnabled;
    }

    public void setChatCreationFeedEnabled(boolean mChatCreationFeedEnabled) {
        this.mChatCreationFeedEnabled = mChatCreationFeedEnabled;
    }

    public boolean isVoiceMessageEnabled() {
        return mVoiceMessageEnabled;
    }

    public void setVoiceMessageEnabled(boolean mVoiceMessageEnabled) {
        this.mVoiceMessageEnabled = mVoiceMessageEnabled;
    }

    public void setChatActorNameTextColor(int color) {
        mChatActorNameTextColor = color;
    }

    public int getChatActorNameTextColor() {
        return mChatActorNameTextColor;
    }

    public void setChatBackgroundColor(int color) {
        mChatBackgroundColor = color;
    }

    public int getChatBackgroundColor() {
        return mChatBackgroundColor;
    }

    public void setIncomingChatMessageBackgroundColor(int color) {
        mIncomingChatMessageBackgroundColor = color;
    }

    public int getIncomingChatMessageBackgroundColor() {
        return mIncomingChatMessageBackgroundColor;
    }

    public void setIncomingChatMessageTextColor(int color) {
        mIncomingChatMessageTextColor = color;
    }

    public int getIncomingChatMessageTextColor() {
        return mIncomingChatMessageTextColor;
    }

    public void setOutgoingChatMessageBackgroundColor(int color) {
        mOutgoingChatMessageBackgroundColor = color;
    }

    public int getOutgoingChatMessageBackgroundColor() {
        return mOutgoingChatMessageBackgroundColor;
    }

    public void setOutgoingChatMessageTextColor(int color) {
        mOutgoingChatMessageTextColor = color;
    }

    public int getOutgoingChatMessageTextColor() {
        return mOutgoingChatMessageTextColor;
    }

    public boolean isLocationEnabled() {
        return mLocationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.mLocationEnabled = locationEnabled;
    }

    /**
     * @param type The type of map, it should be one of GOOGLE_MAP, CHINA_MAP which is defined in this class
     */
    public void setMapType(MapType type) {
        // The type is not kept in this config and has no getter: each call builds a new
        // MapServiceInitializer and initializes map services immediately with the given type.
        new MapServiceInitializer().initMapServices(type);
    }

    public InputLayout getInputLayout() {
        return mInputLayout;
    }

    public void setInputLayout(InputLayout mInputLayout) {
        this.mInputLayout = mInputLayout;
    }

    public int getSystemMessageTextColor() {
        return mSystemMessageTextColor;
    }

    public void setSystemMessageTextColor(int color) {
        this.mSystemMessageTextColor = color;
    }

    public boolean isEmojiEnabled() {
        return mEmojiEnabled;
    }

    public void setEmojiEnabled(boolean mEmojiEnabled) {
        this.mEmojiEnabled = mEmojiEnabled;
    }

    public boolean isReadReceiptEnabled() {
        return mReadReceiptEnabled;
    }

    public void setReadReceiptEnabled(boolean mReadReceiptEnabled) {
        this.mReadReceiptEnabled = mReadReceiptEnabled;
    }

    /**
     * Set the expire time of message in millisecond.
     * @param time The time in millisecond
     */
    public void setModifyExpireTime(int time) {
        this.mModifyExpireTime = time;
    }

    public int getModifyExpireTime() {
        return mModifyExpireTime;
    }

    public boolean isDownloadEnabled() {
        return mDownloadEnabled;
    }

    public void setDownloadEnabled(boolean mDownloadEnabled) {
        this.mDownloadEnabled = mDownloadEnabled;
    }

    public boolean isShareFileEnabled() {
        return mShareFileEnabled;
    }

    public void setShareFileEnabled(boolean enabled) {
        this.mShareFileEnabled = enabled;
    }

    public boolean isAddFileEnabled() {
        return mAddFileEnabled;
    }

    public void setAddFileEnabled(boolean enabled) {
        this.mAddFileEnabled = enabled;
    }

    public boolean isAnnotationEnabled() {
        return mAnnotationEnabled;
    }

    public void setAnnotationEnabled(boolean enabled) {
        this.mAnnotationEnabled = enabled;
    }

    public int getAnnotationToolsConfig() {
        return mAnnotationToolsConfig;
    }

    public void setAnnotationToolsConfig(int config) {
        this.mAnnotationToolsConfig = config;
    }

    public boolean isMessageFeedMenuEnabled() {
        return mMessageFeedMenuEnabled;
    }

    public void setMessageFeedMenuEnabled(boolean mMessageFeedMenuEnabled) {
        this.mMessageFeedMenuEnabled = mMessageFeedMenuEnabled;
    }

    public boolean isESignEnabled() {
        return mESignEnabled;
    }

    public void setESignEnabled(boolean ESignEnabled) {
        this.mESignEnabled = ESignEnabled;
    }

    /**
     * Set the expire time of file in millisecond.
     * @param time The time in millisecond.
     */
    public void setFileDeleteExpireTime(int time) {
        this.mFileDeleteExpireTime = time;
    }

    public int getFileDeleteExpireTime() {
        return mFileDeleteExpireTime;
    }

    public boolean isFavoriteEnabled() {
        return mFavoriteEnabled;
    }

    public void setFavoriteEnabled(boolean mFavoriteEnabled) {
        this.mFavoriteEnabled = mFavoriteEnabled;
    }

    public boolean isPositionCommentEnabled() {
        return mPositionCommentEnabled;
    }

    public void setPositionCommentEnabled(boolean mPositionCommentEnabled) {
        this.mPositionCommentEnabled = mPositionCommentEnabled;
    }

    /**
     * Keeps the caller's list reference itself, so later changes the caller makes to that list
     * show through getExtraAddFileEntries; the parameter is an ArrayList although the field and
     * the getter use List.
     */
    public void setExtraAddFileEntries(ArrayList<AddFileEntry> extraAddFileEntries) {
        this.mExtraAddFileEntries = extraAddFileEntries;
    }

    public List<AddFileEntry> getExtraAddFileEntries() {
        return mExtraAddFileEntries;
    }

    public void setTodoEnabled(boolean enabled) {
        mTodoEnabled = enabled;
    }

    public boolean isTodoEnabled() {
        return mTodoEnabled;
    }

    public void setTabBackgoundColor(int tabBackgroundColor) {
        mTabBackgoundColor = tabBackgroundColor;
    }

    public int getTabBackgoundColor() {
        return mTabBackgoundColor;
    }

    public void setTabForegroundColor(int tabForegroundColor) {
        mTabForegroundColor = tabForegroundColor;
    }

    public int getTabForegroundColor() {
        return mTabForegroundColor;
    }

    public void setChatTabIconRes(int iconId) {
        mChatTabIconRes = iconId;
    }

    public int getChatTabIconRes() {
        return mChatTabIconRes;
    }

    public void setFileTabIconRes(int iconId) {
        mFileTabIconRes = iconId;
    }

    public int getFileTabIconRes() {
        return mFileTabIconRes;
    }

    public void setTodoTabIconRes(int iconId) {
        mTodoTabIconRes = iconId;
    }

    public int getTodoTabIconRes() {
        return mTodoTabIconRes;
    }

    /**
     * Set the expire time of delete message or file in millisecond.
     * @param time The time in millisecond
     */
    public void setDeleteExpireTime(int time) {
        this.mDeleteExpireTime = time;
    }

    public int getDeleteExpireTime(){
        return mDeleteExpireTime;
    }

    @Override
    public String toString() {
        // Calls mInputLayout.name(), so a config whose input layout was set to null throws
        // NullPointerException here.
        return "ChatConfig{" +
                ", mImportFromOtherChatEnabled=" + mImportFromOtherChatEnabled +
                ", mTabsEnabled=" + mTabsEnabled +
                ", mChatCreationFeedEnabled=" + mChatCreationFeedEnabled +
                ", mVoiceMessageEnabled=" + mVoiceMessageEnabled +
                ", mChatActorNameTextColor=" + mChatActorNameTextColor +
                ", mChatBackgroundColor=" + mChatBackgroundColor +
                ", mIncomingChatMessageBackgroundColor=" + mIncomingChatMessageBackgroundColor +
                ", mIncomingChatMessageTextColor=" + mIncomingChatMessageTextColor +
                ", mOutgoingChatMessageBackgroundColor=" + mOutgoingChatMessageBackgroundColor +
                ", mOutgoingChatMessageTextColor=" + mOutgoingChatMessageTextColor +
                ", mLocationEnabled=" + mLocationEnabled +
                ", mInputLayout=" + mInputLayout.name() +
                ", mSystemMessageTextColor=" + mSystemMessageTextColor +
                ", mEmojiEnabled=" + mEmojiEnabled +
                ", mReadReceiptEnabled=" + mReadReceiptEnabled +
                ", mModifyExpireTime=" + mModifyExpireTime +
                ", mDownloadEnabled=" + mDownloadEnabled +
                ", mShareFileEnabled=" + mShareFileEnabled +
                ", mAddFileEnabled=" + mAddFileEnabled +
                ", mAnnotationEnabled=" + mAnnotationEnabled +
                ", mAnnotationToolsConfig=" + mAnnotationToolsConfig +
                ", mFavoriteEnabled=" + mFavoriteEnabled +
                ", mPositionCommentEnabled=" + mPositionCommentEnabled +
                '}';
    }

    /**
     * Bit flags for mAnnotationToolsConfig, where each tool owns one bit and a set of tools is
     * their OR, e.g. PEN | TEXT | ERASER = 0x0002 | 0x0004 | 0x0020 = 0x0026; a tool is on when
     * config & TOOL is non-zero. ALL (0xffffffff, which is -1 as an int) sets every bit and NONE
     * clears them.
     */
    public static interface AnnotationToolConfig {
        int ALL = 0xffffffff;
        int NONE = 0;
        int PEN = 0x0002;
        int ARROW = 0x0010;
        int TEXT = 0x0004;
        int RECTANGLE = 0x0008;
        int HIGHLIGHT_PEN = 0x0040;
        int ERASER = 0x0020;
        int IMAGE = 0x0100;
        int OVAL = 0x0200;
        int SPEECH_BUBBLES = 0x0080;
        int SELECT_TOOL = 0x0800;
        int LINE = 0x0400;
    }

    /**
     * Describes one extra add-file menu entry by icon and label resource ids plus a click
     * listener; its fields are mutable, so changing an entry after it is put in a hash-based
     * collection changes its hash code.
     */
    public static class AddFileEntry {
        private int iconDrawableRes;
        private int labelStringRes;
        private View.OnClickListener onClickListener;

        public int getIconDrawableRes() {
            return iconDrawableRes;
        }

        public void setIconDrawableRes(int iconDrawableRes) {
            this.iconDrawableRes = iconDrawableRes;
        }

        public int getLabelStringRes() {
            return labelStringRes;
        }

        public void setLabelStringRes(int labelStringRes) {
            this.labelStringRes = labelStringRes;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Because the classes must match exactly rather than pass instanceof, an instance of a
            // subclass never equals a plain AddFileEntry.
            if (o == null || AddFileEntry.class != o.getClass()) return false;

            AddFileEntry that = (AddFileEntry) o;

            if (getIconDrawableRes() != that.getIconDrawableRes()) return false;
            if (getLabelStringRes() != that.getLabelStringRes()) return false;
            // Listeners are compared by reference: two entries with the same ids but separate
            // listener objects are unequal, while two entries whose listeners are both null are
            // equal.
            if (getOnClickListener() != that.getOnClickListener()) return false;
            return true;
        }

        @Override
        public int hashCode() {
            int result = getIconDrawableRes();
            result = 31 * result + getLabelStringRes();
            // identityHashCode agrees with the reference comparison in equals and gives 0 for a
            // null listener; e.g. icon 5, label 9 and no listener hash to 31 * (31 * 5 + 9) + 0 =
            // 31 * 164 = 5084.
            result = 31 * result + System.identityHashCode(getOnClickListener());
            return result;
        }
    }

    /**
     * Selects the message input style; mInputLayout starts as STYLE_DEFAULT.
     */
    public static enum InputLayout {
        STYLE_DEFAULT,
        STYLE_CLASSIC
    }

    /**
     * Accepted by setMapType, which passes it straight to MapServiceInitializer.
     */
    public static enum MapType {
        GOOGLE_MAP,
        CHINA_MAP
    }
}
