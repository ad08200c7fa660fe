/*
 * Hosts a single YourPlanFragment on the stack activity. A fresh start creates it and pushes it
 * under a fixed tag, while a restart with saved state fetches the restored fragment by that tag
 * rather than pushing a duplicate.
 */
package com.belrazo.binder.ui.billing;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class YourPlanActivity extends MXStackActivity {
    private YourPlanFragment planFragment;
    private static final String TAG_FRAGMENT_YOUR_PLAN = "your_plan_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initFragment(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            planFragment = (YourPlanFragment)Fragment.instantiate(this, YourPlanFragment.class.getName());
            super.push(planFragment, TAG_FRAGMENT_YOUR_PLAN);
        }
        else{
            planFragment = (YourPlanFragment)super.findFragmentByTag(TAG_FRAGMENT_YOUR_PLAN);
        }
    }

}
