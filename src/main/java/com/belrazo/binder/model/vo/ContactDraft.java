/*
 * Holds what the user types for a new contact until it is read back; each setter stores its
 * argument as given, with no trimming or checks, and each field reads as null until its setter
 * runs.
 */
package com.belrazo.binder.model.vo;

/**
 * What is typed in for a new contact.
 */
public class ContactDraft {
    private String email;
    private String firstName;
    private String lastName;
    private String name;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setName(String name) {
        this.name = name;
    }
}
