/*
 * Hosts the plan info screen as one fragment on the stack activity, pushed under a fixed tag on a
 * fresh start and looked up by that tag after recreation.
 */
package com.belrazo.binder.ui.billing;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class BillingActivity extends MXStackActivity {

    private static final String TAG_FRAGMENT_BILLING = "billing_fragment";
    private PlanInfoFragment billingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        // A non-null bundle means the fragment manager is restoring the fragments, so pushing
        // again would stack a duplicate.
        if(savedInstanceState == null) {
            billingFragment = (PlanInfoFragment)Fragment.instantiate(this, PlanInfoFragment.class.getName());
            super.push(billingFragment, TAG_FRAGMENT_BILLING);
        }
        else{
            billingFragment = (PlanInfoFragment)super.findFragmentByTag(TAG_FRAGMENT_BILLING);
        }
    }
}
