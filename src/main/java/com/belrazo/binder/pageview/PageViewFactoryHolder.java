/*
 * Holds the process-wide PageViewFactory, created lazily as a DefaultPageViewFactory unless
 * setFactory supplied one earlier.
 */
package com.belrazo.binder.pageview;

public class PageViewFactoryHolder {

    private static PageViewFactory factory;

    private PageViewFactoryHolder() {
    }

    public static PageViewFactory getInstance() {
        // Checked again inside the lock so that two threads racing past the first check create
        // only one default factory.
        if (null == factory) {
            synchronized (PageViewFactoryHolder.class) {
                if (null == factory) {
                    factory = new DefaultPageViewFactory();
                }
            }
        }
        return factory;
    }

    public static void setFactory(PageViewFactory pageViewFactory) {
        // Only page views created after this call use the new factory.
        factory = pageViewFactory;
    }
}
