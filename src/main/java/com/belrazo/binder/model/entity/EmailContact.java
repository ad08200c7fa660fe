package com.belrazo.binder.model.entity;

/**
 * A person invited by email address (an invitee the schedule-meet screen is given).
 */
public class EmailContact extends UserInfo {
}
