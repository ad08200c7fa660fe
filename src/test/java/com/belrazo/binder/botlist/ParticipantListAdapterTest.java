/*
 * Builds a ParticipantListAdapter over one SimpleUserInfo, inflates row 0 with no view to recycle,
 * and checks that the title shows the member's name and the subtitle the email.
 */
package com.belrazo.binder.botlist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SimpleUserInfo;
import com.belrazo.binder.model.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Mentions: the member list offered while typing "@" shows each member's name and email.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticipantListAdapterTest {

    @Test
    public void mentionRowShowsTheMember() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<UserInfo> members = new ArrayList<>();
        // As the assertions show, the fourth constructor argument is displayed as the title and
        // the third as the subtitle.
        members.add(new SimpleUserInfo("u1", "", "ann@example.com", "Ann Lee", ""));
        ParticipantListAdapter<UserInfo> adapter = new ParticipantListAdapter<>(activity, members);

        // A null convertView forces a fresh inflation, and the FrameLayout parent supplies layout
        // parameters.
        View row = adapter.getView(0, null, new FrameLayout(activity));

        assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("ann@example.com", ((TextView) row.findViewById(R.id.tv_subtitle)).getText().toString());
    }
}
