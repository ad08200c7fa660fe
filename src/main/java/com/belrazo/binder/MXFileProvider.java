/*
 * Inherits all FileProvider behaviour unchanged, under this class's own name.
 */
package com.belrazo.binder;

import android.support.v4.content.FileProvider;

public class MXFileProvider extends FileProvider
{
}
