/*
 * Routes links either into the app's deep-link handling or out through NavigationUtils.openUrl,
 * and shows a three-choice share dialog for a public link. The share half is a process-wide
 * singleton with mutable fields: a caller clears them with reset, sets the activity and the shared
 * document, page or members, then calls setShareData or setShareOptions. Those read the fields and
 * open the dialog on the set activity. The dialog copies the link, sends it through the system
 * share chooser, or asks for e-mail addresses and posts them on the event bus.
 */
package com.belrazo.binder.core.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.deeplink.DeepLinkHandler;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.files.EntityListProvider;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.InviteeVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens links the app handles itself, and shows the share choices for a public link: copy it,
 * send it to another app, or e-mail it (bus event 112 with the addresses as InviteeVOs, the link
 * type 1 file / 2 feed in "email_public_link_type" and the link in "email_public_link_url"). The
 * chat sets what is shared (reset, then the setters) and the last call shows the choices.
 */
public class DeepLinkHelper {
    /**
     * Created eagerly, so getInstance needs no locking; every caller shares the fields below.
     */
    private static final DeepLinkHelper INSTANCE = new DeepLinkHelper();

    /**
     * The activity that hosts the dialogs; while it is null, no dialog is shown.
     */
    private Activity activity;
    private EntityListProvider fileProvider;
    private Document2 document;
    private BinderPage page;
    private List<BoardUser> members;

    public static DeepLinkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A link the app's deep-link handler knows (join a meet, a binder, an org, a shared file, a
     * signature) is handled in the app; any other opens outside.
     */
    public static void openDeepLink(String link) {
        // Uses the application context, so no activity is needed to route a link.
        Context context = BinderSdkManager.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The intent is built only to ask the handler which action the URI maps to; NONE means the
        // app does not handle it itself.
        if (DeepLinkHandler.getUriAction(intent) == DeepLinkHandler.UriAction.NONE) {
            NavigationUtils.openUrl(context, link);
        } else {
            DeepLinkHandler.process(context, intent);
        }
    }

    public void reset() {
        activity = null;
        fileProvider = null;
        document = null;
        page = null;
        members = null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFileProvider(EntityListProvider fileProvider) {
        this.fileProvider = fileProvider;
    }

    public void setDocument(Document2 document) {
        this.document = document;
    }

    public void setPage(BinderPage page) {
        this.page = page;
    }

    public void setMembers(List<BoardUser> members) {
        this.members = members;
    }

    /**
     * A file's or page's public link.
     */
    public void setShareData(List<String> links, boolean showPageOptions, String url, int type) {
        // The dialog title is the document's name if a document is set, else the page's name, else
        // there is no title.
        String title = document != null ? document.getName() : page != null ? page.getName() : null;
        show(title, url, type);
    }

    /**
     * A feed's public link; with canShare false it may only be copied.
     */
    public void setShareOptions(boolean canShare, boolean unused, String url, int type) {
        // When sharing is not allowed, the link is copied at once without a dialog, provided an
        // activity is set and the url is not empty.
        if (canShare) {
            show(null, url, type);
        } else if (activity != null && !TextUtils.isEmpty(url)) {
            ClipboardUtil.copyText(activity, url);
        }
    }

    private void show(String title, final String url, final int type) {
        // Captured here so the click listeners keep using this activity even if reset or
        // setActivity runs while the dialog is open.
        final Activity host = activity;
        if (host == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The order matters: the click handler maps index 0 to copy, 1 to share and any other
        // index to e-mail.
        String[] choices = {host.getString(R.string.Copy), host.getString(R.string.Share), host.getString(R.string.Email)};
        new AlertDialog.Builder(host)
                .setTitle(title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ClipboardUtil.copyText(host, url);
                        } else if (which == 1) {
                            Intent send = new Intent(Intent.ACTION_SEND);
                            send.setType("text/plain");
                            send.putExtra(Intent.EXTRA_TEXT, url);
                            // The chooser lets the user pick the target app each time.
                            host.startActivity(Intent.createChooser(send, host.getString(R.string.Share)));
                        } else {
                            askEmails(host, url, type);
                        }
                    }
                })
                .show();
    }

    private void askEmails(Activity host, final String url, final int type) {
        final EditText input = new EditText(host);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        new AlertDialog.Builder(host)
                .setTitle(R.string.Enter_Email)
                .setView(input)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<InviteeVO> invitees = new ArrayList<>();
                        for (String email : input.getText().toString().split("[,;\\s]+")) {
                            if (!email.isEmpty()) {
                                invitees.add(new InviteeVO(email));
                            }
                        }
                        // Nothing is posted when no address was entered.
                        if (invitees.isEmpty()) {
                            return;
                        }
                        // Event 112 carries the invitees, and the link type and url travel in its
                        // extras bundle.
                        BusEvent event = new BusEvent(invitees, 112);
                        Bundle extras = new Bundle();
                        extras.putInt("email_public_link_type", type);
                        extras.putString("email_public_link_url", url);
                        event.setExtras(extras);
                        EventBusHolder.getBus().post(event);
                    }
                })
                .show();
    }
}
