/*
 * Screen-side contract the billing presenter drives: progress, plan data and selection, the shared
 * action button, and the results of the emailed-info and org-creation requests.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.base.BaseView;

import org.json.JSONObject;

public interface BillingView extends BaseView {
    public void setPackEnabled(boolean enabled);
    public void onBusinessProInfoError();
    public void hideUpgradeButton();
    public void showMoreInfoButton();
    public void loadPlans(JSONObject jsonObject);
    public void showPlanUpdateEmailedDialog();
    public void selectPlanRadio(String code);
    public void showUpgradeButton();
    public void showPlanDetails(String code);
    public void onCreateOrgCheck(boolean success);
}
