/*
 * Holds one place for the location picker, filled through setters. compareTo ranks by distance
 * alone, so sorting a list of places puts the nearest first; two places at the same distance
 * compare as equal even when every other value differs.
 */
package com.belrazo.binder.mvp.location;

/**
 * A place: its name, address and coordinates, its distance from the device (metres) and a picture of it.
 * Places order by distance.
 */
public class ContactList implements Comparable<ContactList> {
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private double distance;
    private String imagePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public int compareTo(ContactList other) {
        // Double.compare gives the sign without subtracting: 120.0 against 45.5 is positive, so
        // the 45.5 m place sorts ahead of the 120 m one.
        return Double.compare(distance, other.distance);
    }
}
