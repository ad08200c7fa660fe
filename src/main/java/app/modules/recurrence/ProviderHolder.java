package app.modules.recurrence;

import app.recurrence.RecurrenceConverter;

import com.belrazo.binder.ui.app.ViewObjectConverter;

/**
 * The meet screens' converter between a repeat rule and its view object.
 */
public class ProviderHolder implements com.belrazo.binder.ui.app.ProviderHolder {
    @Override
    public ViewObjectConverter getProvider() {
        return new RecurrenceConverter();
    }
}
