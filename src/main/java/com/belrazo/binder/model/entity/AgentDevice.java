/*
 * Exposes a device record's stored properties as typed getters, each reading one key through the
 * inherited accessors.
 */
package com.belrazo.binder.model.entity;

public class AgentDevice extends FileItem {

    /**
     * Overrides the inherited name with the raw "name" property.
     */
    @Override
    public String getName() {
        return getString("name");
    }

    public String getAgentId() {
        return getString("agent_id");
    }

    public int getOsType() {
        return getInt("os_type");
    }

    public boolean isOnline() {
        return getBoolean("is_online");
    }

    public boolean hasPasscode() {
        return getBoolean("has_passcode");
    }
}
