/*
 * Actions the billing screen hands to its presenter: reacting to a picked plan, emailing plan
 * information and checking org-creation rights.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.base.Presenter;

public interface BillingPresenter extends Presenter<BillingView, Void> {
    public void onPlanChanged2(String selectedPlanCode);
    public void sendBusinessProInfo3();
    public void checkCreateOrgPrivilege();
}
