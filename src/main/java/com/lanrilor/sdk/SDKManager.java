package com.lanrilor.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.lanrilor.bizlib.model.CertificateDefinition;
import com.lanrilor.sdk.logger.AWLog;
import com.lanrilor.sdk.profile.AnalyticsEventQueue;
import com.lanrilor.sdk.profile.AnchorAppStatus;
import com.lanrilor.sdk.profile.ApplicationProfile;
import com.lanrilor.sdk.profile.IntegratedAuthenticationProfile;
import com.lanrilor.sdk.profile.LoggingProfile;
import com.lanrilor.sdk.profile.PasscodePolicy;
import com.lanrilor.sdk.profile.RestrictionPolicy;
import com.lanrilor.sdk.shareddevice.CheckoutResponse;
import com.lanrilor.sdk.shareddevice.SharedDeviceStatus;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the top level class which exposes all the APIs for the application developer to integrate.
 *  <p>
 *  This class has to be instantiated using the <code>{@link #init(Context)}</code> method. The init method returns an object of this same class 
 *  upon successful initialization.
 */
public final class SDKManager {

    /**
     * The action string and the extra keys below are sent to the anchor login activity, so their
     * spelling must match what that activity reads.
     */
    private static final String REQUIRED_AUTHENTICATION_TYPE = "authenticationType";
    private static final String DISPLAY_SSO_LOGIN_ACTIVITY = "com.lanrilor.workspace.sso.ui.SSOLoginActivity.action.DISPLAY_SSO_LOGIN_ACTIVITY";
    /**
     * API version reported by the bound anchor app. It is 0 until onServiceConnected runs and
     * again after a disconnect.
     */
    private static int sVersion = 0;
    private final static String DIALOG_TYPE = "dialog_type";
    private final static String FROM_PACKAGE = "PackageName";
    private static final String VALIDATE_CREDENTIALS = "validateCredentialsOnly";

    private static final String TAG = "SDKManager";
    /**
     * Intent extra marking the request as coming from the SDK
     */
    private final static String FROM_SDK = "from_SDK";

    /**
     * Value of the dialog_type extra for an SDK authentication request
     */
    private static final int DIALOG_SDK_AUTHENTICATION = 20;

    /**
     * Can be used by the client app to handle the response to set passcode request
     */
    public static final int SET_PASSCODE_REQUEST = 10;

    /**
     * Can be used by the client app to handle the response to SSO authentication request
     */
    public static final int SSO_AUTHENTICATION_REQUEST = 11;

    /**
     * Can be used by the client app to handle the response to login passcode request
     */
    public static final int LOGIN_PASSCODE_REQUEST = 12;

    /**
     * Can be used by the client app to handle the response to validate authentication request
     */
    public static final int VALIDATE_AUTHENTICATION_REQUEST = 13;

    /**
     * Binder interface to the LanriLor SDK service of the anchor app.
     */
    static ILanriLorSDKService sService = null;

    /**
     * Created lazily once a context and a service exist, and cleared by deinit.
     */
    private static SDKManager sInstance = null;

    /**
     * Context object to access the binder interface to access the SDK.
     */
    private static Context sContext = null;

    /**
     * Released by onServiceConnected. connect replaces it for each bind attempt and clears it
     * after waiting.
     */
    private static CountDownLatch mLatch = null;

    private static ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ILanriLorSDKService s = ILanriLorSDKService.Stub.asInterface(service);
            try {
                // The version is read first so the name handoff can be gated on it and so sService
                // and sVersion change together.
                int anchorAppVersion = s.getAPIVersion();
                // expose the package name of the caller to anchor apps with API version above 3
                if (anchorAppVersion >3) {
                    s.saveSharedUIDPackageName (sContext.getPackageName());
                }
                // sService and sVersion are published before the latch is released, so the thread
                // waiting in connect sees a usable service. If getAPIVersion or
                // saveSharedUIDPackageName throws, neither field is set and the latch is not
                // counted down, so connect waits out its timeout and fails.
                sService = s;
                sVersion = anchorAppVersion;
                if (mLatch != null) {
                    mLatch.countDown();
                }
                Log.i("LanriLorSDK", "Inside onServiceConnected(). Registering the DeathRecipient!!");
                // The death recipient is registered only after the service is published. If
                // linkToDeath throws, the service stays published without a death notification.
                service.linkToDeath(mDeathRecipient, 0);
            } catch (Exception e) {
                Log.e(TAG, "", e);
                Log.e("LanriLorSDK", "Exception during Service Connection");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("LanriLorSDK", "Inside onServiceDisconnected().");
            // sVersion returns to 0 together with sService, so the version gates treat the service
            // as absent until it reconnects.
            sService = null;
            sVersion = 0;
        }
    };

    // Binds the service again if the binder dies for some reason!
    private static IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.i("LanriLorSDK", "Inside DeathRecipient.binderDied(). Binder process is killed!! De-Registering the DeathRecipient!!");
            // The recipient is unlinked from the dead binder before rebinding so it is never
            // registered twice on one binder, unless onServiceDisconnected has already cleared the
            // service. The dead service is cleared, as in onServiceDisconnected, so that connect
            // binds again.
            if (sService != null) {
                sService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            }
            sService = null;
            sVersion = 0;
            try {
                Log.i("LanriLorSDK", "Inside DeathRecipient.binderDied(). Called 'connect' to try and bind again!!");
                connect();
            } catch (LanriLorSDKException e) {
                Log.e("LanriLorSDK", "Exception when trying to bind again in binderDied() callback!!!" + e);
            }
        }
    };

    /** 
     * Checks whether the {@link SDKManager} is connected to the Lanrilor SDK service or not.
     */
    public static boolean isServiceConnected() {
        // Reflects only whether a service is currently held. It never binds.
        if (null != sService) {

            return true;
        } else {

            return false;
        }
    }

    private SDKManager() {

    }

    /**
     * <p>This API is used to initialise the LanrilorSDK. It is essential for the client application  
     * to create a context or reference to activity which is made available to the SDK. This context
     * is to be passed as a parameter which are used by LanriLor SDK to bind to the anchor app.
     * <p>
     * It must be called before invoking any of the custom methods implemented here. If the client application does not use this method,
     * the methods will not be available to it.
     *
     * @param context context reference of the calling activity.
     * 
     */
    public synchronized static SDKManager init(Context context) throws LanriLorSDKException {
        // The context is stored before connect because connect and the package lookups read
        // sContext. AWLog is initialised only after connect returns, and getInstance throws if no
        // service is held by then.
        sContext = context;

        connect();
        AWLog.init(context);
        return getInstance();
    }

    //This api is for testing purpose only
    static SDKManager init(Context context, ILanriLorSDKService service) {
        // Presetting sService makes connect skip the real bind, so init completes with the
        // supplied service.
        sService = service;
        try {
            return init(context);
        } catch (LanriLorSDKException e) {
           throw new RuntimeException(e);
        }
    }

    /**
     * <p>This API releases the connection the Lanrilor SDK service and should be used based on the client application use case.
     */
    public synchronized static boolean deinit() throws LanriLorSDKException {
        // Unbinds whenever a context was given, as a bind that never connected holds the
        // connection too. An unbind failure is logged and the state is cleared anyway, so deinit
        // always returns true.
        if (sContext != null) {
            try {
                sContext.unbindService(mConnection);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }

        sContext = null;
        sService = null;
        sInstance = null;
        return true;

    }

    /**
     * This method binds to the SDK service of the anchor app if it is not bound yet,
     * waiting up to 30 seconds for the connection. See {@link #init(Context)} and {@link #deinit()} for more details.
     * <p>
     * @throws LanriLorSDKException with {@link SDKStatusCode#SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT} if there is no context,
     * {@link SDKStatusCode#SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE} if the binding fails
     */
    private synchronized static void connect() throws LanriLorSDKException {
        boolean bind = false;
        // if no context, throw exception
        if (sContext == null) {
            // Every public call passes through connect, so a call before init or after deinit
            // reports the missing context here.
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT);
        }
        // connecting service process
        if (sService == null) {
            // A fresh latch is made for each bind attempt. It is created before bindService so
            // that a callback arriving quickly still finds a latch to release.
            mLatch = new CountDownLatch(1);

            String bindingPackageName = getBindingPackageName();
            //invalid package name
            if ((bindingPackageName == null) || (bindingPackageName.isEmpty())) {
                Log.e("LanriLorSDK", "Error in retrieving the AnchorApp. Binding Failed!!");
                throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
            }

            String bindingClassName = getBindingClassnameForPackage(bindingPackageName);
            //invalid class name 
            if ((bindingClassName == null) || (bindingClassName.isEmpty())) {
                Log.e("LanriLorSDK", "Error in retrieving the Classname for binding. Binding Failed!!");
                throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
            }
            Intent bindIntent = new Intent().setComponent(new ComponentName(bindingPackageName, bindingClassName));
            try {
                // A SecurityException leaves bind false, so a missing permission ends in the same
                // service-not-available status as a failed bind.
                // From Android 10 the callbacks run on the thread that delivers them, not on the
                // main thread, so that a caller on the main thread can wait for them below.
                bind = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? sContext.bindService(bindIntent, Context.BIND_AUTO_CREATE, Runnable::run, mConnection)
                        : sContext.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                //This exception is thrown when it doesn't have permission to bind to the service
                Log.e("LanriLorSDK", "This application does not have permission to bind to AnchorSDK Service.");
            }

            // call fail
            if (!bind) {
                throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
            } else {
                try { //time out is 30 seconds
                    // Blocks for up to 30000 ms (30 seconds) until onServiceConnected counts the
                    // latch down. Before Android 10 the callbacks are delivered on the main thread,
                    // so there the release cannot arrive while this wait holds the main thread and
                    // the full 30 seconds elapse. A wait that times out fails the bind.
                    boolean connected = mLatch.await(30000, TimeUnit.MILLISECONDS);
                    mLatch = null;
                    if (!connected) {
                        throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
                    }
                } catch (Exception e) {
                    throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
                }
            }
        }
    }
    /**
     * Finds the class name of the SDK service offered by the given AnchorApp package
     * @param packageName AnchorApp package name whose service class name is looked up
     * @return the service class name, or null if none is found
     */
    private static String getBindingClassnameForPackage(String packageName) {
        Intent baseServiceIntent = new Intent("com.lanrilor.sdk.ILanriLorSDKService");
        PackageManager pm = sContext.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(baseServiceIntent, PackageManager.GET_SERVICES);

        // No installed service answers the SDK action at all. Null makes connect fail with
        // service-not-available.
        if (resolveInfos == null || resolveInfos.size() < 1) {
            Log.e("LanriLorSDK", "resolveInfo is null or empty! No Anchor package found!!");
            return null;
        }

        for (ResolveInfo resolveInfo : resolveInfos) {
            Log.v("LanriLorSDK", "Found Anchor package : " + resolveInfo.serviceInfo.packageName);
            // Package names are compared ignoring case. If the package declares several matching
            // services, the first one in the query result wins.
            if (packageName.equalsIgnoreCase(resolveInfo.serviceInfo.packageName)) {
                Log.d("LanriLorSDK", "Anchor package matches the bindingPackageName.");
                return resolveInfo.serviceInfo.name;
            }
        }

        return null;
    }

    // retrieves the package name of the first installed anchor app to bind to
    private static String getBindingPackageName() {
        // The order of ANCHOR_APP_PACKAGES sets the preference: the first installed package is
        // used even when a later one is also installed. ANCHOR_APP_PACKAGE_NAMES is read with the
        // same index, so both arrays must keep the same length and order.
        for (int index = 0; index < LanriLorSDKConstants.ANCHOR_APP_PACKAGES.length; index++) {
            try {
                PackageInfo packageInfo = sContext.getPackageManager().getPackageInfo(LanriLorSDKConstants.ANCHOR_APP_PACKAGES[index], PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    Log.i("LanriLorSDK", LanriLorSDKConstants.ANCHOR_APP_PACKAGE_NAMES[index] + " is installed. Returning " + LanriLorSDKConstants.ANCHOR_APP_PACKAGE_NAMES[index] + " as the Binding Package");
                    return LanriLorSDKConstants.ANCHOR_APP_PACKAGES[index];
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "", e);
                String anchorNotFoundMessage = LanriLorSDKConstants.ANCHOR_APP_PACKAGE_NAMES[index] + " is not installed on device.";
                // The last entry has no successor, so the "Searching for" suffix is added only
                // before it. This keeps index + 1 inside the names array.
                if (index != LanriLorSDKConstants.ANCHOR_APP_PACKAGES.length - 1)
                    anchorNotFoundMessage += " Searching for " + LanriLorSDKConstants.ANCHOR_APP_PACKAGE_NAMES[index + 1] + " now";

                Log.i("LanriLorSDK", anchorNotFoundMessage);
            }
        }
        Log.i("LanriLorSDK", "Agent and Workspace, neither is installed. Returning null as the binding Package");
        return null;
    }
    /**
     * It is completely same as {@link #getInstance} except for that it returns the ILanrilorSDKService
     * interface instead of the SDKManager object.
     *
     * @return ILanriLorSDKService object
     *
     */
     protected synchronized static ILanriLorSDKService getLanriLorSDKServiceInstance() throws LanriLorSDKException {
        if (sContext != null && sService != null) {
            // Creating sInstance here lets static helpers that test sInstance, such as
            // validateSSOSession, work after only this call.
            if (sInstance == null) {
                sInstance = new SDKManager();
            }
            return sService;
        } else {
            throw new LanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
    }
    /**
     * This method returns an instance of the {@link SDKManager} class.
     *
     * @return The instance of the {@link SDKManager} class.
     * <p>
     * @throws LanriLorSDKException with code {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}
     */
    private synchronized static SDKManager getInstance() throws LanriLorSDKException {
        // Both a context and a bound service are required. The instance is created lazily and
        // reused until deinit clears it.
        if (sContext != null && sService != null) {
            if (sInstance == null) {
                sInstance = new SDKManager();
            }
            return sInstance;
        } else {
            throw new LanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
    }
    
    /**
     * Clients can use this method to refresh their binding with the LanriLor SDK service.
     * A client may want to call this method directly in its onResume() call.
     *
     * @param context The android.content context to unbind/bind with the service.
     * @return Instance of {@link SDKManager} on which further sdk APIs could be called.
     * @throws LanriLorSDKException
     */
    public synchronized static SDKManager refreshBinding(Context context) throws LanriLorSDKException {
        // deinit clears sService, so the following init performs a full bind with the new context.
        deinit();
        return init(context);
    }
    
    /**
     * Helper method to throw an {@link LanriLorSDKException} based on the status code sent in the parameter.
     *
     * @param statusCode The status code based on which exception is to be generated.
     */
    protected static void throwAptLanriLorSDKException(SDKStatusCode statusCode) throws LanriLorSDKException {
        // Throws only when the status code is zero or negative. A positive code is not logged and
        // the method returns normally, so the caller carries on with whatever default it holds.
        if (statusCode.getStatusCode() <= 0) {
            Log.e("LanriLorSDK", statusCode.getStatusMessage());
            throw new LanriLorSDKException(statusCode);
        }
    }

    protected static void throwAptLanriLorSDKException(Exception e, SDKStatusCode statusCode) throws LanriLorSDKException {
        // Logs the cause, then applies the same zero-or-negative rule. The original exception is
        // not attached to the thrown one.
        Log.e(TAG, "", e);
        throwAptLanriLorSDKException(statusCode);
    }

    /**
     * This method returns the version of LanriLor SDK.
     *
     * @return The Version of the LanriLor SDK.
     * @throws LanriLorSDKException with the following codes<br>
     * 	      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public int getAPIVersion() throws LanriLorSDKException {
        connect();
        // Versions at or below the FAIL code count as no usable version.
        if (sVersion <=  SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return sVersion;
    }

    /**
     * This method returns the device UID which is a unique identifier that is assigned to an enrolled end-user device by the
     * console.
     *
     * @return The DeviceUid unique identifier.
     * @throws LanriLorSDKException with the following codes<br>
     * 	      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public String getDeviceUid() throws LanriLorSDKException {
        connect();
        String deviceUID = null;
        try {
            deviceUID = sService.getDeviceUid();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        // A null UID from the service maps to the unexpected-exception status.
        if (deviceUID == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }

        return deviceUID;
    }

    /**
     * This method returns the success if the client application has API permission else it will return
     * permission is not granted. If the Application hasAPIPermission set to true, then the client application
     * has permission to use SDK APIs. 
     *
     * @return A boolean value , true if permission is granted and false otherwise.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     * 	   {@link SDKStatusCode#SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE}<br>
     * 	   {@link SDKStatusCode#SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT}<br>
     */
    public boolean hasAPIPermission() throws LanriLorSDKException {
        connect();
        boolean hasPermission = false;
        try {
            // The service's boolean is returned directly, with no status-code mapping.
            hasPermission = sService.hasAPIPermission();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return hasPermission;
    }

    /**
     * This method returns the isEnrolled status whether the device is enrolled or not.
     * <p>
     * @return true if device is enrolled and false otherwise.
     * <p>
     * @throws LanriLorSDKException if the device is not enrolled or if an unexpected
     *         APT exception occurs.
     */
    public boolean isEnrolled() throws LanriLorSDKException {
        connect();
        // The service answers with a status code. SUCCESS maps to true, FAIL maps to false, and a
        // code below FAIL is rethrown as the matching SDKStatusCode. Any other value ends as
        // false. The result is true only when the service returned SUCCESS.
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.isEnrolled();
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * This method is to get the server name.
     *
     * @return The Server name
     * <p>
     * @throws LanriLorSDKException with code<br>
     * 		{@link SDKStatusCode#SDK_RES_DEVICE_NOT_ENROLLED}<br>
     * 		{@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public String getServerName() throws LanriLorSDKException {
        connect();
        String serverName = null;
        try {
            serverName = sService.getServerName();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if (serverName == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        } else if (serverName.equalsIgnoreCase(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getStatusMessage())) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED);
        }
        return serverName;
    }

    /**
     * This method is to get the server port.
     *
     * @return The Server port, or -1 if none is available
     * <p>
     * @throws LanriLorSDKException with code<br>
     * 		{@link SDKStatusCode#SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE}<br>
     */
    public int getServerPort() throws LanriLorSDKException {
        connect();
        int serverPort = -1;
        try {
            serverPort = sService.getServerPort();
            // Zero and negative ports collapse to -1. For example, 0 and -5 both give -1, while
            // 443 is returned unchanged.
            if (0 >= serverPort) {
                serverPort = -1;
            }

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return serverPort;
    }

    /**
     * This method is to get the group id
     *
     * @return The Group ID
     * <p>
     * @throws LanriLorSDKException with code<br>
     * 		{@link SDKStatusCode#SDK_RES_DEVICE_NOT_ENROLLED}<br>
     * 		{@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public String getGroupId() throws LanriLorSDKException {
        connect();
        String groupId = null;
        try {
            groupId = sService.getGroupId();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (groupId == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        } else if (groupId.equalsIgnoreCase(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getStatusMessage())) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED);
        }
        return groupId;
    }

    /**
     * This method is to get the authentication type
     *
     * @return The Authentication Type
     * <p>
     * @throws LanriLorSDKException with code<br>
     * 		{@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public int getAuthenticationType() throws LanriLorSDKException {
        connect();
        int authtype = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            authtype = sService.getAuthenticationType();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        // Values at or above the FAIL code, FAIL included, are returned as the authentication
        // type. Lower values are status codes and become exceptions.
        if (authtype < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(authtype));
        }
        return authtype;
    }

    /**
     * This method is used to authenticate the user.
     * <p>
     * @param userName The username (string) that identifies a particular user.
     * @param password The password (string).
     *
     * @return true if the credentials are correct and false otherwise.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean authenticateUser(String userName, String password) throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.authenticateUser(userName, password);
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * This method returns the Passcode policy set by the LanriLor admin.
     *<p>
     * @return {@link PasscodePolicy} The passcode policy data set by the LanriLor administrator.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public PasscodePolicy getPasscodePolicy() throws LanriLorSDKException {
        connect();
        PasscodePolicy policy = null;
        try {
            String policyInJson = sService.getPasscodePolicy();
            Gson gson = new Gson();
            // There is no null guard before parsing because Gson returns null for a null string. A
            // missing policy therefore reaches the null check below rather than throwing here.
            policy = gson.fromJson(policyInJson, PasscodePolicy.class);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (policy == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return policy;
    }

    /**
     * This method is to set the passcode.
     *<p>
     * @param passcode The Passcode.
     * @return A boolean value, true if passcode is set successfully and false otherwise.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean setPasscode(String passcode) throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.setPasscode(passcode);
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * This method is to validate the passcode.
     *<p>
     * @param passcode The Passcode.
     * @return A boolean value, true if passcode is validated and false otherwise
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean validatePasscode(String passcode) throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.validatePasscode(passcode);
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * This method is to reset the passcode.
     *<p>
     * @return A boolean value, true if passcode is reset and false otherwise.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean resetPasscode() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.resetPasscode();
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * This method is used to get the compliance flag.
     *<p>
     * @return Returns self compliance status of the application. True if the application meets the
     *         criteria mentioned in the application compliance section of restriction policy.
     *<p> 
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean isCompliant() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.isCompliant();
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * This method is to get the compromised flag.
     *<p>
     * @return  true  - if the device is compromised
     *          false - if the device is not compromised
     *
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean isCompromised() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.isCompromised();
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * This method is to get the current status of device(Is Enterprise or Not).
     *<p>
     * @return  True  - if the device is enterprise
     *          False - if the device is not enterprise
     * <p>
     * @throws LanriLorSDKException with {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}
     */
    public boolean isEnterprise() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.isEnterprise();
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * This method is used to get the restrictions set by the LanriLor admin.
     *<p>
     * @return {@link RestrictionPolicy} describing all the restrictions applied by the LanriLor administrator.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public RestrictionPolicy getRestrictionPolicy() throws LanriLorSDKException {
        connect();
        RestrictionPolicy policy = null;
        String restrictions = null;
        try {
            restrictions = sService.getRestrictionPolicy();
            if (restrictions != null) {
                Gson gson = new Gson();
                policy = gson.fromJson(restrictions, RestrictionPolicy.class);
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        // A null JSON string and JSON that Gson parses to null, such as an empty string, both map
        // to unexpected-exception. Malformed JSON throws inside Gson and is reported as
        // service-not-available instead.
        if ((policy == null) || (restrictions == null)) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return policy;
    }

    /**
     * This method is to get the application profiles which describe certain aspect of application configuration.
     * <p>
     * @return {@link ApplicationProfile} List of Application profiles.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public ApplicationProfile getApplicationProfile() throws LanriLorSDKException {
        connect();
        ApplicationProfile applicationProfile = null;
        String applicationProfileJSON = null;
        try {
            applicationProfileJSON = sService.getApplicationProfile();
            if (applicationProfileJSON != null) {
                Gson gson = new Gson();
                // Same null and parse rules as getRestrictionPolicy.
                applicationProfile = gson.fromJson(applicationProfileJSON, ApplicationProfile.class);
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if ((applicationProfile == null) || (applicationProfileJSON == null)) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return applicationProfile;
    }

    /**
     * This method is used to report the profile to console.
     *<p>
     * @param profile The profile JSON string.
     * @param fullProfile If this is set to true we will report the full profile otherwise we report only the custom profile data
     * @return boolean value true if profile is successfully delivered or there is no pending profile change. 
     * False will be returned if
     * device is not in SDK profiles section, the application is not approved on SDK account or if the device
     * is not enrolled, etc
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean reportApplicationProfile(String profile, boolean fullProfile) throws LanriLorSDKException {
        connect();
        int res = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            res = sService.reportApplicationProfile(profile, fullProfile);
            if (res == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (res == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (res < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(res));
        }
        return false;
    }

    /**
     * This method is used to perform analytics operations to report the analytics to console.
     * <p>
     * @param analyticsEventQueue Analytics event (A.K.A message) queue
     * @return Boolean value - true if profile is successfully delivered to the console or there is no pending profile to deliver
     *                       - false if profile is not delivered (device doesn't have SDK profile section, application
     *                         is not approved on SDK account, device is not enrolled, etc.)
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean reportAnalytics(AnalyticsEventQueue analyticsEventQueue) throws LanriLorSDKException {
        connect();
        int res = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            // Gson serialises a null queue as the text null, and that text is still sent to the
            // service.
            String analyticsEventQueueJSON = new Gson().toJson(analyticsEventQueue);
            res = sService.reportAnalytics(analyticsEventQueueJSON);
            if (res == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (res == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (res < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(res));
        }
        return false;
    }

    /**
     * This method checks if the DND is enabled or not.
     *<p>
     * @return boolean value true if DND is enabled.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean isDNDEnabled() throws LanriLorSDKException {
        connect();
        int res = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            res = sService.isDNDEnabled();
            if (res == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (res == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (res < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(res));
        }
        return false;
    }

    /**
     * This method checks if the DND status was set at some stage.
     *<p>
     * @return boolean value true if DND status is set.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean isDNDStatusSet() throws LanriLorSDKException {
        connect();
        int res = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            res = sService.getDNDStatus();
            if (res == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (res == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (res < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(res));
        }
        return false;
    }

    /**
     * This method sets the DND status as per the demand of client app.
     *<p>
     * @param dndStatus True for enabling dnd
     *                 False to disable dnd
     * @return boolean value true if DND status is set successfully.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean setDNDStatus(boolean dndStatus) throws LanriLorSDKException {
        connect();
        int res = SDKStatusCode.SDK_RES_FAIL.getStatusCode();

        try {
            res = sService.setDNDStatus(dndStatus);
            if (res == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (res == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (res < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(res));
        }
        return false;
    }
    /**
     * This method is to perform Auto Enrollment of device to the lanrilor.
     *<p>
     * @param host - The Server host that identifies a particular server.
     * @param port - Port number to connect with lanrilor server.
     * @param groupId - Group Id
     * @param sslFlag - Flag that defines whether SSL is to be enabled or not.
     * @return boolean value true if auto enroll is successful
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean autoEnroll(String host, String port, String groupId, String sslFlag) throws LanriLorSDKException {
        connect();
        int res = SDKStatusCode.SDK_RES_FAIL.getStatusCode();

        try {
            // Port and SSL flag are passed as strings without being parsed here.
            res = sService.autoEnroll(host, port, groupId, sslFlag);
            if (res == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (res == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (res < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(res));
        }
        return false;
    }

    /**
     * This method is to perform auto unenroll of device from the lanrilor.
     *<p>
     * @return boolean value true if unenroll is successful
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean autoUnenroll() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.autoUnenroll();
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * This method checks whether the SSO session is valid.
     *<p>
     * @return boolean value true if SSO Session is valid.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean isSSOSessionValid() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.isSSOSessionValid();
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * This method is to create SSO Session.
     *<p>
     * @return boolean value true if SSO Session is created.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean createSSOSession() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.createSSOSession();
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * No longer supported.
     *
     * @return always false
     */
    @Deprecated
    public boolean isSSOActivated() throws LanriLorSDKException {
        return false;
    }

    /**
     * This method is to check the enabled status of SSO.
     *<p>
     * @return boolean value true if SSO is enabled.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public boolean isSSOEnabled() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.isSSOEnabled();
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }

        return false;
    }

    /**
     * This method is to get the SSO Grace Period.
     *<p>
     * @return int value to represent grace period.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public int getSSOGracePeriod() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.getSSOGracePeriod();
            // Any value at or above the FAIL code, FAIL itself included, is returned as the grace
            // period. Only values below FAIL are turned into exceptions.
            if (SDKStatusCode.SDK_RES_FAIL.getStatusCode() <= result) {
                return result;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return result;
    }

    /**
     * This method is to get the SSO Remaining Grace Period.
     *<p>
     * @return int value to represent SSO remaining grace period.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public int getSSORemainingGracePeriod() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.getSSORemainingGracePeriod();
            // Same rule as getSSOGracePeriod: FAIL and anything above it are returned, and lower
            // values are status codes.
            if (SDKStatusCode.SDK_RES_FAIL.getStatusCode() <= result) {
                return result;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return result;
    }

    /**
     * This method is to get the anchor app status information.
     *<p>
     * @return AnchorAppStatus object is returned.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public AnchorAppStatus getAnchorAppStatus() throws LanriLorSDKException {
        connect();
        AnchorAppStatus anchorAppStatus = null;
        String anchorAppStatusInString = null;
        try {
            anchorAppStatusInString = sService.getAnchorAppStatus();
            if (anchorAppStatusInString != null) {
                Gson gson = new Gson();
                // Same null and parse rules as getRestrictionPolicy.
                anchorAppStatus = gson.fromJson(anchorAppStatusInString, AnchorAppStatus.class);
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if ((anchorAppStatus == null) || (anchorAppStatusInString == null)) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }

        return anchorAppStatus;
    }

    /**
     * This method is to get the console version.
     *<p>
     * @return float value of the console version
     *<p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public float getConsoleVersion() throws LanriLorSDKException {
        connect();
        float consoleVersion = 0.0f;
        try {
            consoleVersion = sService.getConsoleVersion();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        // Compares raw bits, so only positive zero, the starting value, counts as no version.
        // -0.0f has the bits 0x80000000 and passes, and NaN passes as well.
        if (Float.floatToRawIntBits(consoleVersion) == 0) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return consoleVersion;
    }

    /**
     * This method is used to get the Integrated Authentication profile set by the LanriLor admin
     * on the LanriLor Console.
     *<p>
     * The App needs to be bound to the service in order to call this method
     * <p>
     * @return {@link IntegratedAuthenticationProfile} describing all the restrictions applied by the LanriLor administrator.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public IntegratedAuthenticationProfile getIntegratedAuthenticationProfile() throws LanriLorSDKException {
        connect();
        IntegratedAuthenticationProfile integratedAuthenticationProfile = null;
        String integratedAuthenticationProfileJson = null;
        try {
            integratedAuthenticationProfileJson = sService.getIntegratedAuthenticationProfile();
            if (integratedAuthenticationProfileJson != null) {
                Gson gson = new Gson();
                // Same null and parse rules as getRestrictionPolicy.
                integratedAuthenticationProfile = gson.fromJson(integratedAuthenticationProfileJson, IntegratedAuthenticationProfile.class);
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if ((integratedAuthenticationProfile == null) || (integratedAuthenticationProfileJson == null)) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return integratedAuthenticationProfile;
    }

    /**
     * This method will be called form a client app to validate the sso session through the LanriLorSDK APIs
     * In case of invalid sso session, it launches the authentication screen of the anchor app where the user can
     * enter his/her credentials and then the user can continue using the client application.
     * In such a case, the return code will be {@link SsoSessionReturnCode#AUTH_IN_PROGRESS}.
     * <p>
     *     @param activity The Activity to be called for startActivityForResult.
     *<p>
     * @return The result of the validate SSO request
     */
    public static SsoSessionReturnCode validateSSOSession(Activity activity) {
        try {

            connect();
            // sInstance is set only by init or getLanriLorSDKServiceInstance, so calling this
            // static method without a prior init returns FAIL.
            if (sInstance == null) {
                Log.i("LanriLorSDK", "Instance is NULL. Returning FAIL!");
                return SsoSessionReturnCode.FAIL;
            } else if (!sInstance.isSSOEnabled()) {
                Log.i("LanriLorSDK", "SSO Mode is Disabled. Returning SSO_MODE_DISABLED!!!");
                return SsoSessionReturnCode.SSO_MODE_DISABLED;
            } else {
                if (sInstance.isSSOSessionValid()) {
                    Log.i("LanriLorSDK", "Session is valid. Returning SUCCESS!!!");
                    return SsoSessionReturnCode.SUCCESS;
                } else {
                    //the session is not valid, thus create an intent to the authentication activity and them show it
                    Log.i("LanriLorSDK", "Session is invalid. Showing the App Authentication!!!");
                }
            }
        } catch (LanriLorSDKException e) {
            // Only these three codes map to a return value. Any other code leaves the catch and
            // falls through to launching the anchor login screen, the same as an invalid session.
            int errorCode = e.getErrorCode().getStatusCode();
            Log.e("LanriLorSDK", "Caught Exception in validateSSOSession(). Error code : " + errorCode + ". Message is " + e.getMessage(), e);
            if (errorCode == SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE.getStatusCode()) {
                return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
            } else if (errorCode == SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getStatusCode()) {
                return SsoSessionReturnCode.BROKER_APP_NOT_ENROLLED;
            } else if (errorCode == SDKStatusCode.SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT.getStatusCode()) {
                return SsoSessionReturnCode.FAIL;
            }

        }
        try {
            // Any failure from here on, including no installed anchor package, ends as
            // BROKER_APP_NOT_AVAILABLE.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(getBindingPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                //the anchor app is installed, so launch its authentication activity
                Intent ssoAppAuthActivityIntent = new Intent(DISPLAY_SSO_LOGIN_ACTIVITY);
                // Marks the request as an SDK authentication dialog and names the calling package
                // so the anchor app knows whom to return to.
                ssoAppAuthActivityIntent.putExtra(DIALOG_TYPE, DIALOG_SDK_AUTHENTICATION);
                ssoAppAuthActivityIntent.putExtra(FROM_SDK, true);
                ssoAppAuthActivityIntent.putExtra(FROM_PACKAGE, activity.getPackageName());
                return getSsoSessionReturnCode(activity, ssoAppAuthActivityIntent);
            } else {
                Log.i("LanriLorSDK", "Anchor app not found. Returning BROKER_APP_NOT_AVAILABLE!!!");
            }

        } catch (Exception e) {
            Log.i("LanriLorSDK", "Caught exception when trying to launch SSOLoginActivity. Returning BROKER_APP_NOT_AVAILABLE!!!", e);
        }

        return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
    }

    private static SsoSessionReturnCode getSsoSessionReturnCode(Activity activity, Intent ssoAppAuthActivityIntent) {
        try {
            //check if the authentication activity can be resolved
            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(ssoAppAuthActivityIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // The intent is resolved first so that an anchor app without the login activity gives
            // FAIL here, rather than BROKER_APP_NOT_AVAILABLE from the caller's catch.
            if (resolveInfo != null) {
                activity.startActivityForResult(ssoAppAuthActivityIntent, SSO_AUTHENTICATION_REQUEST);

                Log.i("LanriLorSDK", "Starting SSOLoginActivity. Returning AUTH_IN_PROGRESS!!!");
                return SsoSessionReturnCode.AUTH_IN_PROGRESS;
            } else {
                Log.i("LanriLorSDK", "SSOLoginActivity not found. Please check the Anchor App version!!!");
            }
        } catch (Exception actNotFoundException) {
            Log.i("LanriLorSDK", "Failed to start SSOLoginActivity. Please check the Anchor App version!!!", actNotFoundException);
        }
        return SsoSessionReturnCode.FAIL;
    }


    /**
     * This method will be called form a client app to validate the user authentication through the LanriLorSDK APIs
     * It launches the authentication screen of the anchor app where the user can
     * enter his/her credentials and then the user can continue using the client application.
     * In such a case, the return code will be {@link SsoSessionReturnCode#AUTH_IN_PROGRESS}.
     *<p>
     * @param context The context to be called for startActivityForResult.
     * @param validateAuthentication The type of authentication.
     * @return the result of the authentication request
     */
    public static SsoSessionReturnCode validateSSOAuthentication(Context context, int validateAuthentication) {
        try {
            // This path never calls connect, but getBindingPackageName still reads sContext. init
            // must therefore have run even though the passed context is used for everything else.
            // Without it the lookup throws and the catch below returns BROKER_APP_NOT_AVAILABLE.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getBindingPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                //the anchor app is installed, so launch its authentication activity
                Intent ssoAppAuthActivityIntent = new Intent(DISPLAY_SSO_LOGIN_ACTIVITY);
                ssoAppAuthActivityIntent.putExtra(DIALOG_TYPE, DIALOG_SDK_AUTHENTICATION);
                ssoAppAuthActivityIntent.putExtra(FROM_SDK, true);
                ssoAppAuthActivityIntent.putExtra(FROM_PACKAGE, context.getPackageName());
                // validateCredentialsOnly and the required authentication type distinguish this
                // request from the plain session check in validateSSOSession.
                ssoAppAuthActivityIntent.putExtra(VALIDATE_CREDENTIALS, true);
                ssoAppAuthActivityIntent.putExtra(REQUIRED_AUTHENTICATION_TYPE, validateAuthentication);
                // If the activity cannot be resolved or started, control falls through to
                // BROKER_APP_NOT_AVAILABLE, not FAIL.
                if (startActivityResolver(context, ssoAppAuthActivityIntent)) {
                    return SsoSessionReturnCode.AUTH_IN_PROGRESS;
                }
            } else {
                Log.i("LanriLorSDK", "Anchor app not found. Returning BROKER_APP_NOT_AVAILABLE!!!");
            }

        } catch (Exception e) {
            Log.i("LanriLorSDK", "Caught exception when trying to launch SSOLoginActivity. Returning BROKER_APP_NOT_AVAILABLE!!!", e);
        }

        Log.i("LanriLorSDK", "Reached the end of validateSSOAuthentication. Returning BROKER_APP_NOT_AVAILABLE!!!");
        return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
    }

    private static boolean startActivityResolver(Context context, Intent ssoAppAuthActivityIntent) {
        try {
            //check if the authentication activity can be resolved
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(ssoAppAuthActivityIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                // Only an Activity can receive a result, tagged VALIDATE_AUTHENTICATION_REQUEST.
                // Any other context starts the screen in a new task, without a result.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(ssoAppAuthActivityIntent, VALIDATE_AUTHENTICATION_REQUEST);
                } else {
                    ssoAppAuthActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(ssoAppAuthActivityIntent);
                }

                Log.i("LanriLorSDK", "Starting SSOLoginActivity. Returning AUTH_IN_PROGRESS!!!");
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return false;
    }


    /**
     * No longer supported.
     *<p>
     * @param isActive ignored
     *<p>
     * @return always false
     */
     @Deprecated
    public boolean setSSOActivated(boolean isActive) throws LanriLorSDKException {
        return false;
    }

    /**
     * This method is to Check out the device for multi-user devices.
     *<p>
     * Note: Requires API version 2 or higher
     *<p>
     * @param username
     *            User ID
     * @param password
     *            Password
     * @param entDeviceStatus
     *            entDeviceStatus
     *<p>
     * @return {@link CheckoutResponse} information to verify checkout.
     *<p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public CheckoutResponse checkOutDevice(String username, String password, String entDeviceStatus) throws LanriLorSDKException {
        connect();

        // sVersion is the API version the anchor reported when connecting. The shared-device calls
        // need 2 or more.
        if (sVersion < 2) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        CheckoutResponse checkoutResponse = null;
        String checkoutResponseJson = null;
        try {
            checkoutResponseJson = sService.checkOutDevice(username, password, entDeviceStatus);
            if (checkoutResponseJson != null) {
                Gson gson = new Gson();
                checkoutResponse = gson.fromJson(checkoutResponseJson, CheckoutResponse.class);
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if ((checkoutResponse == null) || (checkoutResponseJson == null)) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return checkoutResponse;
    }

    /**
     * This method is used to checkin the device for multi-user devices.
     * <p>
     * Note: Requires API version 2 or higher
     *<p>
     * @return the check-in result code returned by the anchor app.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public int checkInDevice() throws LanriLorSDKException {
        connect();
        //requires API version 2 or higher
        if (sVersion < 2) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }

        int res = -100;
        try {
            res = sService.checkInDevice();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }

        return res;
    }

    /**
     * This method is to get the status of shared device
     * <p>
     * Note: Requires API version 2 or higher
     *<p>
     * @return {@link SharedDeviceStatus} information regarding the status of device.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public SharedDeviceStatus getSharedDeviceStatus() throws LanriLorSDKException {
        connect();
        //requires API version 2 or higher
        Gson gson = null;
        String sharedDeviceStatusJson = null;
        if (sVersion < 2) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }

        SharedDeviceStatus sharedDeviceStatus = null;
        try {
            sharedDeviceStatusJson = sService.getSharedDeviceStatus();
            if (sharedDeviceStatusJson != null) {
                gson = new Gson();
                sharedDeviceStatus = gson.fromJson(sharedDeviceStatusJson, SharedDeviceStatus.class);
            }

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if ((sharedDeviceStatus == null) || (sharedDeviceStatusJson == null)) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return sharedDeviceStatus;
    }

    /**
     *<p>
     * Note: Requires API version 2 or higher
     *<p>
     * @return {@link CheckoutResponse} information to verify checkout.
     * <p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}<br>
     */
    public CheckoutResponse acceptCheckoutEULA(String version, boolean eula) throws LanriLorSDKException {
        connect();
        //requires API version 2 or higher
        if (sVersion < 2) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        CheckoutResponse checkoutResponse = null;
        String checkoutResponseJson = null;
        try {
            checkoutResponseJson = sService.acceptCheckoutEULA(version, eula);
            if (checkoutResponseJson != null) {
                Gson gson = new Gson();
                checkoutResponse = gson.fromJson(checkoutResponseJson, CheckoutResponse.class);
            }

        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if ((checkoutResponse == null) || (checkoutResponseJson == null)) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return checkoutResponse;
    }

    /**
     * This method returns the secure app info.
     * 
     * @return SecureAppInfo Object
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE}<br>
     */
    public SecureAppInfo getSecureAppInfo() throws LanriLorSDKException {
        connect();
        // connect only ensures the binding. The returned object comes from SecureAppInfo itself.
        return SecureAppInfo.getInstance();
    }

    public String getSessionToken(ProxyType proxyType) throws LanriLorSDKException {
        connect();
        String result = null;
        try {
            // A null proxyType fails inside the try and is reported as service-not-available. A
            // null token from the service is returned as is.
            result = sService.getSessionToken(proxyType.getValue());
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return result;

    }

    // returns -1 if the token could not be set through the service
    public int setF5SessionToken(ProxyType proxyType, String challenge) throws LanriLorSDKException {
        connect();
        int result = -1;
        try {
            // The result keeps -1 when the remote call fails without the status leading to a
            // throw.
            result = sService.setSessionToken(proxyType.getValue(), challenge);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return result;

    }
    /**
     * This method will be called form a client app to get the authentication certificate
     *
     * @param alias alias name for which the certificate is required
     * @return PKCS12 key store holding the authentication certificate
     * @throws LanriLorSDKException
     * {@link SDKStatusCode#SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE}
     */
    public KeyStore getAuthCertificate(String alias) throws LanriLorSDKException {
        connect();
        KeyStore certificateKeyStore = null;
        try {
            // The keystore type is obtained before the remote call. Load failures, such as bytes
            // that do not match the password, are mapped to service-not-available the same way as
            // remote errors.
            certificateKeyStore = KeyStore.getInstance("PKCS12");
            CertificateDefinition certificateDefinition = sService.getAuthCertificate(alias);
            byte[] keyStoreBytes = certificateDefinition.a();
            certificateKeyStore.load(new ByteArrayInputStream(keyStoreBytes), certificateDefinition.b().toCharArray());
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return certificateKeyStore;
    }

    /**
     * Gets the custom settings section which contains the custom configuration details.
     * @return Returns the custom configuration details in a JSON string
     * @throws LanriLorSDKException
     */
    public String getCustomSettings() throws LanriLorSDKException {
        connect();
        String customSettings = null;
        try {
            customSettings = sService.getCustomSettings();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (customSettings == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return customSettings;
    }


    /**
     * Request Enterprise Wipe on the device 
     *<p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE}<br>
     */
    public void requestEnterpriseWipe() throws LanriLorSDKException {
        connect();
        try {
            sService.requestEnterpriseWipe();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
    }

    /**
     * Request Enterprise Reset on the device 
     *<p>
     * @throws LanriLorSDKException with the following codes<br>
     *      {@link SDKStatusCode#SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE}<br>
     */
    public void requestEnterpriseReset() throws LanriLorSDKException {
        connect();
        try {
            sService.requestEnterpriseReset();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
    }

    /**
     * This api registers the given profile data with the anchor app as a profile listener.
     *<p>
     * @param profileData Profile data hash
     * @return boolean result returned by the anchor app
     * @throws LanriLorSDKException
     */
    public boolean registerProfileListener(String profileData) throws LanriLorSDKException {
        connect();
        boolean result = false;
        try {
            // The service's boolean is returned directly, with no status-code mapping.
            result = sService.registerProfileListener(profileData);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return result;
    }

    /**
     * This api returns the ProfileGroups for the given ProfileGroupType.
     * <p>
     * @param profileType ProfileType String 
     * @return list of profilegroups in a JSON format
     * @throws LanriLorSDKException
     */
    public List<String> getProfileJSONByType(String profileType) throws LanriLorSDKException {
        connect();
        List<String> profileGroupList = null;

        try {
            // A null list from the service is returned unchanged, unlike the profile getters
            // above, which turn null into an exception.
            profileGroupList = sService.getProfileGroupJSONByType(profileType);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        return profileGroupList;
    }

    /**
     * This API returns the ProfileGroup for the given ProfileGroupUUID. 
     * <p>
     * @param profileUUID ProfileGroup UUID 
     * @return Json representation of ProfileGroup
     * @throws LanriLorSDKException
     */
    public String getProfileJSONbyUUID(String profileUUID) throws LanriLorSDKException {
        connect();
        String profileGroupJson = null;
        try {
            profileGroupJson = sService.getProfileGroupJSONByUUID(profileUUID);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        return profileGroupJson;
    }

    /**
     * This api requests a factory reset through the anchor app
     * <p>
     * @throws LanriLorSDKException
     */
    public void requestFactoryReset() throws LanriLorSDKException {
        connect();
        try {
            sService.requestFactoryReset();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
    }

    /**
     * This api returns all profilegroups known to the anchor app
     * <p>
     * @return List of ProfileGroups in JSON format
     * @throws LanriLorSDKException
     */
    public List<String> getAllProfileGroups() throws LanriLorSDKException {
        connect();
        List<String> profileGroupList = null;
        try {
            // A null list from the service is returned unchanged.
            profileGroupList = sService.getAllProfiles();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return profileGroupList;
    }

    /**
     * This api removes the ProfileGroup for the given ProfileGroupUUID 
     * <p>
     * @param profileUUID ProfileGroup UUID 
     * @return returns true if removed false otherwise
     * @throws LanriLorSDKException
     */
    public boolean removeProfileGroup(String profileUUID) throws LanriLorSDKException {
        connect();
        boolean result = false;
        try {
            result = sService.removeProfile(profileUUID);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        return result;
    }

    /**
     * This will trigger Device Reboot
     * <p>
     * @throws LanriLorSDKException
     */
    public void rebootDevice() throws LanriLorSDKException {
        connect();
        try {
            sService.rebootDevice();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

    }

    /**
     * Upload application logs to AnchorApp process
     * <p>
     * @return true if the logs are uploaded, false otherwise
     * @throws LanriLorSDKException
     */
    public boolean uploadApplicationLogs() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            Log.i("LanriLorSDK", "Fetching the application logs");
            ParcelFileDescriptor pfd = AWLog.getApplicationLogs();
            // Without a log descriptor there is nothing to hand over, and the service is not
            // contacted.
            if (pfd == null) {
                Log.i("LanriLorSDK", "pfd is null, returning false");
                return false;
            }
            //Turn off timed logging if switched on before handing over the logs
            if (AWLog.isTimedLogging()) {
                AWLog.setTimedLogging(false);
            }
            try {
                result = sService.uploadApplicationLogs(pfd);
            } finally {
                // The anchor app receives its own copy of the descriptor.
                pfd.close();
            }
            Log.i("LanriLorSDK", "Result of uploading the application logs to anchor app : " + (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode() ? "SUCCESS!!!" : "FAIL!!"));
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * Gets the logging settings and relevant data sent by the LanriLor console
     * <p>
     * @return LoggingProfile
     * @throws LanriLorSDKException
     */
    public LoggingProfile getLoggingSettings() throws LanriLorSDKException {
        connect();
        LoggingProfile loggingProfile = null;
        String loggingProfileJSON = null;
        try {
            loggingProfileJSON = sService.getLoggingSettings();
            if (loggingProfileJSON != null) {
                Gson gson = new Gson();
                // Same null and parse rules as getRestrictionPolicy.
                loggingProfile = gson.fromJson(loggingProfileJSON, LoggingProfile.class);
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }

        if ((loggingProfile == null) || (loggingProfileJSON == null)) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return loggingProfile;
    }

    /**
     * Send the additional application diagnostic data for diagnostic logs to the anchor app.
     * <p>
     * @return - true - if the data was sent successfully
     *         - false - otherwise
     * @throws LanriLorSDKException
     */
    public boolean sendAppDataForDiagnosticLog() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        String appDiagnosticLogData = "";
        try {
            Log.i("LanriLorSDK", "Fetching the application data for diagnostic logs");
            // Without a LoggingUtility instance an empty string is sent, so the service is still
            // called.
            if (LoggingUtility.getInstance() != null) {
                appDiagnosticLogData = LoggingUtility.getInstance().appDataForDiagnosticLogs();
            }
            result = sService.sendAppDataForDiagnosticLog(appDiagnosticLogData);
            Log.i("LanriLorSDK", "Result of sending the application data logs to anchor app : " + (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode() ? "SUCCESS!!!" : "FAIL!!"));
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            // Unlike most calls, errors here, whether from LoggingUtility or the service, map to
            // unexpected-exception.
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * No longer supported.
     * <p>
     * @param site - ignored
     * @return - always null
     * @throws LanriLorSDKException
     * @deprecated use {@link #getKerberosToken(String, String, String)} 
     */
    @Deprecated
    public String getKerberosToken(String site) throws LanriLorSDKException {

        return null;
    }

    /**
     * Gets the time of the last device check-in from the anchor app.
     * <p>
     * @return the last check-in time
     * @throws LanriLorSDKException
     * {@link SDKStatusCode#SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE}
     */
    public long getDeviceLastCheckinTime() throws LanriLorSDKException {
        connect();
        long lastCheckinTime = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            lastCheckinTime = sService.getDeviceLastCheckinTime();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        // Check-in times at or above the FAIL code are returned unchanged. Lower values are
        // treated as status codes.
        if (lastCheckinTime < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf((int) lastCheckinTime));
        }
        return lastCheckinTime;
    }

    /**
     * Checks whether the current WiFi SSID is allowed.
     * <p>
     * @return true if the SSID is allowed, false otherwise
     * @throws LanriLorSDKException
     * {@link SDKStatusCode#SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE}
     */
    public boolean isAllowedWiFiSSID() throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            result = sService.isAllowedSSID();
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * This method is used to inform a client application to perform a the required certificate pull
     * with the specified setting. This helps reduce the interaction between the client application and LanriLor.
     * @param caName - CA name to be used for which certificates will be pulled
     * @param templateName - Template name to be used for which certificates will be pulled
     * @return true if certificates were pulled and installed successfully, false otherwise
     * @throws LanriLorSDKException
     * {@link SDKStatusCode#SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE}
     */
    public boolean requestCertificates(String caName, String templateName, ICertificateReceiverCallback certificateReceivercallBack) throws LanriLorSDKException {
        connect();
        int result = SDKStatusCode.SDK_RES_FAIL.getStatusCode();
        try {
            CertificateRequestResolver requestResolver = new CertificateRequestResolver(caName, templateName, certificateReceivercallBack);
            // The resolver's result follows the same SUCCESS, FAIL and below-FAIL mapping as the
            // service calls.
            result = requestResolver.requestCert();
            if (result == SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                return true;
            } else if (result == SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
                return false;
            }
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result < SDKStatusCode.SDK_RES_FAIL.getStatusCode()) {
            throwAptLanriLorSDKException(SDKStatusCode.valueOf(result));
        }
        return false;
    }

    /**
     * This method is used to inform a client application to perform a the required certificate pull
     * with the specified setting. This helps reduce the interaction between the client application and LanriLor.
     * @param certificateReceivercallBack - callback that can be implemented by the client application . AnchorApp will specify
     * response to this callback
     * @return true if certificates were pulled and installed successfully, false otherwise
     * @throws LanriLorSDKException
     * {@link SDKStatusCode#SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE}
     */
    public boolean requestCertificates(ICertificateReceiverCallback certificateReceivercallBack) throws LanriLorSDKException {
        // Null CA and template names are passed on to CertificateRequestResolver unchanged.
        return requestCertificates(null, null, certificateReceivercallBack);
    }

    /**
     * This API is used to fetch Kerberos Token
     * <p>
     * 
     * @param site - site that will be used for which token is required
     * @param userName - user name for the site
     * @param password - password for the site
     * @return - Kerberos Token returned by the anchor app
     * @throws LanriLorSDKException {@link SDKStatusCode#SDK_RES_UNEXPECTED_EXCEPTION}
     */
    public String getKerberosToken(String site, String userName, String password) throws LanriLorSDKException {
        connect();
        String kerberosToken = "";
        JSONObject identityParamsJson = new JSONObject();
        try {
            // putOpt skips null values, so a null site, user name or password is left out of the
            // JSON rather than sent as null.
            identityParamsJson.putOpt("KERBEROS_SITE", site);
            identityParamsJson.putOpt("KERBEROS_SITE_USERNAME", userName);
            identityParamsJson.putOpt("KERBEROS_SITE_PASSWORD", password);
        } catch (JSONException e) {
            e.printStackTrace();
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        try {
            kerberosToken = sService.getKerberosToken(identityParamsJson.toString());
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return kerberosToken;
    }

    /**
     * Retrieves the apps whitelisted for the given VPN profile UUID
     * <p>
     * @return list of whitelisted apps
     * @throws LanriLorSDKException
     */
    public List<String> getWhitelistedAppsForVPNProfile(String clientAppVPNProfileUUID) throws LanriLorSDKException {
        connect();
        List<String> whitelistedApps = null;
        try {
            // Remote errors here map to unexpected-exception rather than service-not-available.
            whitelistedApps = sService.getWhitelistedAppsForVPNProfileUUID(clientAppVPNProfileUUID);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }

        return whitelistedApps;
    }

    /**
     * Retrieves the app config json for the given application package id
     * <p>
     * @return Assigned App Config based on the App Package Id
     * @throws LanriLorSDKException
     */
    public String getAppConfigJSONbyPkgId(String appPackageId) throws LanriLorSDKException {
        connect();
        String appConfigJson = null;
        try {
            // Remote errors here map to unexpected-exception rather than service-not-available.
            appConfigJson = sService.getAppConfigJSONbyPkgId(appPackageId);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return appConfigJson;
    }

    protected void setVersionForTesting(int version) {
        // Changes the version seen by every caller until the next connect or disconnect
        // overwrites it.
        sVersion = version;
    }

    /**
     * Retrieves the MAG certificate keys from the anchor app
     * <p>
     * @return the MAG certificate keys
     */
    public String getMagCertificateKeys() throws LanriLorSDKException {
        connect();
        String magCertificate = null;
        try {
            // Remote errors here map to unexpected-exception rather than service-not-available.
            magCertificate = sService.getMagCertificateKeys();
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return magCertificate;
    }

    /**
     * Verifies the validation of the broadcast token in case of intents sent out from Workspace
     * <p>
     * @return boolean
     */
    public boolean isBroadcastTokenValid(String token) throws LanriLorSDKException {
        boolean isValid = true;
        connect();
        try {
            int validStatus = sService.isBroadcastTokenValid(token);
            // The token counts as valid only when it is non-null and the service answers SUCCESS.
            // A null token is still passed to the service first. Remote errors give false
            // instead of an exception, although connect can still throw.
            if (token == null || validStatus != SDKStatusCode.SDK_RES_SUCCESS.getStatusCode()) {
                isValid = false;
            }
        } catch (Exception e) {
            AWLog.i(e.getMessage(), e);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns the user which enrolled the device to the LanriLor
     *
     * @return {@link String} : UserName of the user
     *
     */
    public String getEnrollmentUsername() throws LanriLorSDKException {
        connect();
        String result = null;
        try {
            // The service is asked with a null argument. A device that is not enrolled answers
            // with the status message text, matched ignoring case.
            result = sService.getEnrollmentUsername(null);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE);
        }
        if (result == null) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        } else if (result.equalsIgnoreCase(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getStatusMessage())) {
            throwAptLanriLorSDKException(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED);
        }
        return result;
    }

    /**
     * Gets the application managed configuration
     * @return Map<String,String> where the key contains the restriction names and the value contains the restriction values
     * @throws LanriLorSDKException
     */
    public Map<String,String> getApplicationConfigSetting()  throws LanriLorSDKException{
        connect();
        try {
            String appConfig = sService.getApplicationConfigSetting();
            // Null or empty configuration text, or an empty "configuration" array, returns the
            // immutable empty map. A body without the "configuration" key throws and is reported
            // as unexpected-exception.
            if(!TextUtils.isEmpty(appConfig)) {
                JSONObject jsonConfiguration = new JSONObject(appConfig);
                JSONArray jsonArray = jsonConfiguration.getJSONArray("configuration");
                if(jsonArray.length() > 0) {
                    Map<String,String> configurationMap = new HashMap<String,String>();
                    for(int i=0; i<jsonArray.length();i++) {
                        // Entries with the same name overwrite earlier ones. For example, name "a"
                        // with value "1" followed by name "a" with value "2" gives {a=2}. An entry
                        // missing "name" or "value" throws JSONException, which is reported as
                        // unexpected-exception.
                        configurationMap.put(jsonArray.getJSONObject(i).getString("name"),jsonArray.getJSONObject(i).getString("value"));
                    }
                    return configurationMap;
                }
            }
        } catch (Exception e) {
                throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return Collections.emptyMap();
    }
    /**
     * This method is to get the SSO Status.
     *<p>
     * @return {@link SsoSessionReturnCode} value .
     * <p>
     */
    public SsoSessionReturnCode getSSOStatus() {

        // An enabled SSO mode is reported as SUCCESS without checking the session itself.
        // validateSSOSession is the call that checks validity.
        try {
            connect();

            if (getInstance() == null) {
                Log.i("LanriLorSDK", "SDK service instance is NULL. Returning FAIL!");
                return SsoSessionReturnCode.FAIL;
            } else if (!sInstance.isSSOEnabled()) {
                Log.i("LanriLorSDK", "SSO Mode is Disabled. Returning SSO_MODE_DISABLED");
                return SsoSessionReturnCode.SSO_MODE_DISABLED;
            } else {
                Log.i("LanriLorSDK", "SSO Mode is Enabled. Returning SUCCESS");
                return SsoSessionReturnCode.SUCCESS;
            }
        } catch (LanriLorSDKException e) {
            int errorCode = e.getErrorCode().getStatusCode();
            if (errorCode == SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE.getStatusCode()) {
                Log.i("LanriLorSDK", "Broker App is not available. Returning BROKER_APP_NOT_AVAILABLE");
                return SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
            } else if (errorCode == SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED.getStatusCode()) {
                Log.i("LanriLorSDK", "Broker App is not enrolled. Returning BROKER_APP_NOT_ENROLLED");
                return SsoSessionReturnCode.BROKER_APP_NOT_ENROLLED;
            } else {
                Log.e("LanriLorSDK", "Caught Exception in getSSOStatus(). Error code : " + errorCode + ". Message is " + e.getMessage(), e);
            }

        }

        return SsoSessionReturnCode.FAIL;
    }


    public void updateAppForgroundStatus(String packageName) throws LanriLorSDKException {
        connect();
        try {
            // Remote errors here map to unexpected-exception rather than service-not-available.
            sService.updateAppForgroundStatus(packageName);
        } catch (Exception e) {
            throwAptLanriLorSDKException(e, SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
    }

    public Bundle getApplicationConfiguration() throws LanriLorSDKException {
        Bundle appConfigurationBundle = Bundle.EMPTY;
        connect();
        try {
            appConfigurationBundle = sService.getApplicationConfiguration();
        } catch (Exception ex) {
            throwAptLanriLorSDKException(ex, SDKStatusCode.SDK_RES_UNEXPECTED_EXCEPTION);
        }
        return appConfigurationBundle;
    }
}
