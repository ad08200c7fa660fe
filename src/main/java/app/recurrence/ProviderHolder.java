/*
 * Lazily creates a RecurrenceConverter on the first getProvider call and returns that same
 * instance on later calls from this holder.
 */
package app.recurrence;

import com.belrazo.binder.ui.app.ViewObjectConverter;

public class ProviderHolder implements com.belrazo.binder.ui.app.ProviderHolder {
    private volatile ViewObjectConverter provider;


    @Override
    public ViewObjectConverter getProvider() {
        // Double-checked locking: the lock on RecurrenceConverter.class stops two threads from
        // both creating a converter. The volatile field makes the fully built converter visible to
        // the other threads.
        if (provider == null) {
            synchronized (RecurrenceConverter.class) {
                if (provider == null) {
                    provider = new RecurrenceConverter();
                }
            }
        }
        return provider;
    }
}
