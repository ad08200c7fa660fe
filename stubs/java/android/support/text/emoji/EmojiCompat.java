package android.support.text.emoji;

/**
 * Stand-in for the support library's EmojiCompat (support-emoji 28.0.0 is not served by the
 * registry). It only remembers that it was set up; texts keep the device's own emoji.
 */
public class EmojiCompat {
    private static EmojiCompat instance;

    public abstract static class Config {
    }

    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            instance = new EmojiCompat();
        }
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized.");
        }
        return instance;
    }
}
