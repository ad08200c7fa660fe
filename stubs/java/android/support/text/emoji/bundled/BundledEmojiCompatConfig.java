package android.support.text.emoji.bundled;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;

/**
 * Stand-in for support-emoji-bundled's config (not served by the registry); see EmojiCompat.
 */
public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
    }
}
