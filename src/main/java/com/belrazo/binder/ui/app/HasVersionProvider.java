/*
 * Implemented by objects that expose a Labeled value through getVersionProvider.
 */
package com.belrazo.binder.ui.app;

public interface HasVersionProvider {
    Labeled getVersionProvider();
}
