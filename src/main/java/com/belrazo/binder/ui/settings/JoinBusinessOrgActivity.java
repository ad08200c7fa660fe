/*
 * Opens a stack activity hosting JoinBusinessOrgFragment for one organisation. The organisation id
 * and name travel as intent extras that become the fragment's arguments.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class JoinBusinessOrgActivity extends MXStackActivity {
    /**
     * Extra keys for the organisation name and id. start writes both, and the whole extras bundle
     * is handed to the fragment as its arguments.
     */
    public static String orgNameKey = "arg_org_name";
    public static String orgIdKey = "arg_org_id";

    private JoinBusinessOrgFragment fragment;

    public static void start(Context context, String orgId, String orgName) {
        Intent intent = new Intent(context, JoinBusinessOrgActivity.class);
        intent.putExtra(orgNameKey, orgName);
        intent.putExtra(orgIdKey, orgId);
        // A non-activity context has no task to launch into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK here. Activity contexts start into their own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        // A fresh launch builds and pushes the fragment. A recreated activity finds the restored
        // fragment by tag instead of adding another.
        if (savedInstanceState == null) {
            fragment = (JoinBusinessOrgFragment) Fragment.instantiate(this,
                    JoinBusinessOrgFragment.class.getName(), this.getIntent().getExtras());
            super.push(fragment, JoinBusinessOrgFragment.TAG);
        } else {
            fragment = (JoinBusinessOrgFragment) super.findFragmentByTag(
                    JoinBusinessOrgFragment.TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
