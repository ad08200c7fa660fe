/*
 * Hosts a MeetListFragment in the calendar_fragment container and adds it only when the fragment
 * manager holds none there, so a recreated activity keeps its restored fragment instead of adding
 * a second one.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.util.FragmentUtils;

public class CalendarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_calendar);
        Fragment fragment = FragmentUtils.findFragment(this.getSupportFragmentManager(), R.id.calendar_fragment);
        if (fragment == null) {
            super.getIntent();
            Fragment newFragment = new MeetListFragment();
            Bundle args = new Bundle();
            // Both flags travel in the new fragment's argument bundle, and MeetListFragment
            // decides what each of them does.
            args.putBoolean("intent_boolean_lazyLoad", true);
            args.putBoolean("show_back", true);
            FragmentUtils.addFragment(this.getSupportFragmentManager(), newFragment, args, R.id.calendar_fragment);
        }
    }

}
