// Stand-in for the Android platform's hidden interface com.android.internal.util.Predicate, which ACRA 4.9
// (org.acra.util.IOUtils, LogCatCollector) is compiled against and which Android 9 and later no longer have;
// without it ACRA.init fails at start.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
