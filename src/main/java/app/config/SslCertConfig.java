/*
 * Holds a certificate file path and an enabled flag, printed by toString.
 */
package app.config;

public class SslCertConfig {
	public String certPath;
	public boolean enabled;

	@Override
	public String toString() {
		return "certPath=[" + certPath + "], enabled=[" + enabled + "]";
	}
}
