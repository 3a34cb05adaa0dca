package com.norrator.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.norrator.base.Logger

/**
 * Derives the game URL, share key, game key and date from one viewer URL. updateFromUrl sets
 * LiveData.value, so it must run on the main thread.
 */
class ViewerViewModel : ViewModel() {
  private val gameLiveData = MutableLiveData<String>()

  private val shareLiveData = MutableLiveData<String>()

  /**
   * The default key applies until updateFromUrl runs, and also when no "...gen" pattern matches.
   */
  private var gameKey: String = "http://xl649"

  private var date: String? = null

  private var term: String? = null

  val gameName: String
    get() = ViewerFragment.getBaseUrls()[gameKey] ?: term ?: ""

  fun getGameLiveData(): LiveData<String> = gameLiveData

  fun getShareLiveData(): LiveData<String> = shareLiveData

  fun getDate(): String? = date

  fun setTerm(value: String?) {
    term = value
  }

  private fun resolveGameKey(url: String?): String {
    var key: String = "http://xl649"
    if (url != null) {
      // The first matching branch wins. A URL holding both a "...gen" pattern and "show" gets the
      // game key and leaves date unchanged here.
      when {
        url.contains("l649gen") -> {
          key = "l649gen"
        }
        url.contains("l638gen") -> {
          key = "l638gen"
        }
        url.contains("d539gen") -> {
          key = "d539gen"
        }
        url.contains("l4dgen") -> {
          key = "l4dgen"
        }
        url.contains("l3dgen") -> {
          key = "l3dgen"
        }
        url.contains("show") -> {
          // In updateFromUrl, date is assigned again right after this, from extractDateParam.
          date = url.substringAfter("dt=", "")
        }
        else -> { }
      }
    }
    return key
  }

  /**
   * Resolves the game URL based on the given URL.
   *
   * @param url The URL to resolve the game URL from.
   * @return The game URL as a string. Returns "http://xl649" if the URL is null, and the
   *         URL itself if it does not match any known game keys.
   */
  private fun resolveGameUrl(url: String?): String {
    // Map the URL content to its game URL
    if (url == null || url.contains("l649") || url.contains("l649gen")) {
      // The tests run top to bottom, so a URL matching several patterns gets the first URL listed.
      return "http://xl649"
    } else if (url.contains("sl638") || url.contains("l638gen")) {
      return "http://xsl638"
    } else if (url.contains("d539") || url.contains("d539gen")) {
      return "http://xd539"
    } else if (url.contains("l4d") || url.contains("l4dgen")) {
      return "http://xl4d/"
    } else if (url.contains("l3d") || url.contains("l3dgen")) {
      return "http://xl3d/"
    }
    // An unmatched URL is passed through unchanged and becomes the game URL.
    return url
  }

  /**
   * Resolves the share key based on the provided URL.
   *
   * @param url The URL to extract the share key from.
   * @return The extracted share key or an empty string if the key could not be extracted.
   */
  private fun resolveShareKey(url: String?): String {
    // This stays empty when url is null or matches none of the patterns below.
    var key = ""
    if (url != null) {
      when {
        // "l638gen" without "sl638" matches none of these branches and yields an empty key.
        url.contains("l649") -> key = "l649"
        url.contains("sl638") -> key = "sl638"
        url.contains("d539") -> key = "d539"
        url.contains("l4d") -> key = "l4d"
        url.contains("l3d") -> key = "l3d"
        else -> { }
      }
    }
    return key
  }

  /**
   * Extracts the date parameter from a given URL.
   *
   * @param url The URL from which to extract the date parameter.
   * @return The part of the URL following "dt=" (empty if there is none) if the URL
   *         contains "show", otherwise null.
   */
  private fun extractDateParam(url: String?): String? {
    return if (url != null && url.contains("show")) {
      // Example: "…show?dt=abc" gives "abc", and a URL without "dt=" gives "". Everything after
      // the first "dt=" is kept.
      url.substringAfter("dt=", "")
    } else {
      null
    }
  }

  /**
   * Updates the game URL and share key based on the provided URL string.
   * Logs the game key and the game URL holder after the update.
   *
   * @param url The new game URL to be set. If null, the default URL will be used.
   */
  fun updateFromUrl(url: String?) {
    // Set the share key based on the provided URL
    shareLiveData.value = resolveShareKey(url)
    // Set the game key based on the provided URL
    gameKey = resolveGameKey(url)
    // Extract and store the date parameter from the provided URL
    date = extractDateParam(url)
    // Set the game URL; an unrecognized URL is kept as it is
    gameLiveData.value = resolveGameUrl(url)

    // Log the current game key and game URL holder for debugging purposes
    Logger.logInfo("ViewerViewModel", "keyGame: $gameKey")
    Logger.logInfo("ViewerViewModel", "keyShare: ${getGameLiveData()}")
  }
}
