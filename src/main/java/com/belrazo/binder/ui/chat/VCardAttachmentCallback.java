package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;

import com.belrazo.binder.vcard.VCardLoader;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.vo.DecoratedFeed;

class VCardAttachmentCallback implements BaseEntity.PropertyListener {
    final ChatAdapter adapter;
    final BinderFile file;
    final DecoratedFeed item;
    final ChatAdapter.ChatItemHolder holder;

    VCardAttachmentCallback(ChatAdapter adapter, BinderFile file, DecoratedFeed item, ChatAdapter.ChatItemHolder holder) {
        this.adapter = adapter;
        this.file = file;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onStringChanged(String prop, String val) {
        VCardLoader task = new VCardLoader(file.getContentLength() > 64*1000, new VCardParseCallback(this, val));

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, val);

        adapter.pendingTasks.put(val, task);
    }

    @Override
    public void onIntChanged(String s, int i, String s2) {
        // do nothing
    }

    @Override
    public void onLongChanged(String allInfoStr, long oldValue, long newValue) {
        // do nothing
    }
}
