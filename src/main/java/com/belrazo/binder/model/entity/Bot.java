/*
 * Bot entity whose name and url are set locally rather than read from the client. getLocalized
 * reads the app resource at url through AppSession and keeps the text delivered to its callback.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Callback;

import org.apache.commons.lang3.StringUtils;

public class Bot extends BaseEntity {
    private String name;
    private String url;
    private String localizedText;

    /**
     * Returns the field as it is when the call returns; text delivered to the callback later only
     * shows up on a later call. Every call with a non-empty url starts a new read, and an error
     * leaves the earlier text in place.
     */
    public String getLocalized() {
        if (!StringUtils.isEmpty(url)) {
            AppSession.getInstance().readAppResource(url, new Callback<String>() {
                @Override
                public void onCompleted(String s) {
                    localizedText = s;
                }

                @Override
                public void onError(int errorCode, String error) {
                }
            });
        }
        return localizedText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Bot{");
        sb.append("mName='").append(name).append('\'');
        sb.append(", mUrl='").append(url).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
