/*
 * Preference screen that lists the plans, lets the user pick one and shows that plan's features as
 * enabled or disabled icons and its limits as progress bars. onCreate builds the presenter and
 * opens the billing_preferences store; onViewCreated finds the action button and attaches the
 * view, which starts the plan fetch, after which the presenter calls loadPlans, selectPlanRadio
 * and showPlanDetails. A radio change copies the picked plan's feature flags and caps from planMap
 * into the store, and the change listener redraws each affected row, so the store is the channel
 * between selection and display. The button's tag decides whether a click checks org-creation
 * rights or emails pro information.
 */
package com.belrazo.binder.ui.billing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class PlanInfoFragment extends PreferenceFragmentCompat implements BillingView, ActionBarProvider, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Created in onCreate and nulled in onDestroy, so each use is null-checked.
     */
    private BillingPresenter presenter;
    /**
     * Plans from loadPlans keyed by their name field; onCheckedChanged reads individual, business
     * and business-pro, and the size and user rows take business-pro's caps as their bar maximum.
     */
    private Map<String, JSONObject> planMap;
    /**
     * The billing_preferences store that carries the selected plan's features and caps to
     * onSharedPreferenceChanged; emptied in onDestroy.
     */
    private SharedPreferences prefs;
    /**
     * plan_limit_start_date from the plan package in milliseconds; 0 when absent, which clears the
     * limitations text.
     */
    private long planLimitStartDate;
    /**
     * Plan code last chosen in onCheckedChanged and passed to onPlanChanged2.
     */
    private String selectedPlanCode;
    /**
     * Shared button whose tag, action_upgrade or action_more_info, tells onClick which action it
     * currently stands for.
     */
    private Button upgradeButton;

    /**
     * Routed through the presenter so the email-verified check happens before any org-creation
     * screen opens.
     */
    private void requestCreateOrg() {
        if (presenter != null) {
            presenter.checkCreateOrgPrivilege();
        }
    }

    @Override
    public void setPackEnabled(boolean enabled) {
        // The pack preference holds the plan radios and may be absent from the screen, so each
        // lookup is null-checked.
        PackPreference packPreference = (PackPreference) super.getPreferenceScreen().findPreference("pack");
        if (packPreference != null) {
            packPreference.setEnabled(enabled);
        }
    }

    @Override
    public void hideUpgradeButton() {
        if (upgradeButton != null) {
            upgradeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMoreInfoButton() {
        if (upgradeButton != null) {
            // Text and tag are set together so onClick sends pro information while this label
            // shows.
            upgradeButton.setText(R.string.more_info);
            upgradeButton.setTag("action_more_info");
            upgradeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBusinessProInfoError() {
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        // Builds the screen from pref_pack_info, then passes the meet category title through
        // BrandingManager.localize so it follows the branding.
        super.addPreferencesFromResource(R.xml.pref_pack_info);

        PreferenceCategory pc = (PreferenceCategory)super.getPreferenceScreen().findPreference("meet_category");
        if (pc != null) {
            String title = pc.getTitle().toString();
            pc.setTitle(BrandingManager.getInstance().localize(title));
        }
    }

    @Override
    public void showPlanUpdateEmailedDialog() {
        // Both listener methods are empty: the dialog only informs, and neither button starts
        // further work.
        MXAlertDialog.showConfirm(this.getActivity(), this.getString(R.string.your_plan), this.getString(R.string.the_upgrade_information_about_belrazo_business_pro_was_emailed_to_you), R.string.Confirm, new MXAlertDialog.AlertListener() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {
            }
        });
    }

    @Override
    public void selectPlanRadio(String code) {
        // Single and business-free have their own radios; any other code, null included, checks
        // the premium radio.
        PackPreference packPreference = (PackPreference) super.getPreferenceScreen().findPreference("pack");
        if (packPreference != null) {
            if ("belrazo-business-single".equals(code)) {
                packPreference.checkPlan(R.id.radio_single);
            } else if ("belrazo-business-free".equals(code)) {
                packPreference.checkPlan(R.id.radio_standard);
            } else {
                packPreference.checkPlan(R.id.radio_premium);
            }
        }
    }

    @Override
    public void showUpgradeButton() {
        if (upgradeButton != null) {
            upgradeButton.setText(R.string.UPGRADE);
            upgradeButton.setTag("action_upgrade");
            upgradeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError(String msg) {
    }

    @Override
    public void hideProgress() {
        ProgressHelper.hide();
    }

    @Override
    public void showPlanDetails(String code) {
        // Uses the same code-to-plan mapping as selectPlanRadio, so any unknown code is described
        // as business pro.
        PackPreference packPreference = (PackPreference) super.getPreferenceScreen().findPreference("pack");
        if (packPreference != null) {
            if ("belrazo-business-single".equals(code)) {
                packPreference.setYourPlanText(BinderSdkManager.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee, BinderSdkManager.getLocalizedString(R.string.individual_free)));
            } else if ("belrazo-business-free".equals(code)) {
                packPreference.setYourPlanText(BinderSdkManager.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee, BinderSdkManager.getLocalizedString(R.string.business_free)));
            } else {
                packPreference.setYourPlanText(BinderSdkManager.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee, BinderSdkManager.getLocalizedString(R.string.business_pro)));
            }
            // A start date of 0 means loadPlans found none, so the limitations text is cleared;
            // otherwise it shows a localized date with the year.
            if (planLimitStartDate != 0) {
                String date = DateUtils.formatDateTime(getContext(), planLimitStartDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                packPreference.setLimitationsText(BinderSdkManager.getFormattedString(R.string.the_plan_limitations_will_be_enforced_from, date));
            } else {
                packPreference.setLimitationsText((String)null);
            }
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isOptionPanel) {
        // Title your_plan, no left button, and a Close text button on the right.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.your_plan);
                actionBarView.hideLeftButton();
                actionBarView.setRightButtonText(R.string.Close);
            }
        };
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked radio picks a planMap entry: radio_single reads individual, radio_standard
        // business, radio_premium business-pro, and each sets its plan code. A missing entry
        // leaves both sub-objects null so nothing is written, yet the code still reaches the
        // presenter; an unknown id keeps the previous selectedPlanCode.
        JSONObject jsonPlan = null;
        JSONObject jsonFeatureObj = null;
        JSONObject jsonPlanCapObj = null;
        if (checkedId == R.id.radio_single) {
            jsonPlan = planMap.get("individual");
            if (jsonPlan != null) {
                jsonFeatureObj = jsonPlan.optJSONObject("feature");
                jsonPlanCapObj = jsonPlan.optJSONObject("plan_cap");
            }
            selectedPlanCode = "belrazo-business-single";
        } else if (checkedId == R.id.radio_standard) {
            jsonPlan = planMap.get("business");
            if (jsonPlan != null) {
                jsonFeatureObj = jsonPlan.optJSONObject("feature");
                jsonPlanCapObj = jsonPlan.optJSONObject("plan_cap");
            }
            selectedPlanCode = "belrazo-business-free";
        } else if (checkedId == R.id.radio_premium) {
            jsonPlan = planMap.get("business-pro");
            if (jsonPlan != null) {
                jsonFeatureObj = jsonPlan.optJSONObject("feature");
                jsonPlanCapObj = jsonPlan.optJSONObject("plan_cap");
            }
            selectedPlanCode = "belrazo-business-pro-monthly";
        }

        // Writing the values is what updates the rows, through onSharedPreferenceChanged per key.
        // Missing flags are stored as false and missing caps as 0, which the listener shows as
        // Unlimited.
        SharedPreferences.Editor editor = prefs.edit();
        if (jsonFeatureObj != null) {
            editor.putBoolean("admin_console", jsonFeatureObj.optBoolean("admin_console"));
            editor.putBoolean("kick_user", jsonFeatureObj.optBoolean("kick_user"));
            editor.putBoolean("csv_import_user", jsonFeatureObj.optBoolean("csv_import_user"));
            editor.putBoolean("transfer_board_ownership", jsonFeatureObj.optBoolean("transfer_board_ownership"));
            editor.putBoolean("delete_user", jsonFeatureObj.optBoolean("delete_user"));
            editor.putBoolean("branding", jsonFeatureObj.optBoolean("branding"));
            editor.putBoolean("usage_statistics", jsonFeatureObj.optBoolean("usage_statistics"));
            editor.putBoolean("biz_dir", jsonFeatureObj.optBoolean("biz_dir"));
            editor.putBoolean("priority_support", jsonFeatureObj.optBoolean("priority_support"));
            editor.putBoolean("domain_sso", jsonFeatureObj.optBoolean("domain_sso"));
            editor.putBoolean("ldap_dir", jsonFeatureObj.optBoolean("ldap_dir"));
            editor.putBoolean("identity_management", jsonFeatureObj.optBoolean("identity_management"));
        }
        if (jsonPlanCapObj != null) {
            editor.putLong("board_history_max", jsonPlanCapObj.optLong("board_history_max"));
            editor.putInt("user_integrations_max", jsonPlanCapObj.optInt("user_integrations_max"));
            editor.putLong("client_max_body_size", jsonPlanCapObj.optLong("client_max_body_size"));
            editor.putInt("session_users_max", jsonPlanCapObj.optInt("session_users_max"));
            editor.putLong("meet_duration_max", jsonPlanCapObj.optLong("meet_duration_max"));
        }
        // commit stores the values synchronously before the presenter is told about the new plan.
        editor.commit();

        // Hidden on each change; onPlanChanged2 shows it again only for the upgrade or more-info
        // cases.
        if (upgradeButton != null) {
            upgradeButton.setVisibility(View.GONE);
        }

        if (presenter != null) {
            presenter.onPlanChanged2(selectedPlanCode);
        }
    }

    @Override
    public void onClick(View v) {
        // btn_right_text finishes the activity. btn_create acts on the tag last set by
        // showUpgradeButton or showMoreInfoButton: upgrade checks org-creation rights, more info
        // emails pro information, and any other tag does nothing.
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (id == R.id.btn_create) {
            String tag = (String) this.upgradeButton.getTag();
            if (presenter != null) {
                if ("action_upgrade".equals(tag)) {
                    requestCreateOrg();
                } else if ("action_more_info".equals(tag)) {
                    presenter.sendBusinessProInfo3();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // super.onCreate runs onCreatePreferences, so the pack preference already exists when its
        // radio listener is attached below.
        super.onCreate(bundle);
        PackPreference packPreference = (PackPreference)super.getPreferenceScreen().findPreference("pack");
        if (packPreference != null) {
            packPreference.setOnCheckedChangeListener(this);
        }
        // Stays empty until loadPlans fills it after the fetch.
        planMap = new HashMap();

        // Mode 0 is Context.MODE_PRIVATE; registering the listener lets written plan values redraw
        // their rows.
        super.getPreferenceManager().setSharedPreferencesName("billing_preferences");
        super.getPreferenceManager().setSharedPreferencesMode(0);
        prefs = super.getPreferenceManager().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);

        // The presenter gets its view only in onViewCreated, once the button exists;
        // initialize(null) registers it with the session.
        presenter = new BillingPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDestroy() {
        // Releases the presenter's session listener, then empties billing_preferences so the
        // stored plan values do not outlive the screen, and only afterwards unregisters the change
        // listener.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();

            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaching before the view is torn down keeps late fetch replies away from a destroyed
        // view, while the presenter lives on until onDestroy.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Feature keys swap the row icon between an enabled and a _disable drawable from the
        // stored boolean; cap keys fill a ProgressPreference, where 0 shows Unlimited with an
        // empty bar.
        if ("admin_console".equals(key)) {
            setPreferenceIcon(key, preferences.getBoolean(key, false) ?
                    R.drawable.billing_admin_console : R.drawable.billing_admin_console_disable);
        } else if ("biz_dir".equals(key)) {
            setPreferenceIcon(key, preferences.getBoolean(key, false) ?
                    R.drawable.billing_business_directory : R.drawable.billing_business_directory_disable);
        } else if ("priority_support".equals(key)) {
            setPreferenceIcon(key, preferences.getBoolean(key, false) ?
                    R.drawable.billing_priority_support : R.drawable.billing_priority_support_disable);
        } else if ("branding".equals(key)) {
            setPreferenceIcon(key, preferences.getBoolean(key, false) ?
                    R.drawable.billing_branding : R.drawable.billing_branding_disable);
        } else if ("usage_statistics".equals(key)) {
            setPreferenceIcon(key, preferences.getBoolean(key, false) ?
                    R.drawable.billing_usage_statistic : R.drawable.billing_usage_statistic_disable);
        } else if ("csv_import_user".equals(key)) {
            setPreferenceIcon(key, preferences.getBoolean(key, false) ?
                    R.drawable.billing_csv_user_import : R.drawable.billing_csv_user_import_disable);
        } else if ("transfer_board_ownership".equals(key)) {
            setPreferenceIcon(key, preferences.getBoolean(key, false) ?
                    R.drawable.billing_transfer_binder_ownership : R.drawable.billing_transfer_binder_ownership_disable);
        } else if ("delete_user".equals(key)) {
            setPreferenceIcon(key, preferences.getBoolean(key, false) ?
                    R.drawable.billing_delete_user : R.drawable.billing_delete_user_disable);
        } else if ("domain_sso".equals(key)) {
            setPreferenceIcon(key, preferences.getBoolean(key, false) ?
                    R.drawable.billing_sso : R.drawable.billing_sso_disable);
        } else if ("identity_management".equals(key)) {
            setPreferenceIcon(key, preferences.getBoolean(key, false) ?
                    R.drawable.billing_identity_management : R.drawable.billing_identity_management_disable);
        } else if ("kick_user".equals(key)) {
            setPreferenceIcon(key, preferences.getBoolean(key, false) ?
                    R.drawable.billing_kick_user_out : R.drawable.billing_kick_user_out_disable);
        } else if ("ldap_dir".equals(key)) {
            setPreferenceIcon(key, preferences.getBoolean(key, false) ?
                    R.drawable.billing_ldap : R.drawable.billing_ldap_disable);
        } else if ("board_history_max".equals(key)) {
            // Stored milliseconds become whole days over a fixed bar maximum of 900. Example:
            // 7,776,000,000 / 86,400,000 = 90 days, a bar at 90 of 900.
            int value = (int)(preferences.getLong(key, 0) / (1000 * 60 * 60 * 24));
            ProgressPreference pp = (ProgressPreference)super.findPreference(key);
            if (pp != null) {
                if (value == 0) {
                    pp.setProgressValues(0, 0);
                    pp.setSummary(BinderSdkManager.getLocalizedString(R.string.Unlimited));
                } else {
                    pp.setProgressValues(value, 900);
                    pp.setSummary(String.valueOf(value));
                }
                pp.setUnit(R.string.Days);
            }
        } else if ("user_integrations_max".equals(key)) {
            // Integration count drawn against a fixed maximum of 10; for example, 3 gives a bar at
            // 3 of 10.
            int value = preferences.getInt(key, 0);
            ProgressPreference pp = (ProgressPreference)super.findPreference(key);
            if (pp != null) {
                if (value == 0) {
                    pp.setProgressValues(0, 0);
                    pp.setSummary(BinderSdkManager.getLocalizedString(R.string.Unlimited));
                } else {
                    pp.setProgressValues(value, 10);
                    pp.setSummary(String.valueOf(value));
                }
                pp.setUnit(0);
            }
        } else if ("client_max_body_size".equals(key)) {
            long value = preferences.getLong(key, 0);
            ProgressPreference pp = (ProgressPreference)super.findPreference(key);
            if (pp != null) {
                if (value == 0) {
                    pp.setProgressValues(0, 0);
                    pp.setSummary(BinderSdkManager.getLocalizedString(R.string.Unlimited));
                } else {
                    // Bytes to whole MB for the text. For example, 104857600 / 1048576 = 100. The
                    // bar compares raw bytes against the business-pro cap, and is left untouched
                    // while that plan or its cap is missing.
                    long times = value / (1024 * 1024);
                    JSONObject jsonPlan = planMap.get("business-pro");
                    if (jsonPlan != null) {
                        JSONObject jsonPlanCapObj = jsonPlan.optJSONObject("plan_cap");
                        if (jsonPlanCapObj != null) {
                            long maximum = jsonPlanCapObj.optLong("client_max_body_size");
                            pp.setProgressValues(value, maximum);
                            pp.setSummary(String.valueOf(times));
                        }
                    }
                }
                pp.setUnit(R.string.MB);
            }
        } else if ("session_users_max".equals(key)) {
            // User count drawn against business-pro's session_users_max; while that plan or its
            // cap is missing, the bar and summary keep their previous state.
            ProgressPreference pp = (ProgressPreference)super.findPreference(key);
            if (pp != null) {
                int value = preferences.getInt(key, 0);
                if (value == 0) {
                    pp.setProgressValues(0, 0);
                    pp.setSummary(BinderSdkManager.getLocalizedString(R.string.Unlimited));
                } else {
                    JSONObject jsonPlan = planMap.get("business-pro");
                    if (jsonPlan != null) {
                        JSONObject jsonPlanCapObj = jsonPlan.optJSONObject("plan_cap");
                        if (jsonPlanCapObj != null) {
                            int maximum = jsonPlanCapObj.optInt("session_users_max");
                            pp.setProgressValues(value, maximum);
                            pp.setSummary(String.valueOf(value));
                        }
                    }
                }
            }
        } else if ("meet_duration_max".equals(key)) {
            ProgressPreference pp = (ProgressPreference)super.findPreference(key);
            if (pp != null) {
                // Retitled on each change; stored milliseconds become whole minutes over a fixed
                // maximum of 90. Example: 3,600,000 / 60,000 = 60, a bar at 60 of 90.
                pp.setTitle(getString(R.string.of_duration_minutes));
                long value = preferences.getLong(key, 0);
                if (value == 0) {
                    pp.setProgressValues(0, 0);
                    pp.setSummary(BinderSdkManager.getLocalizedString(R.string.Unlimited));
                } else {
                    long times = value / (1000 * 60);
                    pp.setProgressValues(times, 90);
                    pp.setSummary(String.valueOf(times));
                }
            }
        }
    }

    /**
     * Sets the icon on the row that shares the stored key; rows absent from the screen are
     * skipped.
     */
    private void setPreferenceIcon(final String key, final int resId) {
        Preference pref = super.findPreference(key);
        if (pref != null) {
            pref.setIcon(resId);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The button is found before the view is attached, because attaching starts the fetch
        // whose replies drive this button.
        this.upgradeButton = (Button) view.findViewById(R.id.btn_create);
        this.upgradeButton.setOnClickListener(this);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity());
    }

    @Override
    public void onCreateOrgCheck(boolean success) {
        // The flag comes from checkCreateOrgPrivilege and reflects the current user's email
        // verification at click time.
        if (success) {
            // User already verified his email
            NavigationUtils.showFragment(getActivity(), CreateOrgFragment.class, null, false);
        } else {
            // Unverified email: an alert explains the missing privilege and no screen opens.
            MXAlertDialog.show(BinderSdkManager.getAppContext(),
                    getString(R.string.oops_you_dont_have_privilege_to_create_business_org_since_you_didnt_verify_your_email_please_verify_),
                    null);
        }
    }

    @Override
    public void loadPlans(JSONObject jsonObject) {
        // Each plan entry is stored under its name; an empty or missing name is skipped and a
        // repeated name keeps the later entry. Existing entries stay, so a refetch after an
        // upgrade overwrites by name.
        JSONArray jsonPlanArr = jsonObject.optJSONArray("plan");
        if (jsonPlanArr != null) {
            for (int i = 0; i < jsonPlanArr.length(); i++) {
                JSONObject jsonPlan = jsonPlanArr.optJSONObject(i);
                String name = jsonPlan.optString("name");
                if (!StringUtils.isEmpty(name)) {
                    planMap.put(name, jsonPlan);
                }
            }
        }
        // optLong yields 0 when the key is absent, which showPlanDetails treats as no start date.
        planLimitStartDate = jsonObject.optLong("plan_limit_start_date");
    }
}
