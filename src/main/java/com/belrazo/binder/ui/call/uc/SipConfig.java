/*
 * Holds SIP account settings parsed from a JSON string; fromJson is the only way to build one,
 * copying each JSON key into a field through its setter.
 */
package com.belrazo.binder.ui.call.uc;

import org.json.JSONException;
import org.json.JSONObject;

public class SipConfig {

    /**
     * Package-private, so classes in this package read them directly; only the gateway address and
     * voicemail have getters.
     */
    String sipGatewayAddr;
    String sipProxyAddr;
    String sipProxyTransport;
    String sipProxyPort;
    String sipUserName;
    String sipPassword;
    String sipAuthName;
    String sipNumber;
    String workPhoneNumber;
    boolean supportMultipleDev;
    String sipVoiceMail;

    /**
     * Private, so instances come only from fromJson.
     */
    private SipConfig() {

    }

    /**
     * optString returns an empty string for a missing key and optBoolean falls back to false, so
     * absent keys never fail the parse. JSON that cannot be parsed throws; the stack trace is
     * printed and an object with every string null and supportMultipleDev false is returned.
     */
    public static SipConfig fromJson(String json) {
        SipConfig sipConfig = new SipConfig();

        try {
            JSONObject jsonObject = new JSONObject(json);
            // Key names differ from field names: SipGtwyAddr feeds sipGatewayAddr, SipProxyTran
            // feeds sipProxyTransport, SipMultiReg feeds supportMultipleDev and SipVoicemail feeds
            // sipVoiceMail.
            sipConfig.setSipGatewayAddr(jsonObject.optString("SipGtwyAddr"));
            sipConfig.setSipProxyAddr(jsonObject.optString("SipProxyAddr"));
            sipConfig.setSipProxyTransport(jsonObject.optString("SipProxyTran"));
            sipConfig.setSipProxyPort(jsonObject.optString("SipProxyPort"));
            sipConfig.setSipUserName(jsonObject.optString("SipUserName"));
            sipConfig.setSipPassword(jsonObject.optString("SipPassword"));
            sipConfig.setSipAuthName(jsonObject.optString("SipAuthName"));
            sipConfig.setSipNumber(jsonObject.optString("SipNumber"));
            sipConfig.setWorkPhoneNumber(jsonObject.optString("WorkPhoneNumber"));
            sipConfig.setSupportMultipleDev(jsonObject.optBoolean("SipMultiReg", false));
            sipConfig.setSipVoiceMail(jsonObject.optString("SipVoicemail"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sipConfig;
    }

    public String getSipGatewayAddr() {
        return sipGatewayAddr;
    }

    public void setSipGatewayAddr(String sipGatewayAddr) {
        this.sipGatewayAddr = sipGatewayAddr;
    }

    public void setSipNumber(String sipNumber) {
        this.sipNumber = sipNumber;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public void setSipProxyAddr(String sipProxyAddr) {
        this.sipProxyAddr = sipProxyAddr;
    }

    public void setSipProxyPort(String sipProxyPort) {
        this.sipProxyPort = sipProxyPort;
    }

    public void setSipProxyTransport(String sipProxyTransport) {
        this.sipProxyTransport = sipProxyTransport;
    }

    public void setSipUserName(String sipUserName) {
        this.sipUserName = sipUserName;
    }

    public void setSipVoiceMail(String sipVoiceMail) {
        this.sipVoiceMail = sipVoiceMail;
    }

    public void setWorkPhoneNumber(String workPhoneNumber) {
        this.workPhoneNumber = workPhoneNumber;
    }

    @Override
    public String toString() {
        // Labels the gateway and transport with the short JSON-style names and the other fields
        // with their field names.
        return "SipConfig{" +
                "sipGtwyAddr='" + sipGatewayAddr + '\'' +
                ", sipProxyAddr='" + sipProxyAddr + '\'' +
                ", sipProxyTran='" + sipProxyTransport + '\'' +
                ", sipProxyPort='" + sipProxyPort + '\'' +
                ", sipUserName='" + sipUserName + '\'' +
                ", sipPassword='" + sipPassword + '\'' +
                ", sipAuthName='" + sipAuthName + '\'' +
                ", sipNumber='" + sipNumber + '\'' +
                ", workPhoneNumber='" + workPhoneNumber + '\'' +
                ", supportMultipleDev=" + supportMultipleDev +
                ", sipVoiceMail='" + sipVoiceMail + '\'' +
                '}';
    }

    public void setSipAuthName(String sipAuthName) {
        this.sipAuthName = sipAuthName;
    }

    public String getSipVoiceMail() {
        return sipVoiceMail;
    }

    public void setSupportMultipleDev(boolean supportMultipleDev) {
        this.supportMultipleDev = supportMultipleDev;
    }
}
