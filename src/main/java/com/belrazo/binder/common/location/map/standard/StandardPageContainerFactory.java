package com.belrazo.binder.common.location.map.standard;

import com.belrazo.binder.pageview.DefaultPageViewFactory;

/**
 * Page views of the standard map setting: the default ones (a location page shows as an image page).
 */
public class StandardPageContainerFactory extends DefaultPageViewFactory {
}
