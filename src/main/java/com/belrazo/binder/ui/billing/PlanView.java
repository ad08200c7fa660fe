/*
 * View contract for the plan screen: the plan package JSON, the plan to check and the plan to
 * label.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.base.BaseView;

import org.json.JSONObject;

public interface PlanView extends BaseView {
	void setPlanPackage(JSONObject pack);

	void selectPlan(String planId);

	void setPlanLabel(String planLabel);
}
