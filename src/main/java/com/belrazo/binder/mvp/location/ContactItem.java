package com.belrazo.binder.mvp.location;

import android.support.v4.app.Fragment;

/**
 * The fragment that hosts the location picker; the location service follows its lifecycle.
 */
public abstract class ContactItem extends Fragment {
}
