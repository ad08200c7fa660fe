/*
 * Reports a fixed SDK version through a new anonymous Labeled on each call; its version code
 * matches the one returned by SDKBizServerFactory's provider.
 */
package com.belrazo.sdk.common;

import com.belrazo.binder.ui.app.HasVersionProvider;
import com.belrazo.binder.ui.app.Labeled;

public class SDKVersionFactoryImpl implements HasVersionProvider {

    @Override
    public Labeled getVersionProvider() {
        return new Labeled() {
            @Override
            public int getVersionCode() {
                return 210712;
            }
            @Override
            public String getVersionName() {
                return "6.0.29";
            }
        };
    }
}
