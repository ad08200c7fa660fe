/*
 * Typed access to properties of one remote item, named by objectId and id, read through a shared
 * SdkService client. Each typed getter sends the property key to the client and can keep the
 * result in a per-instance map while caching is on. Subclasses build named getters on top of these
 * methods and use retrieveProperty for asynchronous property requests. Equality and hashing depend
 * only on runtime class, id and objectId.
 */
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.belrazo.binder.core.SdkProvider;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import app.config.SdkService;
import app.config.sdk.protocol.Request;

public abstract class BaseEntity {
    /**
     * May be null. Every typed getter then returns a fixed fallback (null, 0, false or the
     * caller's default) without querying, and retrieveProperty sends nothing.
     */
    protected SdkService client;
    protected String id;
    protected String objectId;

    private boolean cacheEnabled = false;
    /**
     * Holds boxed values keyed by property name, shared by all the typed getters. While caching is
     * on, a key must always be read through the same getter, because the cached object is cast
     * back to that getter's type.
     */
    private Map<String, Object> cache = new HashMap<>();

    /**
     * Uses empty ids and the service from SdkProvider; subclasses built this way get their ids
     * later through setId and setObjectId.
     */
    public BaseEntity() {
        this("", "");
    }

    public BaseEntity(String objectId, String id) {
        this(SdkProvider.getService(), objectId, id);
    }

    public BaseEntity(SdkService client, String objectId, String id) {
        this.client = client;
        this.objectId = objectId;
        this.id = id;
    }

    protected String getString(String key) {
        if (client == null)
            return null;
        // Once a key is cached, later reads return the stored value and never see remote changes
        // until setCacheEnabled clears the map.
        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return (String)cache.get(key);
            } else {
                String value = client.buildQuery(objectId, id, key);
                // A null result is stored too; containsKey then finds it, so the null is returned
                // without a second query.
                cache.put(key, value);
                return value;
            }
        } else {
            return client.buildQuery(objectId, id, key);
        }
    }

    protected ArrayList<String> getStringList(String key) {
        if (client == null)
            return null;
        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return (ArrayList<String>)cache.get(key);
            } else {
                ArrayList<String> value = client.getPropertyStringArrayValue(objectId, id, key);
                cache.put(key, value);
                return value;
            }
        } else {
            return client.getPropertyStringArrayValue(objectId, id, key);
        }
    }

    protected long getLong(String key) {
        if (client == null)
            return 0;
        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return (Long)cache.get(key);
            } else {
                long value = client.getPropertyLongValue(objectId, id, key);
                cache.put(key, value);
                return value;
            }
        } else {
            return client.getPropertyLongValue(objectId, id, key);
        }
    }

    protected int getInt(String key) {
        if (client == null)
            return 0;
        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return (Integer)cache.get(key);
            } else {
                int value = client.getPropertyIntValue(objectId, id, key);
                cache.put(key, value);
                return value;
            }
        } else {
            return client.getPropertyIntValue(objectId, id, key);
        }
    }

    /**
     * Reads the value as a string and parses it. For example, "2.5" gives 2.5f, while an empty or
     * null string gives defaultValue. Text that is not a number makes Float.valueOf throw
     * NumberFormatException.
     */
    protected float getFloat(String key, float defaultValue) {
        if (client == null)
            return defaultValue;
        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return (Float)cache.get(key);
            } else {
                String value = client.buildQuery(objectId, id, key);
                // The default is returned without being cached, so an empty value is queried again
                // on the next call.
                if (StringUtils.isEmpty(value)) {
                    return defaultValue;
                }
                float floatValue = Float.valueOf(value);
                cache.put(key, floatValue);
                return floatValue;
            }
        } else {
            String value = client.buildQuery(objectId, id, key);
            if (StringUtils.isEmpty(value)) {
                return defaultValue;
            }
            return Float.valueOf(value);
        }
    }

    protected boolean getBoolean(String key) {
        if (client == null)
            return false;
        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return (Boolean)cache.get(key);
            } else {
                boolean value = client.getPropertyBoolValue(objectId, id, key);
                cache.put(key, value);
                return value;
            }
        } else {
            return client.getPropertyBoolValue(objectId, id, key);
        }
    }

    public String getId() {
        return id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * The map is cleared whenever caching is turned on or off, so re-enabling always starts empty
     * and no stale values survive.
     */
    public void setCacheEnabled(boolean value) {
        this.cacheEnabled = value;
        cache.clear();
    }

    /**
     * Builds a RETRIEVE_PROPERTY request for the single key, tagged with the caller's requestId so
     * replies can be matched. A response is requested only when a callback is given.
     */
    protected void retrieveProperty(String key, String requestId, SdkService.ResultCallback callback) {
        if (client == null)
            return;

        Request request = new Request("RETRIEVE_PROPERTY");
        request.setRequestId(requestId);
        request.setObjectId(objectId);
        request.setItemId(id);
        request.setParamList("properties", Arrays.asList(key));
        if (callback != null) {
            request.setResponseRequired(true);
        }
        client.requestAsync(request, callback);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("EntityBase{");
        sb.append("mId='").append(id).append('\'');
        sb.append(", mObjectId='").append(objectId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Two entities are equal only when they have the same runtime class and both id and objectId
     * match; the cache and subclass fields are ignored. A FileItem and an OrgUnit with identical
     * ids are therefore not equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || this.getClass() != object.getClass()) {
            return false;
        }

        BaseEntity other = (BaseEntity) object;

        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.id, other.id);
        builder.append(this.objectId, other.objectId);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal entities always share a hash
        // code.
        HashCodeBuilder builder = new HashCodeBuilder(17, 37);
        builder.append(this.id);
        builder.append(this.objectId);
        return builder.toHashCode();
    }

    /**
     * Listener for property changes carrying a string, an int with extra info, or a long's old and
     * new value.
     */
    public static interface PropertyListener {
        void onStringChanged(String key, String value);

        void onIntChanged(String key, int value, String info);

        void onLongChanged(String key, long oldValue, long newValue);
    }

}
