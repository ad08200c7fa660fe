/*
 * Holds the people and groups an invitation targets (emails, user ids, team ids, unique ids,
 * facebook ids and a map of group lists) and carries them across an Android Parcel. writeToParcel
 * writes the five string lists and then the map, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so a field added to one must be added to the other
 * at the same position. Setters store the given list or map itself, and getters return it.
 */
package com.belrazo.binder.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteesVO implements Parcelable {
    public static String TAG = InviteesVO.class.getSimpleName();
    private List<String> emails;
    private List<String> userIds;
    private List<String> teamIds;
    private List<String> uniqueIds;
    private List<String> facebookIds;
    private Map<String, List<String>> groups;

    /**
     * Leaves every field null until a setter runs.
     */
    public InviteesVO() {

    }


    public List<String> getEmails() {
        return emails;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }


    public List<String> getTeamIds() {
        return teamIds;
    }


    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }


    public List<String> getUserIds() {
        return userIds;
    }


    @Override
    public String toString() {
        return "InviteesVO{" +
                "mEmails=" + emails +
                ", mUserIds=" + userIds +
                ", mTeamIds=" + teamIds +
                ", mUniqueIds=" + uniqueIds +
                ", mFacebookIds=" + facebookIds +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(emails);
        dest.writeStringList(userIds);
        dest.writeStringList(teamIds);
        dest.writeStringList(uniqueIds);
        dest.writeStringList(facebookIds);
        // The map goes last and its values must be types Parcel can write; List of String is one.
        dest.writeMap(groups);

    }


    /**
     * Rebuilds an instance by calling the Parcel constructor below.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public InviteesVO createFromParcel(Parcel source) {
            return new InviteesVO(source);
        }

        @Override
        public InviteesVO[] newArray(int size) {
            return new InviteesVO[size];
        }
    };


    public InviteesVO(Parcel in) {
        // readStringList fills a list that already exists, so each list is created before reading.
        if (emails == null) {
            emails = new ArrayList<>();
        }
        if (userIds == null) {
            userIds = new ArrayList<>();
        }
        if (teamIds == null) {
            teamIds = new ArrayList<>();
        }
        if (uniqueIds == null) {
            uniqueIds = new ArrayList<>();
        }
        if (facebookIds == null) {
            facebookIds = new ArrayList<>();
        }
        if (groups == null) {
            groups = new HashMap<>();
        }

        // Same order as writeToParcel: emails, userIds, teamIds, uniqueIds, facebookIds.
        in.readStringList(emails);
        in.readStringList(userIds);
        in.readStringList(teamIds);
        in.readStringList(uniqueIds);
        in.readStringList(facebookIds);

        // readHashMap returns a new map that replaces the one created above.
        groups = in.readHashMap(HashMap.class.getClassLoader());

    }

    public void setEmails(List<String> mEmails) {
        this.emails = mEmails;
    }


    /**
     * @return the groups
     */
    public Map<String, List<String>> getGroups() {
        return groups;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }


    public List<String> getUniqueIds() {
        return uniqueIds;
    }


    /**
     * @param groups the groups to set
     */
    public void setGroups(Map<String, List<String>> groups) {
        this.groups = groups;
    }


}
