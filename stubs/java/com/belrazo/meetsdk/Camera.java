/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk;

/** A device camera used for meet video. The stand-in opens no device: it only remembers which camera was chosen. */
public class Camera {
    public enum Facing { Front, Back }

    private final int id;
    private final Facing facing;

    public Camera(int id, Facing facing) {
        this.id = id;
        this.facing = facing;
    }

    public int getId() {
        return id;
    }

    public Facing getFacing() {
        return facing;
    }
}
