// Stand-in for Firebase (not served to this build): works on this device alone, with no Firebase server.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", message);
    }

    public void recordException(Throwable throwable) {
        // Logcat only here; Crashlytics uploads recorded non-fatals.
        Log.w("FirebaseCrashlytics", "non-fatal", throwable);
    }
}
