/*
 * Parses a URL's query string and keeps its uid, ad, vid_tid and e parameters; any parameter not
 * present stays null.
 */
package pelvarix

import android.net.Uri

class AdClickParams(url: String?) {
    var uid: String?
    var ad: String?
    var vidTid: String?
    var extra: String?

    init {
        val uri = Uri.parse(url ?: "")
        uid = uri.getQueryParameter("uid")
        ad = uri.getQueryParameter("ad")
        vidTid = uri.getQueryParameter("vid_tid")
        extra = uri.getQueryParameter("e")
    }
}
