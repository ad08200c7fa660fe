/*
 * Hands a vCard to the system contacts app through an insert intent, prefilled with the formatted
 * name, the first phone number and e-mail address that have a value, and the first organization
 * value.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.ContactsContract;

import com.belrazo.binder.R;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.Organization;
import ezvcard.property.Telephone;

/**
 * Saves a shared vCard to the device's contacts: the contacts app opens prefilled with its name,
 * first phone number, first e-mail address and company.
 */
public class ContactUtils {

    public static void saveContact(Activity activity, VCard vCard) {
        if (activity == null || vCard == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        // Fields the card lacks are left out of the intent.
        if (vCard.getFormattedName() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, vCard.getFormattedName().getValue());
        }
        // Only the first number that has text is passed, and the loop stops there.
        for (Telephone phone : vCard.getTelephoneNumbers()) {
            if (phone.getText() != null) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone.getText());
                break;
            }
        }
        for (Email email : vCard.getEmails()) {
            if (email.getValue() != null) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email.getValue());
                break;
            }
        }
        Organization org = vCard.getOrganization();
        // An organization with no values adds no company.
        if (org != null && !org.getValues().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, org.getValues().get(0));
        }
        // When no app handles contact inserts, a failure toast is shown instead of the app
        // crashing.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NavigationUtils.showToast(activity, R.string.Failed);
        }
    }
}
