/*
 * Exposes ad functions to JavaScript in a WebView through @JavascriptInterface methods, each
 * acting through the AdController passed in, a weakly held context, or a PermissionHelper built
 * once from that context. Calls from the page arrive as strings, mostly JSON, and are parsed here.
 * Results go back as JSON strings, or null or an empty string where nothing is known. A
 * JSONException from a page call is caught, so malformed input does nothing instead of throwing
 * back into the WebView.
 */
package pelvarix

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.provider.MediaStore
import android.webkit.JavascriptInterface

import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.URL
import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

import org.json.JSONException
import org.json.JSONObject

class VponNativeBridgeImpl(vponAdController: AdController) : JsBridgeNames {
	private val adController = vponAdController
	private var contextRef: WeakReference<Context>
	private var permissionHelper: PermissionHelper
	companion object {
		private const val TAG = "VponNativeBridgeImpl"
	}
	init {
		contextRef = WeakReference(vponAdController.context)
		// The helper holds its own weak reference to the same context, so both lose it together
		// once the context is collected.
		permissionHelper = PermissionHelper(contextRef.get())
	}
	//region expand
	@JavascriptInterface
	override fun expand(url: String?) {
	}
	//endregion
	
	//region open
	@JavascriptInterface
	override  fun open(url: String?) {
		VponLog.verbose(TAG, "open($url) invoked!!")
		
		adController.openUrl(url)
	}
	//endregion
	
	//region close
	@JavascriptInterface
	override fun close() {
		// A close request from the page destroys the ad through the controller.
		adController.destroy()
	}
	//endregion
	
	//region unload
	@JavascriptInterface
	override fun unload() {
	}
	//endregion
	
	//region resize
	@JavascriptInterface
	override fun resize() {}
	//endregion
	
	//region click
	@JavascriptInterface
	override fun click() {
		// A click without a position is recorded with the string "-1" for both coordinates before
		// it is passed on.
		adController.setClickCoordinates("-1", "-1")
		adController.onClick()
	}
	
	@JavascriptInterface
	override fun click(adClick: String?) {
		// A null argument leaves the previous coordinates untouched, but the click is still
		// reported at 190.
		adClick?.let {
			VponLog.verbose(TAG, adClick)
			try {
				// Expects JSON like {"position":{"x":"12","y":"40"}}, and getString also turns a
				// number 12 into "12"; a missing position, x or y key falls to the catch, which
				// records -1,-1.
				JSONObject(adClick).getJSONObject("position").let {
					adController.setClickCoordinates(it.getString("x"), it.getString("y"))
				}
			} catch (e: JSONException) {
				adController.setClickCoordinates("-1", "-1")
			}
		}
		adController.onClick()
	}
	//endregion
	
	//region getMaxSize
	@JavascriptInterface
	override fun getMaxSize(): String? {
	    return null
	}
	//endregion
	
	//region getScreenSize
	@JavascriptInterface
	override fun getScreenSize(): String {
		// When DeviceInfo has no screen size, both puts receive null, which removes the key in
		// org.json, so the page gets {}.
		val screenSize = DeviceInfo.get(contextRef.get()).getScreenSize()
		val result = JSONObject()
		try {
			result.put("width", screenSize?.x)
			result.put("height", screenSize?.y)
		} catch (e: JSONException) {
			//do nothing
		}
		
		VponLog.verbose(TAG, "getScreenSize" + result)
		return result.toString()
	}
	//endregion
	
	//region store picture
	@JavascriptInterface
	override fun storePicture(url: String?) {
		// Only a picture on the network is stored; a local file or content link is refused.
		val scheme = Uri.parse(url ?: "").scheme
		if (scheme != "http" && scheme != "https") return
        // A score of 2 or more means write permission is held, whatever read is.
        val storageScore = permissionHelper.getStorageScore()
        VponLog.verbose(TAG, "score(EXTERNAL_STORAGE) : " + storageScore)
		// The download below is a blocking network read on whichever thread delivered the page's
		// call.
		VponLog.verbose(TAG, "MainThread ? " + (Looper.myLooper() == Looper.getMainLooper()))
        if (storageScore >= 2) {
			val values = ContentValues()
			val imageContext = contextRef.get() as Context
            val resolver = imageContext.contentResolver
			// An empty ContentValues inserts a picture entry with no metadata; a null uri means
			// nothing was inserted, and nothing is downloaded.
			val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
			if (uri != null) {
				var input: InputStream? = null
				var output: OutputStream? = null
				try {
                    input = FirebasePerfUrlConnection.openStream(URL(url))
					output = resolver.openOutputStream(uri)
					// If either stream is null, the copy is skipped and the inserted entry is
					// kept.
					if (input != null && output != null) {
						var bytesRead = 0
						val buffer = ByteArray(512)
						while (true) {
							// Copies in 512-byte chunks until read returns -1 at end of stream, so
							// a 1300-byte picture takes reads of 512, 512 and 276.
							bytesRead = input.read(buffer, 0, 512)
							if (bytesRead < 0) break
							output.write(buffer, 0, bytesRead)
						}
					}
				} catch (e: IOException) {
					// A failed download leaves no empty picture behind.
					resolver.delete(uri, null, null)
					e.message?.let { VponLog.error(TAG, it, e) }
				} finally {
					// Each close has its own try, so a failure closing output still lets input
					// close.
					try {
						output?.close()
					} catch (e: IOException) {}
					try {
						input?.close()
					} catch (e: IOException) {}
				}
			}
		} else{
			VponLog.warn(TAG, "[storePicture] not grant with writeExternalStoragePermission")
		}
	}
	//endregion
	
	//region playVideo
	@JavascriptInterface
	override fun playVideo(url: String?) {
		if (url == null || url.length == 0) return
		
		val intent = Intent(Intent.ACTION_VIEW)
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		intent.setDataAndType(Uri.parse(url), "video/*")
        contextRef.get()!!.startActivity(intent)
	}
	//endregion
	
	//region createCalendarEvent
	@JavascriptInterface
	override fun createCalendarEvent(event: String?) {
		VponLog.verbose(TAG, "createCalendarEvent invoked!!")
		VponLog.verbose(TAG, "parameters : " + event)
		event?.let {
			try {
				// Each field becomes an empty string when absent, and empty fields are left off
				// the intent.
				val jsonObject = JSONObject(event)
				VponLog.debug(TAG, "jsonObject : " + jsonObject)
                val location = jsonObject.run { if ( has ( "location" ))
							getString("location")
						else
							"" }
				// "description" becomes the event title and "summary" the event description
				val title = jsonObject.run { if ( has ( "description" ))
							getString("description")
						else
							"" }
				val description = jsonObject.run { if ( has ( "summary" ))
							getString("summary")
						else
							"" }
				val start = jsonObject.run { if ( has ( "start" ))
							getString("start")
						else
							"" }
				val end = jsonObject.run { if ( has ( "end" ))
							getString("end")
						else
							"" }
				
				// A start or end that does not match the pattern throws ParseException, which
				// abandons the whole event, not just that time.
				val adFormat = IsoDateFormat(Locale.TAIWAN)
				// A missing start or end leaves that time out of the event.
				val begin = if (start.isNotEmpty()) adFormat.parse(start) else null
				val finish = if (end.isNotEmpty()) adFormat.parse(end) else null
				
	       		// An edit intent with the calendar event item type asks a calendar app to open an
	       		// event editor prefilled from the extras below.
	       		val intent = Intent(Intent.ACTION_EDIT)
		       	intent.setType("vnd.android.cursor.item/event")
                if ( title . length > 0 )
                    intent.putExtra(CalendarContract.Events.TITLE, title)
                if ( description . length > 0 )
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, description)
                if ( location . length > 0 )
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
				// Date.time is milliseconds since the epoch, the unit the calendar time extras
				// take.
				if (begin != null ) {
		            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.time)
				}
				if ( finish != null ) {
		            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, finish.time)
				}
				
	       		// With a collected context, the event is dropped without any message.
	       		contextRef.get()?.startActivity(intent);
			} catch (e: JSONException) {
			} catch (e: ParseException) {
			}
		}
	}
	class IsoDateFormat (locale:Locale) : SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ssZ", locale) {
		// drops the colon of a "+08:00" style offset so that the Z pattern accepts it
		override fun parse (source: String, pos: ParsePosition): Date? {
			// Only a colon followed by exactly two digits at the end is removed, so "+08:00"
			// becomes "+0800" while the colons of HH:mm:ss stay.
			return super.parse(":(?=[0-9]{2}$)" . toRegex(). replace(source, ""), pos)
		}
	}
	//endregion

	//region supports
	@JavascriptInterface
	override fun supports(feature: String?): String {
		// An unknown or null feature name falls to else and is unsupported. TEL and SMS depend on
		// a ready SIM, storing pictures on write permission, and location on a location being
		// available right now.
		val supported = when (BridgeAction.fromValue(feature)) {
			BridgeAction.TEL,
			BridgeAction.SMS -> NetworkInfoProvider.getInstance(contextRef.get()).isSimReady()
			BridgeAction.CALENDAR -> true
			BridgeAction.INLINE_VIDEO -> true
			BridgeAction.STORE_PICTURE -> permissionHelper.getStorageScore() >= 2
			BridgeAction.LOCATION -> LocationProvider.getInstance(contextRef.get()).getLocation() != null
			else -> false
		}
		return if (supported) JsBridgeNames.supportedResult() else JsBridgeNames.unsupportedResult();

	}
	//endregion

	//region enableBackButton
	@JavascriptInterface
	override fun enableBackButton(enabled: Boolean) {
		VponLog.verbose(TAG, "enableBackButton :" + enabled)
		adController.setEnabled(enabled)
	}
	//endregion
	
	//region omEventOccur
	@JavascriptInterface
	fun omEventOccur(parameters: String?){
		VponLog.verbose(TAG, "OM event occur string: " + parameters)
		parameters?.let {
			try {
				// Only logs; a payload missing eventType or sessionID throws JSONException and is
				// ignored.
				val jsonObject = JSONObject(parameters)
				VponLog.verbose(TAG, "OM event occur : " + jsonObject.getString("eventType") + ", SessionID : " + jsonObject.getString("sessionID"))
			} catch (e: JSONException) {
			}
		}
	}
	//endregion
	
	//region setInitialProperties
	@JavascriptInterface
	override fun setInitialProperties(properties: String?) {
		VponLog.verbose(TAG, "setInitialProperties : " + properties)
		properties?.let {
		if (properties.isEmpty()) return

			try {

	        // All four keys are required. The object and orientation keys are read before the ad
	        // changes, but the two booleans are read after setForceOrientation, so a missing
	        // boolean leaves that orientation set and setVponAdData is not called.
	        val propertiesJson = JSONObject(properties)
	        val expandProps = propertiesJson.getJSONObject("expandProperties")
	        val orientationProps = propertiesJson.getJSONObject("orientationProperties")
	       	val orientation = orientationProps.getString("forceOrientation")
	       	 
	       	var forceOrientation = AdController.ForceOrientation.NONE
	       	// Any forceOrientation other than the landscape or portrait value leaves NONE.
	       	if (AdController.ForceOrientation.LANDSCAPE.value == orientation ||
	       			AdController.ForceOrientation.PORTRAIT.value == orientation) {
	       		forceOrientation = if (AdController.ForceOrientation.LANDSCAPE.value == orientation) 
	       				AdController.ForceOrientation.LANDSCAPE else AdController.ForceOrientation.PORTRAIT
	            }
	       	val ad = adController.getAd()
	       	ad ?. setForceOrientation (forceOrientation)
	       	ad ?. setEnabled (orientationProps.getBoolean("allowOrientationChange"))
	       	ad ?. setDispatched (expandProps.getBoolean("useCustomClose"))
	        // The ad returned by getAd is changed in place, and the same object is handed back to
	        // the controller.
	        if (ad != null) adController . setVponAdData (ad)
			} catch (e: JSONException) {
			}
		}
	}
	//endregion
	
	//region getCurrentPosition

	@JavascriptInterface
	override fun getCurrentPosition(): String {
		val jsonObject: JSONObject = JSONObject()
		// Converts the visible rect from pixels to density-independent units, rounding half up:
		// with density 2.0, a left of 301 px gives 150.5 and then 151. No visible rect returns an
		// empty string.
		val visibleRect = adController.getVisibleRect2()
		visibleRect?.let {
			try {
				val density = DeviceInfo.get(contextRef.get()).getDisplayMetrics().density
				jsonObject.put("x", (it.left / density).roundToInt())
				jsonObject.put("y", (it.top / density).roundToInt())
				jsonObject.put("width", (it.width() / density).roundToInt())
				jsonObject.put("height", (it.height() / density).roundToInt())
				return jsonObject.toString()
			} catch (e: JSONException) {
				return ""
			}
		}
		return ""
	}
	//endregion

    //region getDefaultPosition
    @JavascriptInterface
    override fun getDefaultPosition(): String? {
        return null
    }
    //endregion
	
	//region getPlacementType
	@JavascriptInterface
	override fun getPlacementType(): String? {
		return adController . getPlacementType ();
	}
	//endregion
	
	//region getLastViewablePercentage
	@JavascriptInterface
	fun getLastViewablePercentage(): Double {
		return adController.getExposurePercent()
	}
	//endregion
	
	//region getBid
	@JavascriptInterface
	override fun getBid(): String? {
		// Null when the controller has no ad.
		return adController . getAd ()?.getAdId();
	}
//endregion
	
	//region getReqId
		@JavascriptInterface
		override fun getReqId(): String? {
			// Returns the ad's getViewabilityUrl value, or null when the controller has no ad.
			return adController . getAd()?.getViewabilityUrl();
		}
	//endregion
		
	//region getCurrentAppOrientation
	@JavascriptInterface
	override fun getCurrentAppOrientation(): String {
		val orientation = DeviceInfo.get(contextRef.get())?.getOrientation()
		
         	    val result = JSONObject()
		    try {
			 // Any orientation other than portrait or landscape, including null, omits the
			 // orientation key, while locked is always false.
			 when (orientation) {
			    Configuration.ORIENTATION_PORTRAIT -> {
				result.put("orientation", "portrait")
			     }
			   Configuration.ORIENTATION_LANDSCAPE -> {
			   	result.put("orientation", "landscape")
			     }
			    else -> {}
			  }
			
			 result . put ("locked",    false)
        	     return result . toString()
		    } catch (e: JSONException) {
			     return ""
	    }
	}
	//endregion
	
	//region getLocation
	@JavascriptInterface
	override fun getLocation(): String {
		val result = JSONObject()
		val location = LocationProvider.getInstance(contextRef.get())?.getLocation()
		location?.let { 
			try {
			result.put("lat", it.getLatitude()!!)
			result.put("lon", it.getLongitude()!!)
			result.put("type", 1)
			result.put("accuracy", it . getAccuracy())
			// lastfix is the age of the fix in seconds. The Long division truncates before the
			// rounding, so a fix 2999 ms old gives 2.
			result.put("lastfix", Math.round(((System.currentTimeMillis() - it . getTime()) / 1000).toFloat()))
			return result.toString()
		
			} catch (e: JSONException) {
				VponLog.verbose(TAG, "message:" + e+".message", e)
			}
		}
		VponLog.verbose(TAG, "getLocation:" + result)
		// With no location, the page receives {}.
		return result.toString()
	}
	//endregion
	
	// region getMraidEnvFromNative
	@JavascriptInterface
	fun getMraidEnvFromNative(): String {
		// A JSONException from any put keeps the keys added before it and still returns the
		// partial object.
		val result = JSONObject()
		try {
			result.put("sdkVersion", "v5.7.4")
			result.put("appId", DeviceInfo.get(contextRef.get()).getPackageName2())
			// ifa and limitAdTracking pass the device's advertising id and its tracking-limit flag
			// to the page, each through a fresh DeviceInfo.get call on the same context.
			result.put("ifa", DeviceInfo.get(contextRef.get()).getAdvertisingId())
			result.put("limitAdTracking", DeviceInfo.get(contextRef.get()).isAdTrackingLimited())
 		} catch (e: JSONException) {
		}
		VponLog.verbose(TAG, "getMraidEnvFromNative:" + result)
		return result.toString()
	}
//endregion
	
}
