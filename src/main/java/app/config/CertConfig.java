/*
 * Plain holder for certificate organization, common name and the ignore-bad-certificate flag, with
 * a one-line bracketed toString.
 */
package app.config;

public class CertConfig {
  public String organization;
  public String commonName;
  public boolean ignoreBadCert;

  @Override
  public String toString() {
    return "certOrgnization=[" + organization + "], certCommonName=[" + commonName + "], IgnorBadCert=[" + ignoreBadCert + "]";
  }
}
