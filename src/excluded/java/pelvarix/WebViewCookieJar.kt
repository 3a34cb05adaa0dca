/*
 * Bridges OkHttp cookies and the WebView CookieManager so that both share one cookie store.
 * loadForRequest reads the cookie string stored for the request host, splits it at semicolons and
 * turns each piece into Cookie objects through parseCookies. parseCookies parses a Set-Cookie
 * style header by hand, and reads expires dates with the regexes and digit helpers below.
 * saveFromResponse writes each response cookie back in its string form, under the request host or,
 * for one named cookie, under a parent domain. The only state is the shared second-level label
 * array and the compiled date patterns.
 */
package pelvarix

import android.text.format.Time
import android.webkit.CookieManager
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import java.util.Arrays
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.min

class WebViewCookieJar : CookieJar {

    /**
     * The stored string carries names and values but no attributes, so every cookie gets the
     * request host as its domain and "/" as its path. The result is an empty list when the manager
     * or its value is missing or empty.
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        SdkLog.debug(TAG, " ------->>CookieManager -> Cookie Store URL:" + url)
        val cookies = ArrayList<Cookie>()
        val cookieManager = CookieManager.getInstance()
        if (cookieManager != null) {
            val value = cookieManager.getCookie(url.host())
            // The store gives "a=1; b=2" for several cookies: each pair is a cookie of its own.
            if (value != null && value.length != 0)
                // flatMap joins the per-piece lists; a piece that yields no cookie with a domain
                // adds nothing.
                return value.split(";").flatMap { parseCookies(url.host(), "/", it) }
        }
        return cookies
    }

    /**
     * Each cookie is stored under the exact host of the request URL, even if it was scoped to a
     * parent domain, unless the branch below rewrites it.
     */
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        SdkLog.debug(TAG, " ------->>Cookie Store -> CookieManager  URL:" + url)
        for (cookie in cookies) {
            var domain: String = url.host()
            var stored = cookie
            // For this one name, the cookie is rebuilt with only its name, value, path "/" and a
            // parent domain, when its domain contains one of the two listed suffixes. Other
            // attributes of the response cookie are not carried over. When neither suffix matches,
            // the original cookie is stored unchanged.
            if (cookie.name() == "Pelvarix-Guid") {
                // The builder takes the domain without its leading dot, which it refuses; the
                // cookie still covers the subdomains.
                val builder = Cookie.Builder()
                builder.name("Pelvarix-Guid").value(cookie.value()).path("/")
                if (cookie.domain().contains(".adserver.example")) {
                    domain = ".adserver.example"
                    stored = builder.domain(domain.removePrefix(".")).build()
                } else if (cookie.domain().contains(".adtracker.example")) {
                    domain = ".adtracker.example"
                    stored = builder.domain(domain.removePrefix(".")).build()
                }
            }
            if (domain.isNotEmpty())
                // Cookie.toString gives a Set-Cookie style string, which is what setCookie takes
                // for the given domain.
                CookieManager.getInstance().setCookie(domain, stored.toString())
        }
    }

    /**
     * Parses one header that may hold several cookies separated by commas. Each cookie is a
     * name-value pair followed by attributes up to the next comma or the end. Every cookie starts
     * with the request host and the given path as defaults, which attributes can override. Only
     * cookies whose final domain is non-empty are returned. pos marks the start of the next
     * cookie, and parsing stops once it is negative or past the end.
     */
    private fun parseCookies(requestHost: String, uriPath: String, header: String): ArrayList<Cookie> {
        val cookies = ArrayList<Cookie>()
        val headerLen = header.length
        var pos: Int = 0
        while (pos >= 0 && pos < headerLen) {
            // Spaces before a cookie are skipped one at a time.
            if (header[pos] == ' ') {
                pos++
                continue
            }
            var nextSemicNdx = header.indexOf(';', pos)
            var nextEquNdx   = header.indexOf('=', pos)
            var hasEqual = true
            var lastNdx: Int
            val cookieBuilder = Cookie.Builder()
            cookieBuilder.domain(requestHost).path(uriPath)
            // The cookie has no value when a ';' comes before any '=', or when there is no '=' at
            // all. For example, in "flag; a=1" the ';' at 4 comes before the '=' at 7.
            if (nextSemicNdx != -1 && nextSemicNdx < nextEquNdx || nextEquNdx == -1) {
                hasEqual = false
            }
            if (hasEqual) {
                val value: String
                val name = header.substring(pos, nextEquNdx)
                cookieBuilder.name(name)
                // value part
                // name-value is in quotes
                if (nextEquNdx < headerLen - 1 && header[nextEquNdx + 1] == '\"') {
                    // For a quoted value, pos moves to the closing quote, so a ';' inside the
                    // quotes does not end the value; the quotes stay part of the value. With no
                    // closing quote, parsing stops and only the cookies already added are
                    // returned.
                    pos = header.indexOf('\"', nextEquNdx + 2)
                    if (pos == -1) {
                        break
                    }
                }
                // look for ';'
                lastNdx = header.indexOf(';', pos)
                if (lastNdx == -1) {
                    lastNdx = headerLen
                }
                // the value is cut to 4096 characters
                if (lastNdx - nextEquNdx > 4096) {
                    // Example: '=' at 10 and ';' at 5000 give a span of 4990, so the value becomes
                    // the 4096 characters after '='.
                    value = header.substring(nextEquNdx + 1, nextEquNdx + 1 + 4096)
                } else {
                    // An empty value comes from a ';' right after '=', as in "a=;".
                    value = if (nextEquNdx + 1 == lastNdx || lastNdx < nextEquNdx) {
                        ""
                    } else {
                        header.substring(nextEquNdx + 1, lastNdx)
                    }
                }
                cookieBuilder.value(value)
            } else {
                // a name without '=' gets an empty value
                if (nextSemicNdx == -1) {
                    nextSemicNdx = headerLen
                }
                cookieBuilder.name(header.substring(pos, nextSemicNdx))
                cookieBuilder.value("")
                // lastNdx now sits at the ';' after the bare name, or at the end, which is where
                // the attribute scan begins.
                lastNdx = nextSemicNdx
            }

            // more name-value pairs, up to the next ',' or the end
            while (true) {
                // The attribute scan moves lastNdx forward. Reaching the end hands lastNdx to pos,
                // which ends the outer loop.
                if (lastNdx < 0 || lastNdx >= headerLen) {
                    pos = lastNdx
                    break
                }
                if (header[lastNdx] == ' ' || header[lastNdx] == ';') {
                    lastNdx++
                    continue
                }
                // A comma ends this cookie, and the next cookie starts right after it.
                if (header[lastNdx] == ',') {
                    lastNdx++
                    pos = lastNdx
                    break
                }

                // The first six characters are compared without case, so "Secure" and "secure="
                // both set the flag. The scan then steps past the word, or past the '=' when one
                // follows.
                if (headerLen - lastNdx >= 6 && header.substring(lastNdx, lastNdx + 6).equals("secure", ignoreCase = true)) {
                    cookieBuilder.secure()
                    if (lastNdx + 6 != headerLen && header[lastNdx + 6] == '=') {
                        lastNdx += 7
                        continue
                    }
                    if (lastNdx + 6 != headerLen) {
                        lastNdx += 6
                        continue
                    }
                    pos = headerLen
                    break
                }

                // "httponly" is stepped over the same way, but it sets nothing on the builder.
                if (headerLen - lastNdx >= 8 && header.substring(lastNdx, lastNdx + 8).equals("httponly", ignoreCase = true)) {

                    if (lastNdx + 8 != headerLen && header[lastNdx + 8] == '=') {
                        lastNdx += 9
                        continue
                    }
                    if (lastNdx + 8 != headerLen) {
                        lastNdx += 8
                        continue
                    }
                    pos = headerLen
                    break
                }

                // we have ? = ?
                nextEquNdx = header.indexOf('=', lastNdx)
                // With no further '=' in the header, no more attributes can follow, so lastNdx
                // jumps to the end and the next pass ends the scan.
                if (nextEquNdx <= 0) {
                    lastNdx = headerLen
                    continue
                }

                // The name is lowercased, so "Max-Age" matches "max-age" below.
                val pName = header.substring(lastNdx, nextEquNdx).lowercase(Locale.getDefault())

                var commaNdx = -1
                // look for next ; or , (for Expires)
                if (pName == "expires") {
                    commaNdx = header.indexOf(',', nextEquNdx)
                    // An expires value begins with a weekday and a comma, as in "Wed, ...". A
                    // comma within 10 characters after '=' is stepped over so that it does not end
                    // the value. pValue still starts right after '=', weekday included, which
                    // works because the date regexes use find.
                    if (commaNdx != -1 && commaNdx - nextEquNdx <= 10) {
                        commaNdx++
                        lastNdx = commaNdx
                    }
                }

                // The value ends at the nearer of ';' and ',' after lastNdx, or at the end of the
                // header when neither is found.
                nextSemicNdx = header.indexOf(';', lastNdx)
                commaNdx = header.indexOf(',', lastNdx)

                if (nextSemicNdx == -1 && commaNdx == -1) {
                    nextSemicNdx = headerLen
                } else if (nextSemicNdx != -1) {
                    if (commaNdx != -1) {
                        nextSemicNdx = min(nextSemicNdx, commaNdx)
                    }
                } else
                    nextSemicNdx = commaNdx

                // attribute values may be quoted
                var pValue: String = header.substring(nextEquNdx + 1, nextSemicNdx)

                var i: Int
                // Quotes are removed only from values longer than two characters that also have a
                // closing quote: "abc" inside quotes becomes abc.
                if (pValue.length > 2 && pValue[0] == '\"') {
                    i = pValue.indexOf('\"', 1)
                    if (i > 0) {
                        pValue = pValue.substring(1, i)
                    }
                }

                when (pName) {
                    "expires" -> {
                        try {
                            // An unreadable date is logged, and the builder keeps any expiry it
                            // already had.
                            cookieBuilder.expiresAt(parseExpires(pValue))
                        } catch (iae: IllegalArgumentException) {
                            SdkLog.error(TAG, "illegal format for expires: " + pValue)
                        }
                    }
                    "max-age" -> {
                        try {
                            // max-age counts seconds from now: "3600" gives the current time plus
                            // 3,600,000 ms. Non-numeric values are logged and ignored.
                            cookieBuilder.expiresAt(System.currentTimeMillis() + 1000 * java.lang.Long.parseLong(pValue))
                        } catch (e: NumberFormatException) {
                            SdkLog.error(TAG, "illegal format for max-age: " + pValue)
                        }
                    }
                    "domain" -> {
                        i = pValue.lastIndexOf('.')
                        // The only dot is at index 0, as in ".com", so the domain is refused.
                        if (i == 0) {
                            cookieBuilder.domain("")
                        } else {
                            try {
                                // parseInt succeeds only when the last label is all digits, as in
                                // a dotted IPv4 form. A name with no dot uses the whole value, as
                                // i is -1.
                                Integer.parseInt(pValue.substring(i + 1))
                                // a numeric last label means an IP address,
                                // which is kept only when it equals the request host
                                if (pValue != requestHost) {
                                    cookieBuilder.domain("")
                                }
                            } catch (e: NumberFormatException) {

                                val lowerCaseValue = pValue.lowercase(Locale.getDefault())

                                // add a leading dot if missing; i then still points
                                // at the last dot of the dotted value
                                val hasInitialDot = lowerCaseValue[0] == '.'
                                if (!hasInitialDot) {
                                    // For example, the last dot of "x.com" is at 1, and in
                                    // ".x.com" it is at 2.
                                    i++
                                }
                                var dotPValue = if (hasInitialDot) lowerCaseValue else ".$lowerCaseValue"

                                // The request host must end with the domain taken without its
                                // leading dot.
                                if (!requestHost.endsWith(dotPValue.substring(1))) {
                                    // no domain match case: e.g. mail.x.com can't set domain for x.org
                                    cookieBuilder.domain("")
                                } else {
                                    // A host longer than the domain needs a dot just before the
                                    // matching part. Host "badx.com" against ".x.com" checks index
                                    // 8 - 6 = 2, finds 'd' and is refused, while "a.x.com" finds
                                    // '.' at 1.
                                    if (requestHost.length > dotPValue.length - 1
                                            && requestHost[requestHost.length - dotPValue.length] != '.') {
                                        cookieBuilder.domain("")
                                    } else if (dotPValue.length == 3 + i) {
                                        // only 2 chars after the last dot: a domain like .co.uk
                                        // made of a known second-level label is refused
                                        if (dotPValue.length in 6..8) {
                                            // The range 6..8 covers labels of two to four
                                            // characters before a two-letter ending. For ".co.uk",
                                            // the length is 6 and the last dot is at 3, so dm is
                                            // "co", which is listed and refused; ".foo.uk" gives
                                            // "foo" and is kept.
                                            val dm = dotPValue.substring(1, i)
                                            if (Arrays.binarySearch(SECOND_LEVEL_DOMAINS, dm) >= 0) {
                                                cookieBuilder.domain("")
                                            } else {
                                                cookieBuilder.domain(dotPValue)
                                            }
                                        } else {
                                            cookieBuilder.domain(dotPValue)
                                        }
                                    } else {
                                        cookieBuilder.domain(dotPValue)
                                    }
                                }
                            }
                        }
                    }
                    "path" -> {
                        // An empty path value leaves the default path in place.
                        if (pValue.length > 0) {
                            cookieBuilder.path(pValue)
                        }
                    }
                }
                // go on after this attribute's value
                lastNdx = nextSemicNdx
            }
            val cookie = cookieBuilder.build()
            // Cookies whose domain ended up empty are dropped here.
            if (cookie.domain().length > 0) {
                cookies.add(cookie)
            }
        }
        return cookies
    }

    /**
     * Carries the hour, minute and second from parseTime, so that parseExpires can pass them to
     * Time.set.
     */
    class TimeOfDay(hour: Int, minute: Int, second: Int) {
        val hour: Int
        val minute: Int
        val second: Int

        init {
            this.hour = hour
            this.minute = minute
            this.second = second
        }
    }

    // binarySearch on SECOND_LEVEL_DOMAINS needs a sorted array
    init {
        // The array lives in the companion object, so every new jar sorts the same shared array in
        // place again.
        SECOND_LEVEL_DOMAINS.sort()
    }

    /**
     * Matches a day, a month name and a year separated by '-' or a space, then H:MM:SS or
     * HH:MM:SS. The four groups go to parseDay, parseMonth, parseYear and parseTime.
     */
    private val dayFirstPattern = "([0-9]{1,2})[- ]([A-Za-z]{3,9})[- ]([0-9]{2,4})[ ]([0-9]{1,2}:[0-9][0-9]:[0-9][0-9])"

    /**
     * Matches a space, a month name, one or more spaces, the day, the time and then the year.
     */
    private val monthFirstPattern = "[ ]([A-Za-z]{3,9})[ ]+([0-9]{1,2})[ ]([0-9]{1,2}:[0-9][0-9]:[0-9][0-9])[ ]([0-9]{2,4})"

    /**
     * The patterns are compiled once for each jar and reused by every parseExpires call.
     */
    private val dayFirstRegex: Pattern = Pattern.compile(dayFirstPattern)

    private val monthFirstRegex: Pattern = Pattern.compile(monthFirstPattern)

    private fun parseDay(s: String): Int {
        // Reads one or two digits from the regex: "7" gives 7 and "09" gives 9.
        return if (s.length == 2) { (s[0].code - '0'.code) * 10 + (s[1].code - '0'.code) } else { s[0].code - '0'.code }
    }

    // the sum of the first three lowercase letters minus 3 * 'a' tells the month apart
    private fun parseMonth(s: String): Int {
        // For "jan", 106 + 97 + 110 - 291 = 22, the first case. Longer month names use only their
        // first three letters. Sums outside the table throw IllegalArgumentException, which
        // parseCookies catches.
        return when ((Character.toLowerCase(s[0]).code + Character.toLowerCase(s[1]).code + Character.toLowerCase(s[2]).code - 'a'.code * 3).toChar().code) {
            22 -> 0  // jan
            10 -> 1  // feb
            29 -> 2  // mar
            32 -> 3  // apr
            36 -> 4  // may
            42 -> 5  // jun
            40 -> 6  // jul
            26 -> 7  // aug
            37 -> 8  // sep
            35 -> 9  // oct
            48 -> 10 // nov
            9 -> 11  // dec
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Reads the fields by position. In "7:05:09", s[1] is ':', so the minutes start at 2; in
     * "17:05:09" they start at 3.
     */
    private fun parseTime(s: String): TimeOfDay {
        var i: Int
        var hour = s[0].code - '0'.code
        if (s[1] == ':') {
            i = 2
        } else {
            hour = hour * 10 + (s[1].code - '0'.code)
            i = 3
        }
        val min = (s[i++].code - '0'.code) * 10 + (s[i++].code - '0'.code)
        i++ // skip ':'
        val sec = (s[i++].code - '0'.code) * 10 + (s[i].code - '0'.code)
        return TimeOfDay(hour, min, sec)
    }

    /**
     * Two digits below 70 fall in the 2000s and the rest in the 1900s: "05" gives 2005 and "99"
     * gives 1999. Three digits count from 1900, so "123" gives 2023, and four digits are taken as
     * they are. Any other length gives 1970.
     */
    private fun parseYear(s: String): Int {
        val year: Int
        when (s.length) {
            2 -> {
                year = (s[0].code - '0'.code) * 10 + (s[1].code - '0'.code)
                return if (year < 70) { 2000 + year } else { 1900 + year }

            }
            3 -> {
                year = (s[0].code - '0'.code) * 100 + (s[1].code - '0'.code) * 10 + (s[2].code - '0'.code)
                return 1900 + year
            }
            4 -> {
                year = (s[0].code - '0'.code) * 1000 + (s[1].code - '0'.code) * 100 + (s[2].code - '0'.code) * 10 + (s[3].code - '0'.code)
                return year
            }
        }
        return 1970
    }

    @Throws(IllegalArgumentException::class)
    private fun parseExpires(s: String): Long {
        // The day-first form is tried first. The month-first form is tried only when the day-first
        // form matches nowhere in the string, and if both fail an IllegalArgumentException goes
        // back to parseCookies.
        val matcher = dayFirstRegex.matcher(s)
        var day: Int
        var month: Int
        var year: Int
        val timeOfDay: TimeOfDay
        if (matcher.find()) {
            day = parseDay(matcher.group(1))
            month = parseMonth(matcher.group(2))
            year = parseYear(matcher.group(3))
            timeOfDay = parseTime(matcher.group(4))
        } else {
            val matcher2 = monthFirstRegex.matcher(s)
            if (matcher2.find()) {
                month = parseMonth(matcher2.group(1))
                day = parseDay(matcher2.group(2))
                timeOfDay = parseTime(matcher2.group(3))
                year = parseYear(matcher2.group(4))
            } else {
                throw IllegalArgumentException()
            }
        }
        // dates from 2038 on are moved to 1 January 2038, keeping the time of day
        if (year >= 2038) {
            // Month 0 is January, because Time counts months from 0.
            month = 0
            year = 2038
            day = 1
        }
        // Time.set takes the second, minute, hour, day of month, 0-based month and year. In the
        // UTC zone, toMillis then gives epoch milliseconds, the form that expiresAt takes.
        return Time(Time.TIMEZONE_UTC).run { set(timeOfDay.second, timeOfDay.minute, timeOfDay.hour, day, month, year)
                                           toMillis(false) }

    }

    private companion object {
        private const val TAG = "VponCookieJar"

        // second-level labels that may not be set as a cookie domain under a two-letter top-level domain
        private val SECOND_LEVEL_DOMAINS = arrayOf( "ac",
                "co",
                "com",
                "ed",
                "edu",
                "go",
                "gouv",
                "gov",
                "info",
                "lg",
                "ne",
                "net",
                "or",
                "org")
   }
}
