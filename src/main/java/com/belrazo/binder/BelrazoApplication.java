/*
 * Picks the setup path for each process after the base onCreate. The keyboard process gets the
 * minimal setup. A secondary process only fills in the application, data folder and server config
 * when none is set. Every other process installs the login handler, options, state handler and
 * page factory before running the full setup.
 */
package com.belrazo.binder;

import com.belrazo.binder.pageview.PageViewFactoryHolder;
import com.belrazo.binder.ui.app.AppHolder;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.location.tencent.map.LocationServiceFactoryImpl;
import com.belrazo.binder.ui.location.tencent.map.PageContainerFactoryImpl;
import com.belrazo.binder.ui.util.KeyboardUtils;

public class BelrazoApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("!!!!!!! ONC");

        // Initializing application
        if (KeyboardUtils.isKeyboardProcess(this)) {
            super.initMinimal();
        } else if (KeyboardUtils.isSecondaryProcess(this)) {
            // Skipped when the SDK manager already holds an application, so an existing one is
            // never overwritten.
            if (BinderSdkManager.getInstance().getApplication() == null) {
                BinderSdkManager.getInstance().setApplication(this);
                BinderSdkManager.getInstance().setupDataFolder(this);
                BinderSdkManager.getInstance().setBizServerFactory(new ConfigProviderFactory());
            }
        } else {
            AppHolder.getInstance().setListener(new LoginHandlerFactory());
            BinderSdkManager.getInstance().setBinderConfig(new BinderOptionsPresenter());
            BinderSdkManager.getInstance().setStateHandler(new LocationServiceFactoryImpl());
            PageViewFactoryHolder.setFactory(new PageContainerFactoryImpl());
            super.initApplication();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
