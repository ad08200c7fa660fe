/*
 * Shows the bookmark list under its own action bar, titled Bookmarks, whose left button closes the
 * screen by popping the back stack of the manager holding it.
 */
package com.belrazo.binder.n.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.binder.bookmark.BookmarkFragment;
import com.belrazo.sdk.R;

public class BookmarksFragment extends BookmarkFragment implements View.OnClickListener {

    private void closeFragment() {
        // SearchBaseFragment adds this fragment to its child manager with addToBackStack, so
        // popping here reverses that add.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            closeFragment();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewStub stubBar = (ViewStub) view.findViewById(R.id.stub_actionbar);
        // A ViewStub can inflate only once before it leaves the hierarchy; the bar is set up
        // before the base class's onViewCreated runs.
        View actionBarView = stubBar.inflate();
        actionBarView.findViewById(R.id.btn_left_text).setOnClickListener(this);
        TextView title = (TextView) actionBarView.findViewById(R.id.tv_title);
        title.setText(R.string.Bookmarks);

        super.onViewCreated(view, savedInstanceState);
    }

}
