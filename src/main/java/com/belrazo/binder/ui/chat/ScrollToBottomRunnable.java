package com.belrazo.binder.ui.chat;

class ScrollToBottomRunnable implements Runnable {
    final ScrollOnLayoutListener listener;

    ScrollToBottomRunnable(ScrollOnLayoutListener l) {
        listener = l;
    }

    @Override
    public void run() {
        if (listener.fragment.chatAdapter != null) {
            int count = listener.fragment.chatAdapter.getCount();
            int pos = count - listener.offset;
            listener.fragment.messageList.setSelection(pos);
        }
    }
}
