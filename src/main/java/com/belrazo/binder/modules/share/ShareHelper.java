package com.belrazo.binder.modules.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.ui.files.FileDataProvider;

/**
 * One share at a time: the caller resets it, names what is shared (a folder, a file, a sign file's
 * PDF or several items) and then the link to share, which opens the system share sheet.
 */
public class ShareHelper {

    /**
     * mode 2: a sign file's converted PDF; 3: a public view link.
     */
    public static final int MODE_PDF = 2;
    public static final int MODE_LINK = 3;

    private static final ShareHelper INSTANCE = new ShareHelper();

    private Context context;
    private FileDataProvider provider;
    private Folder folder;
    private Document2 file;
    private BinderFile binderFile;
    private Object items;
    private boolean attachFile;
    private int mode;

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    public void reset() {
        context = null;
        provider = null;
        folder = null;
        file = null;
        binderFile = null;
        items = null;
        attachFile = false;
        mode = 0;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setProvider(FileDataProvider provider) {
        this.provider = provider;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public void setFile(Document2 file) {
        this.file = file;
    }

    public void setBinderFile(BinderFile binderFile) {
        this.binderFile = binderFile;
    }

    public void setItems(Object items) {
        this.items = items;
    }

    public Folder getFolder() {
        return folder;
    }

    public Document2 getFile() {
        return file;
    }

    public boolean isFileAttached() {
        return attachFile;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Shares content (the public link) for the item set before.
     */
    public void shareContent(String content, int mode) {
        this.mode = mode;
        share(content);
    }

    /**
     * Shares content; attachFile tells whether the file itself may go along with the link.
     */
    public void shareContent(boolean showChooser, boolean attachFile, String content, int mode) {
        this.attachFile = attachFile;
        this.mode = mode;
        share(content);
    }

    private void share(String content) {
        if (context == null || content == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
