package com.belrazo.binder.ui.meet;

/**
 * A pane placed in one of the in-meet screen's panels (the sharing pane): the screen hands it
 * itself as the pane's Listener and takes it back (null) when its view goes.
 */
public interface LiveMeetFragmentContainer {

    void setContainerListener(Listener listener);

    /**
     * The in-meet screen, as its panes see it.
     */
    interface Listener {
        /** Shows one of the screen's panels (its flipper's child index). */
        void switchPanel(int panelId);
    }
}
