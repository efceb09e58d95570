/*
 * Drives SDKManager against an in-process AnchorSDKService binder registered through Robolectric's
 * shadows. Each test presets the binder's answers by remote method name and binds, through bound()
 * or installAnchor and init. It then checks what the SDK returns or throws and the arguments
 * recorded in the binder's calls map. failure() turns an expected LanriLorSDKException into its
 * status code, so one assert covers both the throw and its code. tearDown resets the SDK's static
 * binding and the two static logging switches.
 */
package com.lanrilor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.lanrilor.anchor.AnchorSDKService;
import com.lanrilor.bizlib.model.CertificateDefinition;
import com.lanrilor.sdk.logger.AWLog;
import com.lanrilor.sdk.profile.AnalyticsEventQueue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    private static final String AGENT = "com.lanrilor.agent";
    private static final String WORKSPACE = "com.lanrilor.workspace";
    private static final String SSO_LOGIN_ACTION = "com.lanrilor.workspace.sso.ui.SSOLoginActivity.action.DISPLAY_SSO_LOGIN_ACTIVITY";

    private Application app;
    /**
     * A fresh binder for each test; setUp gives it API version 4, and tests that need another
     * version set it before binding.
     */
    private AnchorSDKService anchor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        anchor = new AnchorSDKService();
        anchor.answers.put("getAPIVersion", 4);
    }

    @After
    public void tearDown() throws Exception {
        // deinit clears SDKManager's static binding; LoggingUtility and AWLog hold statics too,
        // and all three would otherwise carry into the next test.
        SDKManager.deinit();
        LoggingUtility.setInstance(null);
        AWLog.setTimedLogging(false);
    }

    /** The host's part: installs an anchor app whose SDK service is the given binder. */
    private ComponentName installAnchor(String packageName, IBinder binder) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageManager.installPackage(packageInfo);
        // The service class is the package name plus .SDKService; only the intent filter below
        // ties it to the SDK's action.
        ComponentName component = new ComponentName(packageName, packageName + ".SDKService");
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = packageName;
        serviceInfo.name = component.getClassName();
        serviceInfo.applicationInfo = packageInfo.applicationInfo;
        packageManager.addOrUpdateService(serviceInfo);
        // Registers the service under the SDK interface's action name, so the shadow resolves an
        // intent with that action to this component.
        packageManager.addIntentFilterForService(component, new IntentFilter("com.lanrilor.sdk.ILanriLorSDKService"));
        // Any bind to this component gets this binder directly, in the same process.
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        return component;
    }

    /**
     * Installs the Agent package with the shared binder and binds. Answers changed after this
     * still take effect, as statusCodeMapping relies on.
     */
    private SDKManager bound() throws LanriLorSDKException {
        installAnchor(AGENT, anchor);
        return SDKManager.init(app);
    }

    /**
     * Calls the lambda and returns the status of the LanriLorSDKException it throws; a normal
     * return fails the test, and any other exception propagates.
     */
    private static SDKStatusCode failure(Callable<?> call) throws Exception {
        try {
            call.call();
        } catch (LanriLorSDKException e) {
            return e.getErrorCode();
        }
        fail("no LanriLorSDKException");
        // Never reached, since fail throws.
        return null;
    }

    /**
     * Workspace is installed first, yet Agent is bound, so the choice follows ANCHOR_APP_PACKAGES
     * order, not install order. At API version 4 the client's package name goes to the bound
     * anchor, and the other anchor is never called.
     */
    @Test
    public void bindsTheFirstInstalledAnchorAndHandsItThePackageName() throws Exception {
        AnchorSDKService workspace = new AnchorSDKService();
        installAnchor(WORKSPACE, workspace);
        installAnchor(AGENT, anchor);

        SDKManager sdk = SDKManager.init(app);
        assertTrue(SDKManager.isServiceConnected());
        assertEquals(4, sdk.getAPIVersion());
        assertArrayEquals(new Object[] {app.getPackageName()}, anchor.calls.get("saveSharedUIDPackageName"));
        assertNull(workspace.calls.get("getAPIVersion"));

        // refreshBinding gives non-null while bound, and once deinit returns true the SDK reports
        // no connection.
        assertNotNull(SDKManager.refreshBinding(app));
        assertTrue(SDKManager.deinit());
        assertFalse(SDKManager.isServiceConnected());
    }

    @Test
    public void bindingRules() throws Exception {
        // A null context fails before any lookup; with nothing installed yet, init fails with
        // service not available.
        assertEquals(SDKStatusCode.SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT, failure(() -> SDKManager.init(null)));
        assertEquals(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE, failure(() -> SDKManager.init(app)));

        // Workspace alone is bound; at API 3 it is not sent the package name.
        anchor.answers.put("getAPIVersion", 3);
        installAnchor(WORKSPACE, anchor);
        assertEquals(3, SDKManager.init(app).getAPIVersion());
        assertNull(anchor.calls.get("saveSharedUIDPackageName"));

        // An anchor that answers no API version has none to give.
        SDKManager.deinit();
        anchor.answers.put("getAPIVersion", 0);
        // The earlier install is still mapped, so init succeeds; the 0 answer then makes
        // getAPIVersion throw UNEXPECTED_EXCEPTION, not SDK_RES_FAIL.
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, failure(() -> SDKManager.init(app).getAPIVersion()));
    }

    @Test
    public void bindsAgainWhenTheBinderDies() throws Exception {
        // linkToDeath is overridden to capture the DeathRecipient the SDK registers, so the test
        // can fire binderDied itself.
        IBinder.DeathRecipient[] recipient = new IBinder.DeathRecipient[1];
        AnchorSDKService dying = new AnchorSDKService() {
            @Override
            public void linkToDeath(IBinder.DeathRecipient deathRecipient, int flags) {
                recipient[0] = deathRecipient;
            }
        };
        dying.answers.put("getAPIVersion", 4);
        dying.answers.put("getDeviceUid", "dead");
        ComponentName component = installAnchor(AGENT, dying);
        SDKManager sdk = SDKManager.init(app);

        anchor.answers.put("getDeviceUid", "restarted");
        // Points the component at the second binder before the death, so the rebind lands on it.
        shadowOf(app).setComponentNameAndServiceForBindService(component, anchor);
        recipient[0].binderDied();

        // The same SDKManager object now answers from the new binder, so callers can keep their
        // reference across a rebind.
        assertEquals("restarted", sdk.getDeviceUid());
        // The host may report the disconnect before the death.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(component);
        // A death that follows the disconnect must still leave the SDK connected.
        recipient[0].binderDied();
        assertTrue(SDKManager.isServiceConnected());
    }

    /**
     * Each answer has the type its getter reads: ints, a float, a long, strings and one boolean;
     * JSON text comes back as a parsed, non-null object.
     */
    @Test
    public void deviceFacts() throws Exception {
        anchor.answers.put("getDeviceUid", "uid-1");
        anchor.answers.put("getServerName", "console.example");
        anchor.answers.put("getServerPort", 443);
        anchor.answers.put("getGroupId", "group");
        anchor.answers.put("getConsoleVersion", 9.5f);
        anchor.answers.put("getDeviceLastCheckinTime", 1700000000000L);
        anchor.answers.put("getEnrollmentUsername", "alice");
        anchor.answers.put("getAnchorAppStatus", "{}");
        anchor.answers.put("isEnrolled", 1);
        anchor.answers.put("hasAPIPermission", true);
        anchor.answers.put("isEnterprise", 1);
        anchor.answers.put("isCompliant", 1);
        // isCompromised answering 0 reads as false, while the flags answering 1 read as true.
        anchor.answers.put("isCompromised", 0);
        anchor.answers.put("isAllowedSSID", 1);
        SDKManager sdk = bound();

        assertEquals("uid-1", sdk.getDeviceUid());
        assertEquals("console.example", sdk.getServerName());
        assertEquals(443, sdk.getServerPort());
        assertEquals("group", sdk.getGroupId());
        assertEquals(9.5f, sdk.getConsoleVersion(), 0f);
        assertEquals(1700000000000L, sdk.getDeviceLastCheckinTime());
        assertEquals("alice", sdk.getEnrollmentUsername());
        assertNotNull(sdk.getAnchorAppStatus());
        assertTrue(sdk.isEnrolled());
        assertTrue(sdk.hasAPIPermission());
        assertTrue(sdk.isEnterprise());
        assertTrue(sdk.isCompliant());
        assertFalse(sdk.isCompromised());
        assertTrue(sdk.isAllowedWiFiSSID());
    }

    @Test
    public void statusCodeMapping() throws Exception {
        SDKManager sdk = bound();
        // Answers set after binding still count, because the binder is asked on every call.
        anchor.answers.put("isEnrolled", 0);
        assertFalse(sdk.isEnrolled());
        // Only 1 reads as true; 0 and other positive codes such as 7 give false without throwing.
        anchor.answers.put("isEnrolled", 7);
        assertFalse(sdk.isEnrolled());
        // A negative code that names a status throws with that status.
        anchor.answers.put("isEnrolled", -4);
        assertEquals(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED, failure(sdk::isEnrolled));
        // A code that no status holds still throws.
        anchor.answers.put("isEnrolled", -100);
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, failure(sdk::isEnrolled));

        // This exact answer string throws DEVICE_NOT_ENROLLED instead of being returned as a
        // server name.
        anchor.answers.put("getServerName", "device not enrolled");
        assertEquals(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED, failure(sdk::getServerName));
        // With no answer set, the string and float getters throw UNEXPECTED_EXCEPTION, while the
        // port getter returns -1 without throwing.
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, failure(sdk::getDeviceUid));
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, failure(sdk::getConsoleVersion));
        assertEquals(-1, sdk.getServerPort());
        // A negative long is read as a status code as well: -2 means device service not available.
        anchor.answers.put("getDeviceLastCheckinTime", -2L);
        assertEquals(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE, failure(sdk::getDeviceLastCheckinTime));
    }

    @Test
    public void authenticationAndPasscode() throws Exception {
        anchor.answers.put("getAuthenticationType", 2);
        anchor.answers.put("authenticateUser", 1);
        anchor.answers.put("getPasscodePolicy", "{}");
        anchor.answers.put("setPasscode", 1);
        // validatePasscode answering 0 gives false, not an exception.
        anchor.answers.put("validatePasscode", 0);
        anchor.answers.put("resetPasscode", 1);
        SDKManager sdk = bound();

        assertEquals(2, sdk.getAuthenticationType());
        assertTrue(sdk.authenticateUser("alice", "secret"));
        // The credentials reach the anchor unchanged and in order.
        assertArrayEquals(new Object[] {"alice", "secret"}, anchor.calls.get("authenticateUser"));
        assertNotNull(sdk.getPasscodePolicy());
        assertTrue(sdk.setPasscode("1234"));
        assertFalse(sdk.validatePasscode("0000"));
        assertArrayEquals(new Object[] {"0000"}, anchor.calls.get("validatePasscode"));
        assertTrue(sdk.resetPasscode());
    }

    @Test
    public void policiesProfilesAndAppConfig() throws Exception {
        // These four getters need only JSON that parses; an empty object is enough for a non-null
        // result.
        for (String method : Arrays.asList("getRestrictionPolicy", "getApplicationProfile", "getIntegratedAuthenticationProfile", "getLoggingSettings")) {
            anchor.answers.put(method, "{}");
        }
        anchor.answers.put("getCustomSettings", "{\"k\":1}");
        // Two entries share the name a; the test expects a map in which the later value, 2, wins.
        anchor.answers.put("getApplicationConfigSetting", "{\"configuration\":[{\"name\":\"a\",\"value\":\"1\"},{\"name\":\"a\",\"value\":\"2\"}]}");
        Bundle bundle = new Bundle();
        bundle.putString("key", "value");
        anchor.answers.put("getApplicationConfiguration", bundle);
        anchor.answers.put("getAppConfigJSONbyPkgId", "{\"app\":true}");
        // getWhitelistedAppsForVPNProfile calls the remote getWhitelistedAppsForVPNProfileUUID, as
        // the calls entry below shows.
        anchor.answers.put("getWhitelistedAppsForVPNProfileUUID", Arrays.asList("com.app"));
        anchor.answers.put("registerProfileListener", true);
        // Profile groups come back as lists of JSON strings, passed through unchanged.
        anchor.answers.put("getProfileGroupJSONByType", Arrays.asList("{\"type\":\"t\"}"));
        anchor.answers.put("getProfileGroupJSONByUUID", "{\"uuid\":\"u\"}");
        anchor.answers.put("getAllProfiles", Arrays.asList("{}", "{}"));
        anchor.answers.put("removeProfile", true);
        anchor.answers.put("reportApplicationProfile", 1);
        SDKManager sdk = bound();

        assertNotNull(sdk.getRestrictionPolicy());
        assertNotNull(sdk.getApplicationProfile());
        assertNotNull(sdk.getIntegratedAuthenticationProfile());
        assertNotNull(sdk.getLoggingSettings());
        assertEquals("{\"k\":1}", sdk.getCustomSettings());
        assertEquals(Map.of("a", "2"), sdk.getApplicationConfigSetting());
        assertEquals("value", sdk.getApplicationConfiguration().getString("key"));
        assertEquals("{\"app\":true}", sdk.getAppConfigJSONbyPkgId("com.app"));
        assertEquals(Arrays.asList("com.app"), sdk.getWhitelistedAppsForVPNProfile("vpn-uuid"));
        assertArrayEquals(new Object[] {"vpn-uuid"}, anchor.calls.get("getWhitelistedAppsForVPNProfileUUID"));
        assertTrue(sdk.registerProfileListener("hash"));
        assertEquals(Arrays.asList("{\"type\":\"t\"}"), sdk.getProfileJSONByType("t"));
        assertEquals("{\"uuid\":\"u\"}", sdk.getProfileJSONbyUUID("u"));
        assertEquals(2, sdk.getAllProfileGroups().size());
        assertTrue(sdk.removeProfileGroup("u"));
        assertTrue(sdk.reportApplicationProfile("{}", true));
        assertArrayEquals(new Object[] {"{}", true}, anchor.calls.get("reportApplicationProfile"));
    }

    @Test
    public void jsonRules() throws Exception {
        SDKManager sdk = bound();
        // No JSON at all is unexpected; JSON that does not parse fails like the service.
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, failure(sdk::getRestrictionPolicy));
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, failure(sdk::getPasscodePolicy));
        anchor.answers.put("getApplicationProfile", "{not json");
        // Malformed JSON gives DEVICE_SERVICE_NOT_AVAILABLE, a different code from missing JSON.
        assertEquals(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE, failure(sdk::getApplicationProfile));

        // Config settings are the exception: no answer gives an empty map, and so does an empty
        // configuration array.
        assertTrue(sdk.getApplicationConfigSetting().isEmpty());
        anchor.answers.put("getApplicationConfigSetting", "{\"configuration\":[]}");
        assertTrue(sdk.getApplicationConfigSetting().isEmpty());
        // A missing configuration key, or an entry without a value, throws instead.
        anchor.answers.put("getApplicationConfigSetting", "{\"other\":[]}");
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, failure(sdk::getApplicationConfigSetting));
        anchor.answers.put("getApplicationConfigSetting", "{\"configuration\":[{\"name\":\"a\"}]}");
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, failure(sdk::getApplicationConfigSetting));
    }

    @Test
    public void analyticsAndLogs() throws Exception {
        anchor.answers.put("reportAnalytics", 1);
        anchor.answers.put("uploadApplicationLogs", 1);
        anchor.answers.put("sendAppDataForDiagnosticLog", 1);
        SDKManager sdk = bound();

        assertTrue(sdk.reportAnalytics(new AnalyticsEventQueue()));
        // An empty AnalyticsEventQueue is sent as the JSON text {}.
        assertArrayEquals(new Object[] {"{}"}, anchor.calls.get("reportAnalytics"));

        // Timed logging must be on before AWLog.i, or the line never reaches the file.
        AWLog.setTimedLogging(true);
        AWLog.i("logged for upload", null);
        assertTrue(sdk.uploadApplicationLogs());
        // Uploading also switches timed logging off.
        assertFalse(AWLog.isTimedLogging());
        // The first recorded argument is the log file's descriptor; reading it back shows the line
        // was written.
        ParcelFileDescriptor logs = (ParcelFileDescriptor) anchor.calls.get("uploadApplicationLogs")[0];
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        new FileInputStream(logs.getFileDescriptor()).transferTo(content);
        logs.close();
        assertTrue(content.toString().contains("logged for upload"));

        // The string from the registered LoggingUtility is what the anchor receives.
        LoggingUtility.setInstance(new LoggingUtility() {
            @Override
            public String appDataForDiagnosticLogs() {
                return "app data";
            }
        });
        assertTrue(sdk.sendAppDataForDiagnosticLog());
        assertArrayEquals(new Object[] {"app data"}, anchor.calls.get("sendAppDataForDiagnosticLog"));
    }

    @Test
    public void uploadWithoutALogFileDoesNotCallTheAnchor() throws Exception {
        // With timed logging off nothing is written and there is no file, so the SDK returns false
        // and skips the remote call.
        SDKManager sdk = bound();
        AWLog.i("not written while timed logging is off", null);
        assertFalse(sdk.uploadApplicationLogs());
        assertNull(anchor.calls.get("uploadApplicationLogs"));
    }

    /**
     * getDNDStatus answering 0 reads as false, and setDNDStatus passes its boolean through.
     */
    @Test
    public void doNotDisturb() throws Exception {
        anchor.answers.put("isDNDEnabled", 1);
        anchor.answers.put("getDNDStatus", 0);
        anchor.answers.put("setDNDStatus", 1);
        SDKManager sdk = bound();

        assertTrue(sdk.isDNDEnabled());
        assertFalse(sdk.isDNDStatusSet());
        assertTrue(sdk.setDNDStatus(true));
        assertArrayEquals(new Object[] {true}, anchor.calls.get("setDNDStatus"));
    }

    @Test
    public void enrollmentAndDeviceCommands() throws Exception {
        anchor.answers.put("autoEnroll", 1);
        anchor.answers.put("autoUnenroll", 1);
        SDKManager sdk = bound();

        // All four enrollment values are strings, the port included, and they are passed on in
        // order.
        assertTrue(sdk.autoEnroll("host", "443", "group", "true"));
        assertArrayEquals(new Object[] {"host", "443", "group", "true"}, anchor.calls.get("autoEnroll"));
        assertTrue(sdk.autoUnenroll());
        // These return nothing; the test checks only that each one reached the anchor.
        sdk.requestEnterpriseWipe();
        sdk.requestEnterpriseReset();
        sdk.requestFactoryReset();
        sdk.rebootDevice();
        sdk.updateAppForgroundStatus("com.app");
        for (String method : Arrays.asList("requestEnterpriseWipe", "requestEnterpriseReset", "requestFactoryReset", "rebootDevice")) {
            assertNotNull(method, anchor.calls.get(method));
        }
        assertArrayEquals(new Object[] {"com.app"}, anchor.calls.get("updateAppForgroundStatus"));
    }

    /** Gives the anchor app its SSO login activity. */
    private void installLoginActivity() {
        // The login screen lives in the Agent package, the one bound() installs.
        ComponentName login = new ComponentName(AGENT, AGENT + ".SSOLoginActivity");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(login);
        IntentFilter filter = new IntentFilter(SSO_LOGIN_ACTION);
        // Implicit activity starts match only filters that list CATEGORY_DEFAULT, so without it
        // the login screen would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(login, filter);
    }

    @Test
    public void singleSignOn() throws Exception {
        anchor.answers.put("isSSOEnabled", 1);
        anchor.answers.put("isSSOSessionValid", 0);
        anchor.answers.put("createSSOSession", 1);
        anchor.answers.put("getSSOGracePeriod", 30);
        anchor.answers.put("getSSORemainingGracePeriod", 0);
        SDKManager sdk = bound();
        // Installed after binding; it matters only once a login screen is started.
        installLoginActivity();

        assertTrue(sdk.isSSOEnabled());
        assertFalse(sdk.isSSOSessionValid());
        assertTrue(sdk.createSSOSession());
        assertEquals(30, sdk.getSSOGracePeriod());
        assertEquals(0, sdk.getSSORemainingGracePeriod());
        // getSSOStatus is expected to give SUCCESS even though isSSOSessionValid answers 0.
        assertEquals(SsoSessionReturnCode.SUCCESS, sdk.getSSOStatus());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The session is invalid and the login activity exists, so the screen starts for result,
        // carrying this app's package name, and the call reports AUTH_IN_PROGRESS.
        assertEquals(SsoSessionReturnCode.AUTH_IN_PROGRESS, SDKManager.validateSSOSession(activity));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SDKManager.SSO_AUTHENTICATION_REQUEST, started.requestCode);
        assertEquals(app.getPackageName(), started.intent.getStringExtra("PackageName"));

        // Starts the same kind of screen under its own request code, passing type 3 and
        // validateCredentialsOnly as extras.
        assertEquals(SsoSessionReturnCode.AUTH_IN_PROGRESS, SDKManager.validateSSOAuthentication(activity, 3));
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SDKManager.VALIDATE_AUTHENTICATION_REQUEST, started.requestCode);
        assertEquals(3, started.intent.getIntExtra("authenticationType", 0));
        assertTrue(started.intent.getBooleanExtra("validateCredentialsOnly", false));
        // Started from a context that is not an activity, the screen opens in a new task.
        assertEquals(SsoSessionReturnCode.AUTH_IN_PROGRESS, SDKManager.validateSSOAuthentication(app, 3));
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void validateSSOSessionReturns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no binding at all the result is FAIL.
        assertEquals(SsoSessionReturnCode.FAIL, SDKManager.validateSSOSession(activity));

        SDKManager sdk = bound();
        // An unset isSSOEnabled reads as disabled, both here and in getSSOStatus.
        assertEquals(SsoSessionReturnCode.SSO_MODE_DISABLED, SDKManager.validateSSOSession(activity));
        assertEquals(SsoSessionReturnCode.SSO_MODE_DISABLED, sdk.getSSOStatus());
        anchor.answers.put("isSSOEnabled", 1);
        anchor.answers.put("isSSOSessionValid", 1);
        assertEquals(SsoSessionReturnCode.SUCCESS, SDKManager.validateSSOSession(activity));
        // An invalid session with no login activity in the anchor app.
        anchor.answers.put("isSSOSessionValid", 0);
        assertEquals(SsoSessionReturnCode.FAIL, SDKManager.validateSSOSession(activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Negative isSSOEnabled codes map to broker results: -4 is not enrolled and -2 is not
        // available.
        anchor.answers.put("isSSOEnabled", -4);
        assertEquals(SsoSessionReturnCode.BROKER_APP_NOT_ENROLLED, SDKManager.validateSSOSession(activity));
        anchor.answers.put("isSSOEnabled", -2);
        assertEquals(SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE, SDKManager.validateSSOSession(activity));
    }

    @Test
    public void sharedDevices() throws Exception {
        // Version 2 is enough for the shared-device calls.
        anchor.answers.put("getAPIVersion", 2);
        anchor.answers.put("checkOutDevice", "{}");
        anchor.answers.put("checkInDevice", 1);
        anchor.answers.put("getSharedDeviceStatus", "{}");
        anchor.answers.put("acceptCheckoutEULA", "{}");
        SDKManager sdk = bound();

        assertNotNull(sdk.checkOutDevice("alice", "secret", "status"));
        assertArrayEquals(new Object[] {"alice", "secret", "status"}, anchor.calls.get("checkOutDevice"));
        // checkInDevice returns the anchor's int itself, not a boolean.
        assertEquals(1, sdk.checkInDevice());
        assertNotNull(sdk.getSharedDeviceStatus());
        assertNotNull(sdk.acceptCheckoutEULA("1.0", true));
    }

    @Test
    public void sharedDevicesNeedAPIVersion2() throws Exception {
        anchor.answers.put("getAPIVersion", 1);
        SDKManager sdk = bound();
        // Below version 2 every call throws UNEXPECTED_EXCEPTION before reaching the anchor, as
        // the empty calls entry shows.
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, failure(() -> sdk.checkOutDevice("a", "b", "c")));
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, failure(sdk::checkInDevice));
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, failure(sdk::getSharedDeviceStatus));
        assertEquals(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION, failure(() -> sdk.acceptCheckoutEULA("1.0", true)));
        assertNull(anchor.calls.get("checkInDevice"));
    }

    @Test
    public void certificatesAndTokens() throws Exception {
        // Builds an in-memory PKCS12 store holding one CA certificate from the test assets and
        // serializes it with password pw; getAuthCertificate must load those bytes back.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty store, which must happen before entries can be added.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509")
                .generateCertificate(app.getAssets().open("onechat_for_mqtt_ca.crt")));
        ByteArrayOutputStream keyStoreBytes = new ByteArrayOutputStream();
        keyStore.store(keyStoreBytes, "pw".toCharArray());
        CertificateDefinition certificate = new CertificateDefinition(keyStoreBytes.toByteArray(), "pw");
        anchor.answers.put("getAuthCertificate", certificate);
        anchor.answers.put("requestCertificates", 1);
        anchor.answers.put("getMagCertificateKeys", "mag-keys");
        anchor.answers.put("getKerberosToken", "kerberos");
        anchor.answers.put("getSessionToken", "f5-token");
        anchor.answers.put("setSessionToken", 1);
        anchor.answers.put("isBroadcastTokenValid", 1);
        SDKManager sdk = bound();

        assertTrue(sdk.getAuthCertificate("alias").containsAlias("ca"));
        CertificateDefinition[] received = new CertificateDefinition[1];
        // assertSame below shows the callback receives the very object the anchor was given.
        assertTrue(sdk.requestCertificates("ca", "template", new ICertificateReceiverCallback.Stub() {
            @Override
            public void onCertificateReceived(CertificateDefinition pulled) {
                received[0] = pulled;
            }
        }));
        assertSame(certificate, received[0]);
        assertEquals("ca", anchor.calls.get("requestCertificates")[0]);
        assertEquals("mag-keys", sdk.getMagCertificateKeys());
        assertEquals("kerberos", sdk.getKerberosToken("site", "alice", null));
        // The SDK wraps site and username in a JSON object; with the third argument null, only
        // those two keys appear.
        assertEquals("{\"KERBEROS_SITE\":\"site\",\"KERBEROS_SITE_USERNAME\":\"alice\"}", anchor.calls.get("getKerberosToken")[0]);
        assertEquals("f5-token", sdk.getSessionToken(ProxyType.F5));
        // The proxy type is sent as its int value, not its name.
        assertArrayEquals(new Object[] {ProxyType.F5.getValue()}, anchor.calls.get("getSessionToken"));
        assertEquals(1, sdk.setF5SessionToken(ProxyType.F5, "challenge"));
        assertTrue(sdk.isBroadcastTokenValid("token"));
    }

    @Test
    public void broadcastTokenRules() throws Exception {
        anchor.answers.put("isBroadcastTokenValid", 1);
        SDKManager sdk = bound();
        // A null token gives false even though the anchor answers 1, and an answer of 2 also gives
        // false, so only 1 reads as valid.
        assertFalse(sdk.isBroadcastTokenValid(null));
        anchor.answers.put("isBroadcastTokenValid", 2);
        assertFalse(sdk.isBroadcastTokenValid("token"));
    }

    @Test
    public void secureAppInfo() throws Exception {
        // getSecureAppInfo hands back the shared singleton.
        assertSame(SecureAppInfo.getInstance(), bound().getSecureAppInfo());
    }
}
