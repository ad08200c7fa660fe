package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.BinderBoard;

import java.util.List;

/**
 * Manages which boards of an organization are in the integration. In IntegrationServiceImpl,
 * subscribeUpdates must run first, because it sets the client and org id that every other call
 * uses.
 */
public interface IntegrationService {

    /**
     * Receives changes pushed after loadBoards. IntegrationServiceImpl calls the list methods only
     * with non-empty lists.
     */
    public interface IntegrationListener {
        public void onBoardsAdded(List<BinderBoard> boards);

        public void onBoardsRemoved(List<BinderBoard> boards);

        public void onBoardsUpdated(List<BinderBoard> boards);

        /**
         * Called once per GROUP_BOARD_UPDATE event. The board is null when its id is not among the
         * loaded boards.
         */
        public void onBoardUpdated(BinderBoard board);
    }

    /**
     * Subscribes updates for integration management.
     *
     * @param orgId    The organization id
     * @param listener The integration listener
     */
    public void subscribeUpdates(String orgId, IntegrationListener listener);

    /**
     * Cleans up all resources used by integration service.
     */
    public void cleanup();

    /**
     * Loads all boards.
     *
     * @param callback The async callback
     */
    public void loadBoards(Callback<List<BinderBoard>> callback);

    /**
     * Add a board to integration.
     *
     * @param board    The board
     * @param callback The async callback
     */
    public void addIntegration(BinderBoard board, Callback<Void> callback);

    /**
     * Remove an integration from the board.
     *
     * @param board    The board
     * @param callback The async callback
     */
    public void removeIntegration(BinderBoard board, Callback<Void> callback);

}
