package app

import android.app.Application

/**
 * Base of the application class; the process-wide setup lives in the subclass.
 */
open class BaseApplication : Application()
