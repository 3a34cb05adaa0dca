/*
 * Static log helpers that prefix each message with its tag in brackets and write it under the
 * shared TAG.
 */
package pelvarix

import android.util.Log

class VponLog {
    companion object {
        val TAG = "VPON"

        /**
         * verbose and debug discard their input and return 0, while error, info and warn return
         * the result of android.util.Log.
         */
        fun verbose(tag: String, msg: String): Int {
            return 0
        }

        fun error(tag: String, msg: String): Int {
            return Log.e(TAG, "[::" + tag + "::]  " + msg)
        }

        fun info(tag: String, msg: String): Int {
            return Log.i(TAG, "[::" + tag + "::]  " + msg)
        }

        fun debug(tag: String, msg: String): Int {
            return 0
        }

        fun warn(tag: String, msg: String): Int {
            return Log.w(TAG, "[::" + tag + "::]  " + msg)
        }

        fun verbose(tag: String, msg: String, e: Throwable): Int {
            return 0
        }

        fun error(tag: String, msg: String, e: Throwable): Int {
            return Log.e(TAG, "[::" + tag + "::]  " + msg, e)
        }

        fun warn(tag: String, msg: String, e: Throwable): Int {
            return Log.w(TAG, "[::" + tag + "::]  " + msg, e)
        }
    }
}
