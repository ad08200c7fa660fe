package com.belrazo.binder.common.sharing;

import com.belrazo.binder.model.entity.BinderPage;

import java.util.List;

/**
 * What can be shared into a running meet besides links, files and notes: a chat message of a
 * binder, or a group of a binder's pages.
 */
public final class SharedContent {

    private SharedContent() {
    }

    /** A chat message (its text) shared into the meet. */
    public static class ChatMessage {
        private final String text;

        public ChatMessage(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /** Pages of one binder shared into the meet together. */
    public static class PageGroup {
        private final List<BinderPage> pages;

        public PageGroup(List<BinderPage> pages) {
            this.pages = pages;
        }

        public List<BinderPage> getPages() {
            return pages;
        }
    }
}
