/*
 * Opens meeting and business-organization screens from an invitation or a calendar entry. The two
 * meeting methods build a Bundle of arguments and hand it to NavigationUtils, which starts a
 * fragment inside the activity class ActivityLauncher gives for TYPE_STACK. joinBusinessOrg checks
 * the current AppSession first and either declines with an alert or opens JoinBusinessOrgActivity.
 * The class keeps no state of its own.
 */
package com.belrazo.binder.invite;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.settings.JoinBusinessOrgActivity;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class InviteLauncher {
    private static final String TAG = "InviteLauncher";

    /**
     * Joins the meeting named by ub's meet session key with the id field locked against editing;
     * ub must not be null, since there is no check before getMeetSessionKey.
     */
    public static void startCalendarInvite(Context context, UserBoard ub) {
        Bundle bundle = new Bundle();
        bundle.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
        bundle.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENABLE, false);
        bundle.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, ub.getMeetSessionKey());
        NavigationUtils.startFragment(context,
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                MeetJoinFragment.class.getName(), bundle, MeetJoinFragment.TAG);
    }

    public static void joinBusinessOrg(Context context, String orgId, String orgName) {
        // TextUtils.isEmpty treats null as empty, so a null or empty id or name logs and returns
        // without showing anything.
        if (TextUtils.isEmpty(orgId) || TextUtils.isEmpty(orgName)) {
            Log.e(TAG, "onUserGroupStatesChanged(), orgId or orgName is empty");
            return;
        }

        Session session = AppSession.getInstance();
        // A session that belongs to a different organization declines and only explains; no
        // session, no membership, or the same organization opens the join screen. Example: a
        // member of org A invited to B sees the dialog, while invited to A again reaches
        // JoinBusinessOrgActivity.
        if (session != null && session.isOrgMember()
                && !TextUtils.equals(session.getOrgId(), orgId)) {
            // Already a member of another organization: only tell the user
            session.declineOrgInvitation(orgId, null);
            // The invited organization's name fills the first placeholder and the user's current
            // organization the second.
            String message = context.getString(R.string.the_administrator_of_1_org_has_invited_you_to_join_the_business_edition_but_you_are_already_a_member, orgName, session.getOrgName());
            MXAlertDialog.show(context, message, R.string.OK, null);

        } else {
            JoinBusinessOrgActivity.start(context, orgId, orgName);
        }
    }

    public static void startMeetFromCalendar(Activity activity, Fragment frg, UserBoard ub) {
        // A null entry does nothing.
        if (null != ub) {
            ChannelVo vo = new ChannelVo();
            vo.applyEntity(ub);

            Bundle bundle = new Bundle();
            // Bundle only takes Parcelable values, so the ChannelVo built from ub is wrapped with
            // Parcels.
            bundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(vo));
            // 133 is passed as the request code together with frg, so any code handling the result
            // has to check the same value.
            NavigationUtils.startFragmentForResult(activity,
                    frg,
                    133,
                    ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    com.belrazo.binder.ui.flow.meet.MeetDetailFragment.class.getName(),
                    bundle,
                    com.belrazo.binder.ui.flow.meet.MeetDetailFragment.TAG);
        }
    }
}
