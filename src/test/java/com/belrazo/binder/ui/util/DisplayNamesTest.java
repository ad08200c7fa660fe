package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DisplayNamesTest {

    /** Names, avatar initials and contact-list sections as the people lists show them. */
    @Test
    public void namesInitialsAndSections() {
        assertEquals("Ann Lee", DisplayNames.getDisplayName(" Ann ", "Lee"));
        assertEquals("Lee", DisplayNames.getDisplayName(null, "Lee"));
        assertEquals("AL", DisplayNames.getInitials("Ann Marie Lee", null));
        assertEquals("AL", DisplayNames.getInitials("ann", "lee"));
        assertEquals("B", DisplayNames.getFirstLetter("bob"));
        assertEquals("#", DisplayNames.getFirstLetter("3rd floor"));
        assertTrue(DisplayNames.startsWithLetter("Zoe") && !DisplayNames.startsWithLetter("_x"));
    }

    /** Invites are sent only to well-formed addresses; surrounding spaces are forgiven. */
    @Test
    public void inviteAddressCheck() {
        assertTrue(InputUtils.isValidEmail(" ann.lee@corp.example "));
        assertFalse(InputUtils.isValidEmail("ann.lee@"));
        assertFalse(InputUtils.isValidEmail(""));
    }
}
