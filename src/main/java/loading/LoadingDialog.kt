/*
 * Shows a bare spinner dialog. The constructor rejects a null activity, and dismissLoading closes
 * the dialog only while it is showing, so a call while hidden does nothing.
 */
package loading

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar

/**
 * A spinner shown while a screen waits for its data.
 */
class LoadingDialog(activity: Activity?, themeResId: Int) : Dialog(requireNotNull(activity), themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
    }

    fun dismissLoading() {
        if (isShowing) dismiss()
    }
}
