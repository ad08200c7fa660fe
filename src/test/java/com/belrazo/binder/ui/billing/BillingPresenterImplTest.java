/*
 * Covers the plan screen in two ways. The first test signs up, taps the More tab row whose
 * CheckableItem key is 1, starts the BillingActivity that the home screen launched, and reads its
 * texts and radio button. The second drives BillingPresenterImpl through a recording view and then
 * CreateOrgPresenterImpl. It checks the session's plan code after the org is made.
 */
package com.belrazo.binder.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.botlist.CheckableItem;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.vo.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plan screen reads GET_PLAN_PACK_INFO (unpaid), offers upgrade to a user with no org, mails the pro info;
 * upgrade creates a free business org. Opened from More > Plan, it names the user's plan and checks its radio.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingPresenterImplTest {

    /**
     * Records the callbacks the two presenters made, in order; the second test compares the whole
     * list.
     */
    private final List<String> shown = new ArrayList<>();

    private final BillingView view = new BillingView() {
        @Override public void setPackEnabled(boolean enabled) { shown.add("pack enabled " + enabled); }
        @Override public void onBusinessProInfoError() { shown.add("pro info error"); }
        @Override public void hideUpgradeButton() { shown.add("no upgrade"); }
        @Override public void showMoreInfoButton() { shown.add("more info"); }
        // Records only the size of the plan array in the loaded JSON, so the expected log counts
        // plans rather than listing them.
        @Override public void loadPlans(JSONObject json) { shown.add(json.optJSONArray("plan").length() + " plans"); }
        @Override public void showPlanUpdateEmailedDialog() { shown.add("emailed"); }
        @Override public void selectPlanRadio(String code) { }
        @Override public void showUpgradeButton() { shown.add("upgrade"); }
        @Override public void showPlanDetails(String code) { }
        @Override public void onCreateOrgCheck(boolean success) { shown.add("may create org " + success); }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void planScreenFromMoreNamesTheUsersPlan() {
        CoreTestSupport.signUp("Noa", "plan2026");
        MainActivity home = CoreTestSupport.openHome();
        ListView more = CoreTestSupport.moreTab(home);
        // Clicks every row whose key is 1 rather than stopping at the first; the started activity
        // is read after the loop.
        for (int i = 0; i < more.getCount(); i++) {
            Object row = more.getItemAtPosition(i);
            if (row instanceof CheckableItem && ((CheckableItem) row).getKey() == 1) {
                more.performItemClick(null, i, i);
            }
        }
        // The intent that home started is replayed into BillingActivity, because Robolectric does
        // not launch started activities by itself.
        Activity plan = Robolectric.buildActivity(BillingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        CoreTestSupport.idle();
        assertTrue(CoreTestSupport.texts(plan.getWindow().getDecorView()).contains("Your plan: Individual (free)"));
        // radio_single is expected to be checked for the free individual plan.
        assertTrue(((RadioButton) plan.findViewById(R.id.radio_single)).isChecked());
    }

    @Test
    @Config(application = Application.class)
    public void planInfoUpgradeAndProInfo() {
        // This test uses the plain Application from its Config and starts the core itself.
        CoreTestSupport.start();
        CoreTestSupport.signUp("Gil", "saddle4w");
        BillingPresenterImpl presenter = new BillingPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(view);
        CoreTestSupport.idle();
        // The three calls are made back to back and one idle completes them; the expected log
        // fixes the order in which their view callbacks fire.
        presenter.onPlanChanged2("belrazo-business-free");
        presenter.checkCreateOrgPrivilege();
        presenter.sendBusinessProInfo3();
        CoreTestSupport.idle();
        // The expected list reads as follows: three plans loaded, the pack disabled, the upgrade
        // button first hidden and then shown, org creation not allowed, and the pro info emailed.
        assertEquals("[3 plans, pack enabled false, no upgrade, upgrade, may create org false, emailed]",
                shown.toString());
        presenter.cleanup();

        // "upgrade": a free business org is created
        CreateOrgPresenterImpl createOrg = new CreateOrgPresenterImpl();
        createOrg.initialize(null);
        createOrg.attachView(new CreateOrgView() {
            @Override public void setListItems(List<ListItem<?>> listItems) { }
            @Override public void onClose() { shown.add("org created"); }
            @Override public void showProgress() { }
            @Override public void hideProgress() { }
            @Override public void showError(String error) { }
        });
        // Passes an empty list of extra items; onClose is the only callback this view records, and
        // the plan code then matches the free business code requested earlier.
        createOrg.createOrg("Gil Studio", new ArrayList<ListItem<?>>());
        CoreTestSupport.idle();
        assertEquals("org created", shown.get(shown.size() - 1));
        assertEquals("belrazo-business-free", AppSession.getInstance().getPlanCode());
        createOrg.cleanup();
        CoreTestSupport.stop();
    }
}
