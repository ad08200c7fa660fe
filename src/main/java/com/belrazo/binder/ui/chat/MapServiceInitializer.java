package com.belrazo.binder.ui.chat;

import com.belrazo.binder.common.location.map.standard.StandardLocationServiceFactory;
import com.belrazo.binder.common.location.map.standard.StandardPageContainerFactory;
import com.belrazo.binder.pageview.DefaultPageViewFactory;
import com.belrazo.binder.pageview.PageViewFactoryHolder;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.FileStoreHolder;
import com.belrazo.sdk.chat.controller.ChatConfig;

public class MapServiceInitializer {

    @SuppressWarnings("unchecked")
    public void initMapServices(ChatConfig.MapType mapType) {
        switch (mapType) {
            case CHINA_MAP: {
                Class<? extends FileStoreHolder> locationServiceFactoryImpl;
                Class<? extends DefaultPageViewFactory> pageViewFactoryImpl;
                try {
                    locationServiceFactoryImpl =
                            (Class<? extends FileStoreHolder>) Class.forName("com.belrazo.binder.ui.location.tencent.map.LocationServiceFactoryImpl");
                    pageViewFactoryImpl =
                            (Class<? extends DefaultPageViewFactory>) Class.forName("com.belrazo.binder.ui.location.tencent.map.PageContainerFactoryImpl");
                    BinderSdkManager.getInstance().setStateHandler(locationServiceFactoryImpl.newInstance());
                    PageViewFactoryHolder.setFactory(pageViewFactoryImpl.newInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                    BinderSdkManager.getInstance().setStateHandler(new StandardLocationServiceFactory());
                    PageViewFactoryHolder.setFactory(new StandardPageContainerFactory());
                }
                break;
            }
            default: {
                BinderSdkManager.getInstance().setStateHandler(new StandardLocationServiceFactory());
                PageViewFactoryHolder.setFactory(new StandardPageContainerFactory());
                break;
            }
        }
    }
}
