package com.belrazo.binder.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.vo.ChannelVo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * H3: the review step's "create" reaches the home screen (CREATE_BINDER with the topic and the invitees): the
 * binder is made with that name and the invitee, and it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void reviewedBinderIsCreatedWithItsInviteeAndOpens() {
        String bo = CoreTestSupport.signUp("Bo", "garden42");
        CoreTestSupport.send("LOGOUT");
        CoreTestSupport.signUp("Cy", "garden42");
        CoreTestSupport.idle();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        CoreTestSupport.idle();
        shadowOf(home.get()).getNextStartedActivity();

        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Collections.singletonList(bo));
        Bundle review = new Bundle();
        review.putString("topic_for_create_binder", "Trip planning");
        review.putParcelable("invitee_vo", invitees);
        home.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("com.belrazo.action.CREATE_BINDER").putExtras(review));
        CoreTestSupport.idle();

        // it opens through the home screen's own OPEN_BINDER intent (Navigator.navigateToUserBinder)
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("com.belrazo.action.OPEN_BINDER", open.getAction());
        home.newIntent(open);
        CoreTestSupport.idle();
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), opened.getComponent().getClassName());
        UserBoard binder = ((ChannelVo) Parcels.unwrap(opened.getParcelableExtra("UserBinderVO"))).toEntity();
        assertEquals("Trip planning", binder.getName());
        CoreTestSupport.idle();
        assertEquals(2, binder.getBinder().getMembers().size());
    }
}
