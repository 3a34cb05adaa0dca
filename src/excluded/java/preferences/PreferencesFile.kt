/*
 * Builds the file path used by a named Preferences DataStore.
 */
package preferences

import android.content.Context
import androidx.datastore.dataStoreFile

internal fun Context.preferencesFile(name: String) = dataStoreFile( "$name.preferences_pb" )
