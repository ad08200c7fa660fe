/*
 * Verifies that org branding tags reach BrandingManager and a branded button after the core starts
 * again. A user registers and creates an org, then orgTag sets two tags on it. startApp runs a
 * second time, and only then is a BrandingBgButton built and checked for the replaced binder word
 * and the colour. A later colour tag that does not parse leaves the stored colour unchanged.
 */
package com.belrazo.binder.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import app.config.sdk.protocol.Request;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.LoginService;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The org's branding tags (colour, the word for binders) reach BrandingManager at the next
 * start and a branded button shows them; a colour tag that is no colour leaves the last one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrandingManagerTest {

    /**
     * Callback for register and createOrg whose results are not inspected; the idle calls that
     * follow let those requests finish.
     */
    private static final Callback<Void> IGNORE = new Callback<Void>() {
        @Override
        public void onCompleted(Void data) {
        }

        @Override
        public void onError(int errorCode, String message) {
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a GROUP_CREATE_TAG request that sets one key and value on the org, then drains the
     * main looper so its effects land before the next step.
     */
    private static void orgTag(String orgId, String key, String value) {
        Request req = new Request("GROUP_CREATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.put("key", key);
        req.put("value", value);
        SdkProvider.getSdkService().requestAsync(req, (response, tag) -> { });
        idle();
    }

    @Test
    public void orgBrandingReachesABrandedButton() {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestSupport.startApp();
        new LoginService().register("eve" + System.nanoTime() + "@example.com", null, "Eve", "Moss", "garden42", "UTC", IGNORE);
        idle();
        AppSession.getInstance().createOrg("Moss Gardens", "belrazo-business-free", IGNORE);
        idle();
        // The org id is obtained through buildQuery with the service's getSdkVersion value and the
        // group_id key.
        String orgId = SdkProvider.getSdkService().buildQuery(SdkProvider.getSdkService().getSdkVersion(), "", "group_id");
        orgTag(orgId, "B_Branding_Color", "#2E7D32");
        orgTag(orgId, "W_Binders", "{\"en\":\"Workspaces\"}");

        CoreTestSupport.startApp();
        BrandingBgButton button = new BrandingBgButton(app);
        // The button replaces {{Binders}} with the W_Binders tag's English value, so the text
        // becomes Open Workspaces.
        button.setText("Open {{Binders}}");
        button.setEnabled(true);
        assertEquals("Open Workspaces", button.getText().toString());
        // getCurrent returns the drawable for the button's current state, which is why the button
        // is enabled before the colour is read.
        GradientDrawable background = (GradientDrawable) button.getBackground().getCurrent();
        assertEquals(Color.parseColor("#2E7D32"), background.getColor().getDefaultColor());

        orgTag(orgId, "B_Branding_Color", "leaf green");
        assertEquals(Color.parseColor("#2E7D32"), BrandingManager.getInstance().getBrandingColor2());
    }
}
