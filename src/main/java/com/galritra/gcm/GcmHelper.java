package com.galritra.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.LogHelper;
import com.galritra.webapi.WebAPIException;
import com.galritra.webapi.WebAPIResult;
import com.galritra.webapi.push.UnbindEndpointFromUserAPI;

import java.io.IOException;

/**
 * Keeps this device's GCM registration tied to one user and app version, stored in
 * SharedPreferences as registration id, user name and version code.
 */
public class GcmHelper {
    private static final String TAG = GcmHelper.class.getSimpleName();

    /**
     * Not referenced in this class.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "app_version";
    private static final String PROPERTY_REG_USER = "registration_user";

    public static void registerGcm(Context ctx, String username) {
        if (checkPlayServices(ctx) == true) {
            String regUser = getRegisteredUser(ctx);
            String regId = getRegistrationId(ctx);
            int registeredVersion = getRegisteredVersion(ctx);
            int currentVersion = getAppVersion(ctx);

            // need register gcm? true if it is a new install of the app
            if (regId.isEmpty()) {
                LogHelper.d(TAG, "empty registration id.");
                registerInBackground(ctx, username);

            } else if (regUser.isEmpty() != true
                    && regUser.equals(username) != true) {
                LogHelper.d(TAG, "registered user changed.");
                unregisterInBackground(ctx, regId, regUser);
                registerInBackground(ctx, username);
            }

            // need register gcm? true if app is updated
            if (registeredVersion != currentVersion && registeredVersion != Integer.MIN_VALUE) {
                LogHelper.d(TAG, ".");
                unregisterInBackground(ctx, regId, regUser);
                registerInBackground(ctx, username);
            }
        } else {
            LogHelper.d(TAG, " Google Play Services APK found.");
        }
    }

    /**
     * Acts only when both id and user are stored; otherwise there is nothing bound to undo.
     */
    public static void unregisterGcm(Context ctx) {
        String regId = getRegistrationId(ctx);
        String regUser = getRegisteredUser(ctx);
        if (regId.isEmpty() != true
                && regUser.isEmpty() != true) {
            // the gcm registration exists
            unregisterInBackground(ctx, regId, regUser);
        }
    }

    private static void unregisterInBackground(Context ctx, String regId, String username) {
        UnbindUserTask task = new UnbindUserTask();
        task.execute(ctx, regId, username);
    }

    /**
     * params must be {Context, regId, user} in that order.
     */
    static class UnbindUserTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object[] params) {
            Context ctx = (Context) params[0];
            String regId = (String) params[1];
            String regUser = (String) params[2];

            // Local values are cleared only after the server confirms. A failed unbind keeps them,
            // so a later call can retry.
            if (true == unbindUserToBackend(regId, regUser)) {
                // reset the gcm values on local storage
                storeRegistrationId(ctx, "", "");
            }

            return null;
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private static void registerInBackground(Context ctx, String username) {
        GcmRegistrationTask task = new GcmRegistrationTask();
        task.execute(ctx, username);
    }

    /**
     * params must be {Context, username}. Always returns null; the outcome is only logged.
     */
    static class GcmRegistrationTask extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object[] params) {
            String msg = "";

            Context ctx = (Context)params[0];
            String username = (String)params[1];

            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ctx);
                String SENDER_ID = "YOUR_GCM_SENDER_ID";
                String regId = gcm.register(SENDER_ID);
                msg = "Device registered, registration ID = " + regId;
                LogHelper.d(TAG, msg);

                // Stored only after the backend accepts, so a failure leaves the id empty and the
                // next registerGcm retries.
                if (true == sendRegistrationIdToBackend(ctx, regId, username)) {
                    // store the registration id so we know it has successfully sent to server
                    storeRegistrationId(ctx, regId, username);
                    LogHelper.d(TAG, "regId saved, bind to user: " + username);
                }
            } catch (IOException ex) {
                msg = "Error: " + ex.getMessage();
                Log.e(TAG, msg);
            }
            return null;
        }
    }

    /**
     * Saves the registration id for the logged-in user on the GalriTra server.
     */
    private static boolean sendRegistrationIdToBackend(Context context, String regId, String username) {
        Log.e("", " regId :" + regId + ",username:" + username + "userID" + GalriTraCommon.getLoginResult(context).userID);
        boolean resoult = false;
        try {
            resoult = GalriTraCommon.getGalriTraInfo().SaveAppUser(GalriTraCommon.getLoginResult(context).userID, regId);
        } catch (GalriTraException e) {
            e.printStackTrace();
        }
        return resoult;
    }

    private static boolean unbindUserToBackend(String regId, String regUser) {
        boolean success = false;

        // build the unbind api
        UnbindEndpointFromUserAPI api = new UnbindEndpointFromUserAPI();
        api.setEndpointToken(regId);
        api.setUserIdentifier(regUser);

        // do the unbind to galritra push server
        try {
            WebAPIResult result = api.getWebAPIResult();
            // Only HTTP 200 counts as unbound.
            if (result.code != WebAPIResult.CODE_SUCCESS) {
                Log.e(TAG, "unbindUserToBackend failed. code = " + result.code + ", " + result.message);
            } else {
                LogHelper.d(TAG, "unbindUserToBackend success.");
                success = true;
            }
        } catch (WebAPIException e) {
            Log.e(TAG, "unbindUserToBackend failed.", e);
        }

        return success;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private static void storeRegistrationId(Context context, String regId, String regUser) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        LogHelper.d(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putString(PROPERTY_REG_USER, regUser);
        // Synchronous write; both callers run in doInBackground, off the UI thread.
        editor.commit();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private static boolean checkPlayServices(Context ctx) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
        if (resultCode != ConnectionResult.SUCCESS) {
            LogHelper.d(TAG, "This device is not supported.");
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            LogHelper.d(TAG, "Registration id not found.");
            return "";
        }
        return registrationId;
    }

    /**
     * Get the app version that registered
     * @return Integer.MIN_VALUE if no version exists
     */
    private static int getRegisteredVersion(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        return registeredVersion;
    }

    /**
     * Gets the username that used to register GCM endpoint
     *
     * @return the username, empty string if there is no existing user
     */
    private static String getRegisteredUser(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String regUser = prefs.getString(PROPERTY_REG_USER, "");
        if (regUser.isEmpty()) {
            LogHelper.d(TAG, "Registration user not found.");
            return "";
        }
        return regUser;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        // The file name comes from the class name, so renaming this class loses the stored
        // registration.
        return context.getSharedPreferences(GcmHelper.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should not fail; if it does, the exception reaches
            // the caller.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
