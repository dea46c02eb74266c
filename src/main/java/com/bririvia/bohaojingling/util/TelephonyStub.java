/*
 * Reaches hidden platform telephony calls through reflection. getITelephonyObject looks up the
 * telephony binder with a ServiceManager method chosen by the caller and turns it into an
 * ITelephony proxy through ITelephony$Stub.asInterface. getITelephonyMethod finds a named
 * ITelephony method by name and parameter types. Each public helper combines the two and invokes
 * the method on the proxy. Lookup and invocation failures are logged or printed and then
 * swallowed, so callers see no effect, or false from handlePinEntry, instead of an exception.
 */
package com.bririvia.bohaojingling.util;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class TelephonyStub {

    private static final String TAG = "TelephonyStub";

    /**
     * Gets com.android.internal.telephony.ITelephony object
     * @return com.android.internal.telephony.ITelephony object
     */
    private static Object getITelephonyObject(String methodName) {

        Object objITelephony = null;
        IBinder binder = null;
        Class<?> serviceManagerClasss = null;

        try {
            serviceManagerClasss = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClasss.getMethod(methodName, new Class[] {String.class});
            // The static ServiceManager method is invoked with a null receiver and the telephony
            // service name. If any step fails, binder stays null and is still passed to
            // asInterface below.
            binder = (IBinder) getServiceMethod.invoke(null, new Object[] { Context.TELEPHONY_SERVICE });
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Failed to find android.os.ServiceManager." + methodName);
        } catch (Exception e) {
            Log.e(TAG, "Failed for android.os.ServiceManager with" + methodName);
        }

        try {
            Class<?> iTelephonyStubClass = Class.forName("com.android.internal.telephony.ITelephony$Stub");
            Method asInterfaceMethod = iTelephonyStubClass.getMethod("asInterface", new Class[] { IBinder.class });
            // A null result here is treated by every caller as "telephony unavailable".
            objITelephony = asInterfaceMethod.invoke(null, new Object[] { binder });
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Failed to find com.android.internal.telephony.ITelephony$Stub");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Failed to find com.android.internal.telephony.ITelephony.Stub.asInterface");
        } catch (Exception e) {
            Log.e(TAG, "Failed for ITelephony.Stub");
        }
        return objITelephony;
    }

    /**
     * Gets method from com.android.internal.telephony.ITelephony
     *
     * @return com.android.internal.telephony.ITelephony method
     */
    private static Method getITelephonyMethod(String methodName, Class<?>[] paramTypes) {
        Method method = null;

        try {
            Class<?> iTelephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
            // Returns null when the class or the method with these exact parameter types is
            // missing; callers check for null before invoking.
            method = iTelephonyClass.getMethod(methodName, paramTypes);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Failed to find com.android.internal.telephony.ITelephony");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Failed to find com.android.internal.telephony.ITelephony." + methodName);
        }
        return method;
    }


    /**
     * Shows the in-call screen with the dialpad visible.
     * @param bShow show or not
     */
    public static void showCallScreenWithDialpad(boolean bShow) {

        // This helper looks the service up with checkService, while the other two helpers use
        // getService.
        Object iTelephony = getITelephonyObject("checkService");
        if (iTelephony != null) {
            try {
                Method method = getITelephonyMethod("showCallScreenWithDialpad", new Class[]{boolean.class});
                if (method != null) {
                    // The boolean is boxed to match the varargs invoke; any failure is only
                    // printed.
                    method.invoke(iTelephony, bShow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Determines if a string is pin related entry, and if it is then handles it.
     * @param input the string entered by user
     * @return true if input was pin related entry otherwise false
     */
    public static boolean handlePinEntry(Context context, String input) {

        // Only input that starts with **04 or **05 and ends with # reaches telephony. For example,
        // "**04*1234*5678*5678#" is passed on, while "**04" alone returns false at once. The input
        // must not be null, because this check runs outside the try.
        if((input.startsWith("**04") || input.startsWith("**05")) && input.endsWith("#")) {
            try {
                Object iTelephony = getITelephonyObject("getService");
                if (iTelephony != null) {
                    Method method = getITelephonyMethod("handlePinMmi", new Class[]{String.class});
                    if (method != null) {
                        // The method's Boolean result is unboxed. If it is null, the resulting
                        // exception is caught below and false is returned.
                        return (Boolean) method.invoke(iTelephony, input);
                    }
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Failed to handlePinMmi due to illegal access exception");
            } catch (Exception e) {
                Log.e(TAG, "Failed to handlePinMmi due to unchecked exception");
            }
        }
        return false;
    }

    /**
     * Clears missed call notifications
     */
    public static void clearMissedCallNotifications() {
        try {
            Object iTelephony = getITelephonyObject("getService");
            if (iTelephony != null) {
                Method method = getITelephonyMethod("cancelMissedCallsNotification", new Class[]{});
                if (method != null) {
                    method.invoke(iTelephony);
                }
            } else {
                // Only a missing service object is logged as a warning; a missing method does
                // nothing silently.
                Log.w(TAG, "Telephony service is null, can't call " + "cancelMissedCallsNotification");
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Failed to cancelMissedCallsNotification due to illegal access exception");
        } catch (Exception e) {
            Log.e(TAG, "Failed to cancelMissedCallsNotification due to unchecked exception");
        }
    }

}
