package com.lanrilor.sdk;

import android.os.Bundle;
import com.lanrilor.bizlib.model.CertificateDefinition;
import com.lanrilor.sdk.ICertificateReceiverCallback;

/**
 * The SDK service of the anchor app. Status codes are SDKStatusCode values; profiles and
 * policies are JSON strings.
 */
interface ILanriLorSDKService {
    int getAPIVersion();
    void saveSharedUIDPackageName(String packageName);

    String getDeviceUid();
    String getServerName();
    int getServerPort();
    String getGroupId();
    float getConsoleVersion();
    long getDeviceLastCheckinTime();
    String getEnrollmentUsername(String packageName);
    String getAnchorAppStatus();
    int isEnrolled();
    boolean hasAPIPermission();
    int isEnterprise();
    int isCompliant();
    int isCompromised();
    int isAllowedSSID();

    int getAuthenticationType();
    int authenticateUser(String userName, String password);
    String getPasscodePolicy();
    int setPasscode(String passcode);
    int validatePasscode(String passcode);
    int resetPasscode();

    String getRestrictionPolicy();
    String getApplicationProfile();
    String getIntegratedAuthenticationProfile();
    String getLoggingSettings();
    String getCustomSettings();
    String getApplicationConfigSetting();
    Bundle getApplicationConfiguration();
    String getAppConfigJSONbyPkgId(String appPackageId);
    List<String> getWhitelistedAppsForVPNProfileUUID(String profileUUID);
    boolean registerProfileListener(String profileData);
    List<String> getProfileGroupJSONByType(String profileType);
    String getProfileGroupJSONByUUID(String profileUUID);
    List<String> getAllProfiles();
    boolean removeProfile(String profileUUID);
    int reportApplicationProfile(String profile, boolean fullProfile);

    int reportAnalytics(String analyticsEventQueueJSON);
    int uploadApplicationLogs(in ParcelFileDescriptor logs);
    int sendAppDataForDiagnosticLog(String appData);

    int isDNDEnabled();
    int getDNDStatus();
    int setDNDStatus(boolean dndStatus);

    int autoEnroll(String host, String port, String groupId, String sslFlag);
    int autoUnenroll();
    void requestEnterpriseWipe();
    void requestEnterpriseReset();
    void requestFactoryReset();
    void rebootDevice();
    void updateAppForgroundStatus(String packageName);

    int isSSOEnabled();
    int isSSOSessionValid();
    int createSSOSession();
    int getSSOGracePeriod();
    int getSSORemainingGracePeriod();

    String checkOutDevice(String username, String password, String entDeviceStatus);
    int checkInDevice();
    String getSharedDeviceStatus();
    String acceptCheckoutEULA(String version, boolean eula);

    CertificateDefinition getAuthCertificate(String alias);
    int requestCertificates(String caName, String templateName, ICertificateReceiverCallback callback);
    String getMagCertificateKeys();
    String getKerberosToken(String identityParamsJson);
    String getSessionToken(int proxyType);
    int setSessionToken(int proxyType, String challenge);
    int isBroadcastTokenValid(String token);
}
