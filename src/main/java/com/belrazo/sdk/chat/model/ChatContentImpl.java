/*
 * Mutable implementation of the chat content contract: the setters fill the three fields that the
 * interface getters return, and toString formats them. clone makes a field-by-field copy through
 * Object.clone, which works because the class implements Cloneable.
 */
package com.belrazo.sdk.chat.model;

public class ChatContentImpl implements ChatContent, Cloneable {
    private ChatContentType type;
    private boolean isUpdating;
    private String oldCustomInfo;

    @Override
    public String getOldCustomInfo() {
        return oldCustomInfo;
    }

    @Override
    public ChatContentType getType() {
        return type;
    }

    @Override
    public boolean isUpdating() {
        return isUpdating;
    }

    public void setOldCustomInfo(String oldCustomInfo) {
        this.oldCustomInfo = oldCustomInfo;
    }

    public void setType(ChatContentType type) {
        this.type = type;
    }

    public void setUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    @Override
    public String toString() {
        return "ChatContentImpl{" +
                "type=" + type +
                ", isUpdating=" + isUpdating +
                ", oldCustomInfo='" + oldCustomInfo + '\'' +
                '}';
    }

    @Override
    public ChatContent clone() throws CloneNotSupportedException {
        // Object.clone copies the fields without running a constructor, and the copy shares the
        // same oldCustomInfo String reference.
        return (ChatContent) super.clone();
    }
}
