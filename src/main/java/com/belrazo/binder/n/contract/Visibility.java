/*
 * Shows or hides something through its two methods.
 */
package com.belrazo.binder.n.contract;

public interface Visibility {

    void show();

    void hide();
}
