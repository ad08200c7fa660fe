/*
 * Stand-in for the transport library's (libmxtp) proxy description, which can't be had: the
 * fields the app copies into its proxy configuration.
 */
package com.belrazo.mxtp;

public class NetworkProxy {
    public String proxy;
    public int port;
    public String name;
    public String pass;
    public boolean authorization;
    public boolean httpEnabled;
    public boolean httpsEnabled;
    public boolean socket5Enabled;
}
