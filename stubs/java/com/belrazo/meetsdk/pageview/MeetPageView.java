// Stand-in for the meet SDK's page view (com.belrazo.meetsdk, the maker's media library, not to be had): the page
// of a meet shared into a binder; it shows nothing.
package com.belrazo.meetsdk.pageview;

import android.content.Context;

import com.belrazo.binder.pageview.AbstractPageView;

public class MeetPageView extends AbstractPageView {

    public MeetPageView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }
}
