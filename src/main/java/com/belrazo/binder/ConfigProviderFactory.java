/*
 * Supplies server settings as constants. getProvider creates one DefaultConfigProvider for each
 * factory on the first call and returns that same object afterwards.
 */
package com.belrazo.binder;

import com.belrazo.binder.ui.app.ServerConfig;
import com.belrazo.binder.ui.app.ServerConfigProvider;

public class ConfigProviderFactory implements ServerConfig{
    private DefaultConfigProvider cachedProvider;
    @Override
    public ServerConfigProvider getProvider() {
        if (cachedProvider == null) {
            // The lock is on the inner class object, so it is shared by every factory instance,
            // while the cached provider belongs to one instance.
            synchronized (DefaultConfigProvider.class) {
                if (cachedProvider == null) {
                    cachedProvider = new DefaultConfigProvider();
                }
            }
        }
        return cachedProvider;
    }

    private class DefaultConfigProvider implements ServerConfigProvider {

        @Override
        public int getVersionCode() {
            // Same version code as VersionInfoProvider reports.
            return 21071308;
        }

        @Override
        public String getEmailDomain() {
            // The email domain, web URL, socket URL and both resource server values match the
            // defaults in SDKConstant.
            return "corvana.example";
        }

        @Override
        public boolean isDebuggable() {
            return true;
        }

        @Override
        public String getDomainUrl() {
            return "https://www.corvana.example";
        }

        @Override
        public String getDomainWss() {
            return "wss://wss.corvana.example:443";
        }

        @Override
        public String getClientName() {
            return "Corvana Android";
        }

        @Override
        public String getRscServerCn() {
            return "https://rscn.corvana.example";
        }

        @Override
        public String getRscServerUs() {
            return "https://rsc.corvana.example";
        }
    }
}
