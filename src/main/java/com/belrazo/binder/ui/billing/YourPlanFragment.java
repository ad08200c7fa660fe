/*
 * Shows the current plan and its limits as progress rows. The presenter fetches a plan package:
 * setPlanPackage indexes its plans by name into plans, selectPlan checks a radio button from the
 * session plan code, and setPlanLabel sets the "your plan" text. When a radio button is checked,
 * onCheckedChanged writes that plan's "plan_cap" limits into the "billing_preferences" file, and
 * onSharedPreferenceChanged turns each changed key into a progress value, summary and unit. That
 * file is the channel between selection and display, and onDestroy clears it so values don't carry
 * over to the next visit.
 */
package com.belrazo.binder.ui.billing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YourPlanFragment extends PreferenceFragmentCompat implements PlanView,
		ActionBarProvider,
		View.OnClickListener,
		RadioGroup.OnCheckedChangeListener,
		SharedPreferences.OnSharedPreferenceChangeListener {
	private PlanPresenter planPresenter;
	private SharedPreferences preferences;
	private Map<String, JSONObject> plans;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// super.onCreate has already built the preference screen through onCreatePreferences, so
		// the "pack" row can be found here.
		PackPreference packPreference = (PackPreference) super.getPreferenceScreen().findPreference("pack");
		if (packPreference != null) {
			packPreference.setOnCheckedChangeListener(this);
		}
		// Stays empty until the presenter's fetch succeeds. Until then, onCheckedChanged finds no
		// plan and writes nothing.
		plans = new HashMap<>();

		// Set the name for shared preference file
		super.getPreferenceManager().setSharedPreferencesName("billing_preferences");

		// Set the mode for shared preference file
		super.getPreferenceManager().setSharedPreferencesMode(0);

		preferences = super.getPreferenceManager().getSharedPreferences();
		preferences.registerOnSharedPreferenceChangeListener(this);

		planPresenter = new PlanPresenterImpl();
		planPresenter.initialize(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The layout must contain btn_compare_plan, because there is no null check.
		view.findViewById(R.id.btn_compare_plan).setOnClickListener(this);
		if (planPresenter != null) {
			planPresenter.attachView(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (planPresenter != null) {
			planPresenter.cleanup();
			planPresenter = null;
		}

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			// commit clears the file synchronously before the listener is removed.
			editor.commit();
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (planPresenter != null) {
			planPresenter.detachView();
		}
		super.onDestroyView();
	}

	@Override
	public ActionBarConfig getActionBarConfig(boolean isTablet) {
		return new ActionBarConfig() {
			@Override
			public void configure(ActionBarView actionBarView) {
				actionBarView.setTitle(R.string.your_plan);
				actionBarView.hideLeftButton();
				// The right button goes through onClick, which finishes the activity.
				actionBarView.setRightButtonText(R.string.get_started);
			}
		};
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		super.addPreferencesFromResource(R.xml.pref_your_plan);

		PackPreference packPreference = (PackPreference) super.getPreferenceScreen().findPreference("pack");
		// The XML must contain a "pack" row, because there is no null check.
		packPreference.setExpanded(true);

		PreferenceCategory meetCategory = (PreferenceCategory) super.getPreferenceScreen().findPreference("meet_category");
		if (meetCategory != null) {
			// The title from XML is passed through the branding manager for localization.
			meetCategory.setTitle(BrandingManager.getInstance().localize(meetCategory.getTitle().toString()));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_right_text) {
			NavigationUtils.finishActivity(getActivity());
		} else if (id == R.id.btn_compare_plan) {
			// Opens the billing screen and then finishes this one.
			Navigator.navigateToBilling2(getActivity());
			NavigationUtils.finishActivity(getActivity());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio id to a plan name. If the plan or its "plan_cap" is missing, nothing is
		// written and the commit has no effect. Listeners fire only for keys whose stored value
		// changes, and a limit missing from "plan_cap" is stored as 0, which is displayed as
		// Unlimited.
		JSONObject limits = null;
		if (checkedId == R.id.radio_single) {
			JSONObject plan = plans.get("individual");
			if (plan != null) {
				limits = plan.optJSONObject("plan_cap");
			}
		} else if (checkedId == R.id.radio_standard) {
			JSONObject plan = plans.get("business");
			if (plan != null) {
				limits = plan.optJSONObject("plan_cap");
			}
		} else if (checkedId == R.id.radio_premium) {
			JSONObject plan = plans.get("business-pro");
			if (plan != null) {
				limits = plan.optJSONObject("plan_cap");
			}
		}

		SharedPreferences.Editor editor = preferences.edit();
		if (limits != null) {
			editor.putLong("board_history_max", limits.optLong("board_history_max"));
			editor.putInt("user_integrations_max", limits.optInt("user_integrations_max"));
			editor.putLong("client_max_body_size", limits.optLong("client_max_body_size"));
			editor.putInt("session_users_max", limits.optInt("session_users_max"));
			editor.putLong("meet_duration_max", limits.optLong("meet_duration_max"));
		}
		editor.commit();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("board_history_max".equals(key)) {
			long value = sharedPreferences.getLong(key, 0);
			// Converts milliseconds to whole days. Example: 7,776,000,000 ms gives 90 days out of
			// a scale of 900. Any value under one day truncates to 0 and shows as Unlimited.
			int days = (int) (value / (3600 * 24 * 1000));
			ProgressPreference preference = (ProgressPreference) super.findPreference(key);
			if (preference != null) {
				if (days == 0) {
					preference.setProgressValues(0, 0);
					preference.setSummary(BinderSdkManager.getLocalizedString(R.string.Unlimited));
				} else {
					preference.setProgressValues(days, 900);
					preference.setSummary(String.valueOf(days));
				}
				preference.setUnit(R.string.Days);
			}
		} else if ("user_integrations_max".equals(key)) {
			int integrations = sharedPreferences.getInt(key, 0);
			ProgressPreference preference = (ProgressPreference) super.findPreference(key);
			if (preference != null) {
				if (integrations == 0) {
					preference.setProgressValues(0, 0);
					preference.setSummary(BinderSdkManager.getLocalizedString(R.string.Unlimited));
				} else {
					// The integration count is shown directly, on a scale of 10.
					preference.setProgressValues(integrations, 10);
					preference.setSummary(String.valueOf(integrations));
				}
				preference.setUnit(0);
			}
		} else if ("client_max_body_size".equals(key)) {
			long value = sharedPreferences.getLong(key, 0);
			ProgressPreference preference = (ProgressPreference) super.findPreference(key);
			if (preference != null) {
				if (value == 0) {
					preference.setProgressValues(0, 0);
					preference.setSummary(BinderSdkManager.getLocalizedString(R.string.Unlimited));
				} else {
					// Converts bytes to whole megabytes. Example: 104,857,600 gives 100. The bar
					// compares raw bytes against the "business-pro" cap. If that plan or its cap
					// is missing, the bar and the summary are left unchanged.
					long size = value / (1024 * 1024);
					JSONObject plan = plans.get("business-pro");
					if (plan != null) {
						JSONObject limits = plan.optJSONObject("plan_cap");
						if (limits != null) {
							preference.setProgressValues(value, limits.optLong("client_max_body_size"));
							preference.setSummary(String.valueOf(size));
						}
					}
				}
				preference.setUnit(R.string.MB);
			}
		} else if ("session_users_max".equals(key)) {
			ProgressPreference preference = (ProgressPreference) super.findPreference(key);
			if (preference != null) {
				int users = sharedPreferences.getInt(key, 0);
				if (users == 0) {
					preference.setProgressValues(0, 0);
					preference.setSummary(BinderSdkManager.getLocalizedString(R.string.Unlimited));
				} else {
					// The bar's maximum is the "business-pro" session user limit. Without that
					// plan or its cap, the row is left unchanged.
					JSONObject plan = plans.get("business-pro");
					if (plan != null) {
						JSONObject limits = plan.optJSONObject("plan_cap");
						if (limits != null) {
							preference.setProgressValues(users, limits.optInt("session_users_max"));
							preference.setSummary(String.valueOf(users));
						}
					}
				}
			}
		} else if ("meet_duration_max".equals(key)) {
			ProgressPreference preference = (ProgressPreference) super.findPreference(key);
			if (preference != null) {
				preference.setTitle(getString(R.string.of_duration_minutes));
				long value = sharedPreferences.getLong(key, 0);
				if (value == 0) {
					preference.setProgressValues(0, 0);
					preference.setSummary(BinderSdkManager.getLocalizedString(R.string.Unlimited));
				} else {
					// Converts milliseconds to minutes. Example: 3,600,000 ms gives 60 out of a
					// scale of 90.
					long minutes = value / (1000 * 60);
					preference.setProgressValues(minutes, 90);
					preference.setSummary(String.valueOf(minutes));
				}
			}
		}
	}

	@Override
	public void setPlanLabel(String plan) {
		PackPreference packPreference = (PackPreference) super.getPreferenceScreen().findPreference("pack");
		if (packPreference != null) {
			// "belrazo-business-single" shows the individual free text and "belrazo-business-free"
			// shows the business free text. Any other code, null included, shows the business pro
			// text.
			if ("belrazo-business-single".equals(plan)) {
				packPreference.setYourPlanText(BinderSdkManager.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,
						BinderSdkManager.getLocalizedString(R.string.individual_free)));
			} else if ("belrazo-business-free".equals(plan)) {
				packPreference.setYourPlanText(BinderSdkManager.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,
						BinderSdkManager.getLocalizedString(R.string.business_free)));
			} else {
				packPreference.setYourPlanText(BinderSdkManager.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,
						BinderSdkManager.getLocalizedString(R.string.business_pro)));
			}
		}
	}

	@Override
	public void setPlanPackage(JSONObject pack) {
		// A package without a "plan" array leaves the map unchanged. Entries without a name are
		// skipped, and a later entry with the same name replaces an earlier one.
		JSONArray planArray = pack.optJSONArray("plan");
		if (planArray != null) {
			for (int i = 0; i < planArray.length(); i++) {
				JSONObject obj = planArray.optJSONObject(i);
				String name = obj.optString("name");
				if (!org.apache.commons.lang3.StringUtils.isEmpty(name)) {
					plans.put(name, obj);
				}
			}
		}
	}

	@Override
	public void selectPlan(String plan) {
		PackPreference packPreference = (PackPreference) super.getPreferenceScreen().findPreference("pack");
		if (packPreference != null) {
			// Uses the same mapping as setPlanLabel: any code other than the two named ones checks
			// the premium button.
			if ("belrazo-business-single".equals(plan)) {
				packPreference.checkPlan(R.id.radio_single);
			} else if ("belrazo-business-free".equals(plan)) {
				packPreference.checkPlan(R.id.radio_standard);
			} else {
				packPreference.checkPlan(R.id.radio_premium);
			}
		}
	}

	@Override
	public void showProgress() {
	}

	@Override
	public void hideProgress() {
	}

	@Override
	public void showError(String message) {
	}
}
