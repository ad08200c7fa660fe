package com.belrazo.binder.ui.chat;

import com.belrazo.binder.vcard.VCardLoader;

import ezvcard.VCard;

class VCardParseCallback implements VCardLoader.OnVCardLoadedListener {
    final VCardAttachmentCallback callback;
    final String id;

    VCardParseCallback(VCardAttachmentCallback c, String id) {
        this.callback = c;
        this.id = id;
    }

    @Override
    public void onVCardLoaded(VCard vCard) {
        this.callback.item.setSelected(true);
        ChatAdapter.bindVCard(this.callback.adapter, this.callback.holder, this.callback.item, vCard);

        if (this.callback.adapter.pendingTasks != null) {
            this.callback.adapter.pendingTasks.remove(id);
        }
    }
}
