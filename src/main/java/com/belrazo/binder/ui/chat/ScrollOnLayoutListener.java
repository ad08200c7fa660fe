package com.belrazo.binder.ui.chat;

import android.os.Build;
import android.view.ViewTreeObserver;

class ScrollOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChatFragment fragment;
    final int offset;

    ScrollOnLayoutListener(ChatFragment f, int off) {
        this.fragment = f;
        offset = off;
    }

    @Override
    public void onGlobalLayout() {
        fragment.messageList.postDelayed(new ScrollToBottomRunnable(this), 600);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fragment.messageList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            fragment.messageList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
