package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

import android.text.TextUtils;

import app.config.sdk.protocol.Response;
import com.belrazo.binder.core.PropertyCallback;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.support.NameFormatter;

import java.util.List;
import java.util.UUID;

public class UserInfo extends BaseEntity {

    /**
     * unitName, roleName, sortOrder, level and selected are local state set by callers. They are
     * never read from the entity properties.
     */
    private String unitName;

    private String roleName;

    /**
     * Each picture size has its own pending token, so downloads of the three sizes can run at the
     * same time. A repeated call for one size is skipped while that size is pending.
     */
    private String pendingPicture;

    private String pendingPicture2x;

    private String pendingPicture4x;

    private int sortOrder;

    private int level;

    private boolean selected;

    /**
     * Checks run in a fixed order: base equality, then email, then unique id together with org id.
     * When StringUtils.isNotEmpty holds for both emails and they are equal, the users are equal whatever their
     * unique ids.
     */
    @Override
    public boolean equals(Object o) {
        if (super.equals(o))
            return true;

        if (o == null || !(o instanceof UserInfo)) {
            return false;
        }
        UserInfo lhs = (UserInfo) o;
        String email1 = this.getEmail();
        String email2 = lhs.getEmail();
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(email1) && org.apache.commons.lang3.StringUtils.isNotEmpty(email2)
                && email1.equals(email2)) {
            return true;
        }
        // Users not matched by email are never equal unless both have a unique id.
        if (TextUtils.isEmpty(this.getUniqueId()) |
                TextUtils.isEmpty(lhs.getUniqueId())) {
            return false;
        }
        if (!this.getUniqueId().equals(lhs.getUniqueId())) {
            return false;
        }
        // Org ids decide only after the unique ids agree. Both missing counts as equal, while one
        // missing or a difference counts as unequal.
        if (TextUtils.isEmpty(this.getOrgId()) && TextUtils.isEmpty(lhs.getOrgId())) {
            return true;
        }
        if (TextUtils.isEmpty(this.getOrgId()) || TextUtils.isEmpty(lhs.getOrgId()) ||
                !this.getOrgId().equals(lhs.getOrgId())) {
            return false;
        }
        return true;
    }

    public UserInfo() {
        super();
    }

    public UserInfo(String objectId, String id) {
        super(objectId, id);
    }

    /**
     * Only one request for the small picture runs at a time. A call made while one is pending does
     * nothing and never reaches cb.
     */
    public void downloadPicture(final PropertyListener cb) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(pendingPicture)) {
            pendingPicture = UUID.randomUUID().toString();
            super.retrieveProperty("picture", pendingPicture, new PropertyCallback(
                    "picture", cb) {
                @Override
                public void onReply(Response response, String requestId) {
                    // The token is released only after the base callback has run and the reply
                    // reports finished.
                    super.onReply(response, requestId);
                    if (response.isFinished()) {
                        pendingPicture = null;
                    }
                }
            });
        }
    }

    public void downloadPicture2x(final PropertyListener cb) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(pendingPicture2x)) {
            pendingPicture2x = UUID.randomUUID().toString();
            super.retrieveProperty("picture2x", pendingPicture2x, new PropertyCallback(
                    "picture2x", cb) {
                @Override
                public void onReply(Response response, String requestId) {
                    super.onReply(response, requestId);
                    if (response.isFinished()) {
                        pendingPicture2x = null;
                    }
                }
            });
        }
    }

    public void downloadPicture4x(final PropertyListener cb) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(pendingPicture4x)) {
            pendingPicture4x = UUID.randomUUID().toString();
            super.retrieveProperty("picture4x", pendingPicture4x, new PropertyCallback(
                    "picture4x", cb) {
                @Override
                public void onReply(Response response, String requestId) {
                    super.onReply(response, requestId);
                    if (response.isFinished()) {
                        pendingPicture4x = null;
                    }
                }
            });
        }
    }

    /**
     * Get the user's unit name
     * 
     * @return the unit name set on this user
     */
    public String getUnitName() {
        return unitName;
    }

    /**
     * Get the user's department
     * 
     * @return the user's department
     */
    public String getDepartment() {
        return getString("department");
    }

    /**
     * Get the user create time
     * 
     * @return the time that the user is created.
     */
    public long getCreatedTime() {
        return getLong("created_time");
    }

    /**
     * Get the user's email
     * 
     * @return the user's email
     */
    public String getEmail() {
        return getString("email");
    }

    /**
     * Get the first name of the user.
     * 
     * @return the first name of the user
     */
    public String getFirstName() {
        return getString("first_name");
    }

    /**
     * Get the last name of the user.
     * 
     * @return the last name of the user.
     */
    public String getLastName() {
        return getString("last_name");
    }

    /**
     * Get the name of the user, formatted from the first name, last name, email and name.
     * 
     * @return the full name of the user.
     */
    public String getName() {
        // NameFormatter decides how the four values combine. The raw "name" property is passed
        // last.
        return NameFormatter.formatName(getFirstName(), getLastName(), getEmail(),
                getString("name"));
    }

    /**
     * get the identifier of the organization that user belongs to
     * 
     * @return the organization identifier
     */
    public String getOrgId() {
        return getString("group_id");
    }

    public String getUniqueId() {
        return getString("unique_id");
    }

    /**
     * Get the division of the user.
     * 
     * @return the name of the division which the user belongs to
     */
    public String getDivision() {
        return getString("division");
    }

    /**
     * Get extension phone number of user
     * 
     * @return the extension phone number
     */
    public String getExtensionPhoneNumber() {
        return getString("extension_phone_number");
    }

    /**
     * Whether it is the current login user
     * 
     * @return whether it is current login user
     */
    public boolean isMyself() {
        return getBoolean("is_myself");
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * Get the title of the user
     * 
     * @return the title string
     */
    public String getTitle() {
        return getString("title");
    }

    /**
     * Get the user type
     * 
     * @return the type of the user
     */
    public int getUserType() {
        return getInt("user_type");
    }

    /**
     * Get the name of the organization that user belongs to
     * 
     * @return the organization name
     */
    public String getOrgName() {
        // For a user in the session's own organization, the session's org name is returned
        // instead of "group_name".
        if (TextUtils.equals(getOrgId(), AppSession.getInstance().getOrgId())) {
            return AppSession.getInstance().getOrgName();
        }
        return getString("group_name");
    }

    /**
     * Get the phone number of the user.
     * 
     * @return the phone number
     */
    public String getPhoneNumber() {
        return getString("phone_number");
    }

    /**
     * Get the path of the user small picture
     * 
     * @return the path of the small picture
     */
    public String getPicture() {
        return getString("picture");
    }

    /**
     * Get the path of the big picture
     * 
     * @return the path of the big picture
     */
    public String getPicture2x() {
        return getString("picture2x");
    }

    /**
     * Get the path of the largest picture
     * 
     * @return the path of the largest picture
     */
    public String getPicture4x() {
        return getString("picture4x");
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Example: org name "Sales" and title "Lead" give "Sales | Lead". With neither of them set,
     * the email is used instead.
     */
    public String getDisplayText() {
        StringBuilder display = new StringBuilder();
        if (!TextUtils.isEmpty(getOrgName())) {
            display.append(getOrgName());
        }
        if (!TextUtils.isEmpty(getTitle())) {
            if (!TextUtils.isEmpty(display)) {
                display.append(" | ");
            }
            display.append(getTitle());
        }
        if (TextUtils.isEmpty(display)) {
            display.append(getEmail());
        }
        return display.toString();
    }

    /**
     * This class always returns false.
     */
    public boolean isExternal() {
        return false;
    }

    @Override
    public String toString() {
        return "EntityBase{" + "mId='" + id + '\'' + ", mObjectId='" + objectId + '\'' + ", name='"
                + getName() + '\'' + '}';
    }

    public int getMemberType() {
        return getInt("member_type");
    }

    /**
     * Get all units of the user
     */
    public List<String> getAllUnits() {
        return getStringList("user_all_units");
    }

    public String getUserId() {
        return getString("user_id");
    }

    public String getWorkPhoneNumber() {
        return getString("work_phone_number");
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDisabled() {
        return getBoolean("is_disabled");
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private final List<PropertyListener> propertyListeners = new ArrayList<>();

    /**
     * Listeners hear the user's picture path once requestAvatar has it.
     */
    public void addPropertyListener(PropertyListener listener) {
        if (listener != null && !propertyListeners.contains(listener)) {
            propertyListeners.add(listener);
        }
    }

    public void requestAvatar(final PropertyListener listener) {
        downloadPicture(new PropertyListener() {
            @Override
            public void onStringChanged(String key, String value) {
                if (listener != null) {
                    listener.onStringChanged(key, value);
                }
                for (PropertyListener l : new ArrayList<>(propertyListeners)) {
                    l.onStringChanged(key, value);
                }
            }

            @Override
            public void onIntChanged(String key, int value, String info) {
                if (listener != null) {
                    listener.onIntChanged(key, value, info);
                }
            }

            @Override
            public void onLongChanged(String key, long oldValue, long newValue) {
                if (listener != null) {
                    listener.onLongChanged(key, oldValue, newValue);
                }
            }
        });
    }

    public String getAvatarPath() {
        return getPicture();
    }

    public boolean hasPicture() {
        return !StringUtils.isEmpty(getPicture());
    }

    public long getPictureUpdatedTime() {
        return getLong("picture_updated_time");
    }

    public String getPictureUri() {
        return getPicture();
    }

    public String getJobTitle() {
        return getTitle();
    }

    public String getPositionName() {
        return getTitle();
    }

    public String getExtPhone() {
        return getExtensionPhoneNumber();
    }

    public String getExtPhoneNumber() {
        return getExtensionPhoneNumber();
    }

    public String getWorkPhone() {
        return getWorkPhoneNumber();
    }

    /**
     * The number a call to this user dials: the work phone, else the extension, else the mobile.
     */
    public String getCallablePhone() {
        if (!StringUtils.isEmpty(getWorkPhoneNumber())) {
            return getWorkPhoneNumber();
        }
        if (!StringUtils.isEmpty(getExtensionPhoneNumber())) {
            return getExtensionPhoneNumber();
        }
        return getPhoneNumber();
    }

    public boolean isOnline() {
        return getBoolean("is_online");
    }

    public String getTenantName() {
        return getOrgName();
    }

    public String getSubtitle() {
        return getTitle();
    }

    public String getStatusText() {
        return getString("status_text");
    }

    public int getColor() {
        return getInt("color");
    }

    public int getBackgroundColor() {
        return getInt("background_color");
    }

    public boolean shouldHideCallAndChat() {
        return isDisabled();
    }
}
