package com.belrazo.binder.ui.emoji;

/**
 * Marks the host that hands its grid pages out (EmojiconPagerFragment); picks themselves reach the
 * fragment that implements EmojiconGridFragment.OnEmojiconClickListener.
 */
public interface EmojiconSelectionListener {
}
