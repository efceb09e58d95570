/*
 * Stand-in for the anchor app (Agent or Workspace), a host program that is not rebuilt here. It
 * is the anchor's SDK service: each method answers what was set for its name in answers (0,
 * false or null when nothing was) and records what it was sent in calls.
 */
package com.lanrilor.anchor;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.lanrilor.bizlib.model.CertificateDefinition;
import com.lanrilor.sdk.ICertificateReceiverCallback;
import com.lanrilor.sdk.ILanriLorSDKService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnchorSDKService extends ILanriLorSDKService.Stub {

    /**
     * The answer of each method, by method name.
     */
    public final Map<String, Object> answers = new HashMap<>();

    /**
     * The arguments of the last call of each method, by method name.
     */
    public final Map<String, Object[]> calls = new HashMap<>();

    private synchronized Object answer(String method, Object unset, Object... args) {
        calls.put(method, args);
        return answers.containsKey(method) ? answers.get(method) : unset;
    }

    @Override
    public int getAPIVersion() {
        return (int) answer("getAPIVersion", 0);
    }

    @Override
    public void saveSharedUIDPackageName(String packageName) {
        answer("saveSharedUIDPackageName", null, packageName);
    }

    @Override
    public String getDeviceUid() {
        return (String) answer("getDeviceUid", null);
    }

    @Override
    public String getServerName() {
        return (String) answer("getServerName", null);
    }

    @Override
    public int getServerPort() {
        return (int) answer("getServerPort", 0);
    }

    @Override
    public String getGroupId() {
        return (String) answer("getGroupId", null);
    }

    @Override
    public float getConsoleVersion() {
        return (float) answer("getConsoleVersion", 0f);
    }

    @Override
    public long getDeviceLastCheckinTime() {
        return (long) answer("getDeviceLastCheckinTime", 0L);
    }

    @Override
    public String getEnrollmentUsername(String packageName) {
        return (String) answer("getEnrollmentUsername", null, packageName);
    }

    @Override
    public String getAnchorAppStatus() {
        return (String) answer("getAnchorAppStatus", null);
    }

    @Override
    public int isEnrolled() {
        return (int) answer("isEnrolled", 0);
    }

    @Override
    public boolean hasAPIPermission() {
        return (boolean) answer("hasAPIPermission", false);
    }

    @Override
    public int isEnterprise() {
        return (int) answer("isEnterprise", 0);
    }

    @Override
    public int isCompliant() {
        return (int) answer("isCompliant", 0);
    }

    @Override
    public int isCompromised() {
        return (int) answer("isCompromised", 0);
    }

    @Override
    public int isAllowedSSID() {
        return (int) answer("isAllowedSSID", 0);
    }

    @Override
    public int getAuthenticationType() {
        return (int) answer("getAuthenticationType", 0);
    }

    @Override
    public int authenticateUser(String userName, String password) {
        return (int) answer("authenticateUser", 0, userName, password);
    }

    @Override
    public String getPasscodePolicy() {
        return (String) answer("getPasscodePolicy", null);
    }

    @Override
    public int setPasscode(String passcode) {
        return (int) answer("setPasscode", 0, passcode);
    }

    @Override
    public int validatePasscode(String passcode) {
        return (int) answer("validatePasscode", 0, passcode);
    }

    @Override
    public int resetPasscode() {
        return (int) answer("resetPasscode", 0);
    }

    @Override
    public String getRestrictionPolicy() {
        return (String) answer("getRestrictionPolicy", null);
    }

    @Override
    public String getApplicationProfile() {
        return (String) answer("getApplicationProfile", null);
    }

    @Override
    public String getIntegratedAuthenticationProfile() {
        return (String) answer("getIntegratedAuthenticationProfile", null);
    }

    @Override
    public String getLoggingSettings() {
        return (String) answer("getLoggingSettings", null);
    }

    @Override
    public String getCustomSettings() {
        return (String) answer("getCustomSettings", null);
    }

    @Override
    public String getApplicationConfigSetting() {
        return (String) answer("getApplicationConfigSetting", null);
    }

    @Override
    public Bundle getApplicationConfiguration() {
        return (Bundle) answer("getApplicationConfiguration", null);
    }

    @Override
    public String getAppConfigJSONbyPkgId(String appPackageId) {
        return (String) answer("getAppConfigJSONbyPkgId", null, appPackageId);
    }

    @Override
    public List<String> getWhitelistedAppsForVPNProfileUUID(String profileUUID) {
        return (List<String>) answer("getWhitelistedAppsForVPNProfileUUID", null, profileUUID);
    }

    @Override
    public boolean registerProfileListener(String profileData) {
        return (boolean) answer("registerProfileListener", false, profileData);
    }

    @Override
    public List<String> getProfileGroupJSONByType(String profileType) {
        return (List<String>) answer("getProfileGroupJSONByType", null, profileType);
    }

    @Override
    public String getProfileGroupJSONByUUID(String profileUUID) {
        return (String) answer("getProfileGroupJSONByUUID", null, profileUUID);
    }

    @Override
    public List<String> getAllProfiles() {
        return (List<String>) answer("getAllProfiles", null);
    }

    @Override
    public boolean removeProfile(String profileUUID) {
        return (boolean) answer("removeProfile", false, profileUUID);
    }

    @Override
    public int reportApplicationProfile(String profile, boolean fullProfile) {
        return (int) answer("reportApplicationProfile", 0, profile, fullProfile);
    }

    @Override
    public int reportAnalytics(String analyticsEventQueueJSON) {
        return (int) answer("reportAnalytics", 0, analyticsEventQueueJSON);
    }

    @Override
    public int uploadApplicationLogs(ParcelFileDescriptor logs) throws RemoteException {
        // Across processes the anchor gets its own copy of the descriptor, which stays open when
        // the caller closes its one.
        try {
            return (int) answer("uploadApplicationLogs", 0, logs.dup());
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public int sendAppDataForDiagnosticLog(String appData) {
        return (int) answer("sendAppDataForDiagnosticLog", 0, appData);
    }

    @Override
    public int isDNDEnabled() {
        return (int) answer("isDNDEnabled", 0);
    }

    @Override
    public int getDNDStatus() {
        return (int) answer("getDNDStatus", 0);
    }

    @Override
    public int setDNDStatus(boolean dndStatus) {
        return (int) answer("setDNDStatus", 0, dndStatus);
    }

    @Override
    public int autoEnroll(String host, String port, String groupId, String sslFlag) {
        return (int) answer("autoEnroll", 0, host, port, groupId, sslFlag);
    }

    @Override
    public int autoUnenroll() {
        return (int) answer("autoUnenroll", 0);
    }

    @Override
    public void requestEnterpriseWipe() {
        answer("requestEnterpriseWipe", null);
    }

    @Override
    public void requestEnterpriseReset() {
        answer("requestEnterpriseReset", null);
    }

    @Override
    public void requestFactoryReset() {
        answer("requestFactoryReset", null);
    }

    @Override
    public void rebootDevice() {
        answer("rebootDevice", null);
    }

    @Override
    public void updateAppForgroundStatus(String packageName) {
        answer("updateAppForgroundStatus", null, packageName);
    }

    @Override
    public int isSSOEnabled() {
        return (int) answer("isSSOEnabled", 0);
    }

    @Override
    public int isSSOSessionValid() {
        return (int) answer("isSSOSessionValid", 0);
    }

    @Override
    public int createSSOSession() {
        return (int) answer("createSSOSession", 0);
    }

    @Override
    public int getSSOGracePeriod() {
        return (int) answer("getSSOGracePeriod", 0);
    }

    @Override
    public int getSSORemainingGracePeriod() {
        return (int) answer("getSSORemainingGracePeriod", 0);
    }

    @Override
    public String checkOutDevice(String username, String password, String entDeviceStatus) {
        return (String) answer("checkOutDevice", null, username, password, entDeviceStatus);
    }

    @Override
    public int checkInDevice() {
        return (int) answer("checkInDevice", 0);
    }

    @Override
    public String getSharedDeviceStatus() {
        return (String) answer("getSharedDeviceStatus", null);
    }

    @Override
    public String acceptCheckoutEULA(String version, boolean eula) {
        return (String) answer("acceptCheckoutEULA", null, version, eula);
    }

    @Override
    public CertificateDefinition getAuthCertificate(String alias) {
        return (CertificateDefinition) answer("getAuthCertificate", null, alias);
    }

    @Override
    public int requestCertificates(String caName, String templateName, ICertificateReceiverCallback callback) throws RemoteException {
        int result = (int) answer("requestCertificates", 0, caName, templateName, callback);
        // The callback gets the certificate that getAuthCertificate answers.
        callback.onCertificateReceived((CertificateDefinition) answers.get("getAuthCertificate"));
        return result;
    }

    @Override
    public String getMagCertificateKeys() {
        return (String) answer("getMagCertificateKeys", null);
    }

    @Override
    public String getKerberosToken(String identityParamsJson) {
        return (String) answer("getKerberosToken", null, identityParamsJson);
    }

    @Override
    public String getSessionToken(int proxyType) {
        return (String) answer("getSessionToken", null, proxyType);
    }

    @Override
    public int setSessionToken(int proxyType, String challenge) {
        return (int) answer("setSessionToken", 0, proxyType, challenge);
    }

    @Override
    public int isBroadcastTokenValid(String token) {
        return (int) answer("isBroadcastTokenValid", 0, token);
    }
}
