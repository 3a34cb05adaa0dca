/*
 * Keeps one shared View behind a weak reference. Each set replaces the previous view, and get
 * returns null once nothing else holds the view.
 */
package com.evrerio.ads

import android.view.View
import java.lang.ref.WeakReference

class ViewManager {
    companion object {
        private var storedViewRef: WeakReference<View>? = null

        fun setStoredView(storedView: View) {
            storedViewRef = WeakReference(storedView)
        }

        fun getStoredView(): View? {
            return storedViewRef?.get()
        }
    }

}
