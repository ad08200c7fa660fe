package com.belrazo.binder.ui.app;

import com.belrazo.binder.SDKConstant;

/**
 * The endpoints and the client identity of one server.
 */
public interface ServerConfigProvider {
    int getVersionCode();

    String getEmailDomain();

    boolean isDebuggable();

    String getDomainUrl();

    String getDomainWss();

    String getClientName();

    String getRscServerCn();

    String getRscServerUs();

    /**
     * The product part of the client name ("Corvana" of "Corvana Android"), first in the user agent.
     */
    default String getProductName() {
        String name = getClientName();
        int space = name == null ? -1 : name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }

    /**
     * The platform part of the client name ("Android" of "Corvana Android").
     */
    default String getClientType() {
        String name = getClientName();
        int space = name == null ? -1 : name.indexOf(' ');
        return space < 0 ? "" : name.substring(space + 1);
    }

    /**
     * Whether the core may use another data centre; off unless a server says so.
     */
    default boolean getCrossDcEnabled() {
        return SDKConstant.CROSSDC_ENABLED;
    }
}
