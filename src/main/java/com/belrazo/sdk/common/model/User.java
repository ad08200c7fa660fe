package com.belrazo.sdk.common.model;

import android.os.Parcelable;

/**
 * A user as the SDK hands it to the host app.
 */
public interface User extends Parcelable {
}
