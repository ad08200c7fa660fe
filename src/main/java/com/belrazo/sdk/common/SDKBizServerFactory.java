/*
 * Supplies server configuration from either one base URL or a preset https/wss pair, depending on
 * which constructor was used. getProvider lazily creates a single inner provider that reads the
 * outer fields to derive the domains at call time. The version code, test flag, product name and
 * resource URLs are fixed constants.
 */
package com.belrazo.sdk.common;

import org.apache.commons.lang3.StringUtils;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.ui.app.ServerConfig;
import com.belrazo.binder.ui.app.ServerProvider;


public class SDKBizServerFactory implements ServerConfig {
    private BizServerProvider provider;
    private final String baseUrl;
    private final String defaultHttpsUrl;
    private final String defaultWssUrl;

    /**
     * Base-URL mode: the default pair stays null, so the provider derives both domains from this
     * URL.
     */
    public SDKBizServerFactory(String url) {
        baseUrl = url;
        defaultHttpsUrl = null;
        defaultWssUrl = null;
    }

    /**
     * Pair mode: with baseUrl null, the provider returns these values unchanged.
     */
    public SDKBizServerFactory(String defaultHttpsUrl, String defaultWssUrl) {
        baseUrl = null;
        this.defaultHttpsUrl = defaultHttpsUrl;
        this.defaultWssUrl = defaultWssUrl;
    }

    @Override
    public ServerProvider getProvider() {
        // Double-checked lazy creation; the lock is the inner class object, which every factory
        // instance shares.
        if (provider == null) {
            synchronized (BizServerProvider.class) {
                if (provider == null) {
                    provider = new BizServerProvider();
                }
            }
        }
        return provider;
    }

    private class BizServerProvider implements ServerProvider {
        @Override
        public int getVersionCode() {
            return 210712;
        }

        @Override
        public boolean isTestServer() {
            return false;
        }

        @Override
        public String getEmailDomain() {
            return SDKConstant.BINDER_EMAIL_DOMAIN;
        }

        @Override
        public String getHttpsDomain() {
            if (!StringUtils.isEmpty(baseUrl)) {
                return baseUrl.startsWith("https://") ? baseUrl : "https://" + baseUrl;
            }
            return defaultHttpsUrl;
        }

        @Override
        public String getWssDomain() {
            if (!StringUtils.isEmpty(baseUrl)) {
                return baseUrl.startsWith("https://") ? baseUrl.replaceFirst("https://", "wss://") : "wss://" + baseUrl;
            }
            return defaultWssUrl;
        }

        @Override
        public String getProductName() {
            return "Examplecorp SDK";
        }

        @Override
        public String getAlternateResourceUrl() {
            return "https://rscn.examplecorp.example";
        }

        @Override
        public String getResourceUrl() {
            return "https://rsc.examplecorp.example";
        }
    }
}
