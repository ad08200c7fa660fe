/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk;

/** The pages shared in a meet; a page of them is what the page actions add to a binder or share. */
public class SharedPages {
    public static class Page {
    }
}
