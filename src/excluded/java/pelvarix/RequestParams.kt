/*
 * Mutable holder for the targeting and setup values of one ad request, including location,
 * birthday, gender, age range, keywords, test devices, extras and friendly obstruction views. The
 * sets drop duplicate keywords and devices.
 */
package pelvarix

import android.location.Location
import android.view.View
import com.evrerio.ads.VponAdRequest
import com.evrerio.pojo.VponObstructView
import java.util.Date

class RequestParams {

    var location: Location? = null
    var birthday: Date? = null
    val testDevices: MutableSet<String> = HashSet()
    val keywords: MutableSet<String> = HashSet()
    var gender: VponAdRequest.Gender = VponAdRequest.Gender.UNSPECIFIED
    var personalized: Boolean = true
    /**
     * -1 for both ages, and "-1" for userId, mark values that were never set.
     */
    var minAge: Int = -1
    var maxAge: Int = -1
    var userId: String = "-1"
    var contentUrl: String = ""
    val extras: HashMap<String, Any> = HashMap()
    val obstructions: MutableList<VponObstructView> = ArrayList()

    /**
     * Replaces every existing extra with the given map. A null map throws from `!!` after the old
     * extras have already been cleared.
     */
    fun setExtras(map: HashMap<String, Any>?) {
        extras.clear()
        extras.putAll(map!!)
    }

    /**
     * Adds to the existing keywords instead of replacing them. A null set throws.
     */
    fun addKeywords(words: Set<String>?) {
        keywords.addAll(words!!)
    }
    fun addKeyword(keyword: String) {
        keywords.add(keyword)
    }

    fun addTestDevices(devices: Set<String>?) {
        testDevices.addAll(devices!!)
    }
    fun addTestDevice(testDevice: String) {
        testDevices.add(testDevice)
    }
    fun isTestDevice(deviceId: String) = testDevices.contains(deviceId)

    fun putExtra(key: String, value: Any) {
        extras[key] = value
    }

    /**
     * Logs the view, purpose and description, then wraps them in a VponObstructView and appends it
     * to obstructions. The same view can be added more than once.
     */
    fun addFriendlyObstruction(obstructView: View, purpose: VponAdRequest.FriendlyObstructionPurpose, description: String?) {
        VponLog.verbose("VponRequestParams", "addFriendlyObstruction, $obstructView, $purpose, $description")
        obstructions.add(VponObstructView(obstructView, purpose, description))
    }

}
