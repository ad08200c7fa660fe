/*
 * Hosts EmailVerificationFragment in a stack activity and gives it the launching intent's extras
 * as arguments. start copies the caller's bundle into those extras.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class EmailVerificationActivity extends MXStackActivity {
    private EmailVerificationFragment emailFragment;

    public static void start(Context context, Bundle arg) {
        Intent intent = new Intent(context, EmailVerificationActivity.class);
        intent.putExtras(arg);
        context.startActivity(intent);
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        // On first creation the fragment is built from the intent extras and pushed under its tag.
        // After recreation the restored instance is found by that tag, so a second copy is not
        // pushed.
        if (savedInstanceState == null) {
            emailFragment = (EmailVerificationFragment) Fragment.instantiate(this,
                    EmailVerificationFragment.class.getName(), this.getIntent().getExtras());
            super.push(emailFragment, EmailVerificationFragment.TAG);
        } else {
            emailFragment = (EmailVerificationFragment) super.findFragmentByTag(
                    EmailVerificationFragment.TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
