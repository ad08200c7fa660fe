package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.belrazo.binder.R;

/**
 * Mails from the device's own mail app.
 */
public class MailHelper {

    /**
     * Opens a mail with the subject and the product/device text for the user to send.
     */
    public static void sendProductionLogs(Activity activity, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException e) {
            NavigationUtils.showToast(activity, R.string.No_app_to_open);
        }
    }
}
