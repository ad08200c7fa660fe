package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.AgentDevice;
import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.model.entity.UserInfo;

import java.util.List;

/**
 * The interface wrapper of the Team instance
 */
public interface TeamService2 {
    /**
     * Batch callbacks for the team's device changes, registered through addUser. Each call carries
     * the devices of one kind of change: added, updated or removed.
     */
    interface TeamChangeListener {
        /**
         * Called when devices added.
         *
         * @param devices
         */
        void onDevicesAdded(List<AgentDevice> devices);

        /**
         * Called when devices updated.
         *
         * @param devices
         */
        void onDevicesUpdated(List<AgentDevice> devices);

        /**
         * Called when devices removed.
         *
         * @param devices
         */
        void onDevicesRemoved(List<AgentDevice> devices);
    }

    /**
     * Per-device callback registered through subscribeDevice. Each update delivers the changed
     * device, and errors arrive through onFailure with a code and message.
     */
    interface TeamListener {
        /**
         * Called when some device updated.
         */
        void onDeviceUpdated(AgentDevice device);

        /**
         * Called when some error occurred.
         *
         * @param errorCode
         * @param message
         */
        void onFailure(int errorCode, String message);
    }

    /**
     * Receives the outcome of loadThumbnail: either the loaded file, or an error code and message
     * through onFailure.
     */
    interface MemberListener {
        /**
         * Called when the thumbnail image is loaded.
         *
         * @param file
         */
        void onThumbnailLoaded(FileItem file);

        /**
         * Called when some error occurred.
         *
         * @param errorCode
         * @param message
         */
        void onFailure(int errorCode, String message);
    }

    /**
     * Get the ID of the Team.
     *
     * @return
     */
    String getId();

    /**
     * Fetch the list of devices associated with the team.
     *
     * @param callback
     */
    void fetchDevices(Callback<List<AgentDevice>> callback);

    /**
     * Rename the given device.
     *
     * @param device
     * @param newName
     */
    void renameDevice(AgentDevice device, String newName);

    /**
     * Set the picture for the given device.
     *
     * @param device
     * @param file
     * @param fileName
     * @param callback
     */
    void setAgentPicture(
            AgentDevice device, FileItem file, String fileName, Callback<Void> callback);

    /**
     * Request the update of the given device.
     *
     * @param device
     */
    void updateDevice(AgentDevice device);

    /**
     * Indicate to listen device change events of the current team.
     *
     * @param member
     * @param listener
     */
    void addUser(UserInfo member, final TeamChangeListener listener);

    /**
     * Subscribe to listen device update event.
     *
     * @param listener
     */
    void subscribeDevice(AgentDevice device, TeamListener listener);

    /**
     * Load thumbnail of the given file.
     *
     * @param fileItem
     * @param listener
     */
    void loadThumbnail(FileItem fileItem, MemberListener listener);

    /**
     * Do cleanup when this Team not be used.
     */
    void cleanup();
}
