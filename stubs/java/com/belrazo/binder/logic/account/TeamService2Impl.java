/*
 * Stand-in for the desktop-agent service (the user's desktop app sharing its folders), which can't be
 * had: the user has no agent devices, and importing from one fails with "no desktop agent".
 */
package com.belrazo.binder.logic.account;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.TeamService2;
import com.belrazo.binder.model.entity.AgentDevice;
import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.model.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class TeamService2Impl implements TeamService2 {
    private static final int NO_AGENT = 404;

    private UserInfo user;

    @Override
    public String getId() {
        return user == null ? null : user.getUserId();
    }

    @Override
    public void fetchDevices(Callback<List<AgentDevice>> callback) {
        if (callback != null) {
            callback.onCompleted(new ArrayList<AgentDevice>());
        }
    }

    @Override
    public void renameDevice(AgentDevice device, String newName) {
    }

    /**
     * Importing a device's file into a binder.
     */
    @Override
    public void setAgentPicture(AgentDevice device, FileItem file, String fileName, Callback<Void> callback) {
        if (callback != null) {
            callback.onError(NO_AGENT, "no desktop agent");
        }
    }

    @Override
    public void updateDevice(AgentDevice device) {
    }

    @Override
    public void addUser(UserInfo member, TeamChangeListener listener) {
        this.user = member;
    }

    @Override
    public void subscribeDevice(AgentDevice device, TeamListener listener) {
    }

    @Override
    public void loadThumbnail(FileItem fileItem, MemberListener listener) {
        if (listener != null) {
            listener.onFailure(NO_AGENT, "no desktop agent");
        }
    }

    @Override
    public void cleanup() {
        user = null;
    }
}
