/*
 * Shows one media item chosen by its arguments: a JavaScript-enabled web page, a remote image, or
 * a drawable picked by the current day of the week, each with a description text. onCreate reads
 * the arguments, onCreateView picks the layout from the type, and onViewCreated wires up the
 * matching view. Image taps, and web touches that a small state machine judges to be taps rather
 * than drags, go to performClick. performClick logs an analytics event and then hands the url to
 * the listener or to the activity's interaction listener.
 */
package app.lottery

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.norrator.R
import com.norrator.base.AnalyticsTracker
import com.norrator.base.BaseAdFragment
import com.norrator.base.LocalAssetWebViewClient
import com.norrator.base.Logger
import com.squareup.picasso.Picasso
import java.util.Calendar
import kotlin.math.hypot

/**
 * 웹 페이지, 이미지 또는 로또 게임 이미지를 표시하는 fragment.
 */
class MediaItemFragment( private val listener: BaseAdFragment.MessageDialogListener? = null ) : BaseAdFragment() {
    private lateinit var webView: WebView                                                                               // 임의 컨텐츠 로드 표시 setup 연기( lateinit )
    private lateinit var imageView: ImageView
    private lateinit var textView: TextView
    private var type: String = "web"
    private var url: String = "about:blank"
    private var mediaCon : String? = null
    private var description: String = ""
    private var source: String = "about:blank"

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(view: View) {
        webView = view.findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.textZoom = 100
        // TouchGestureListener only observes touches and returns false, so the page still scrolls
        // and handles its own clicks.
        webView.webViewClient = LocalAssetWebViewClient( requireContext() )
        webView.setOnTouchListener( TouchGestureListener() )
        webView.loadUrl(url)
    }

    // 이미지 URL 로딩 UI 의 setup
    private fun setupImageView( view: View ) {
        imageView = view.findViewById( R.id.imageView )
        imageView.setOnClickListener { performClick() }
        Picasso.get().load( source ).into( imageView )                                                          // imageView 를 source 객체로 로드
    }

    // 일의 날짜 표시용 이미지로 설정
    private fun setupLotoGame( view: View ) {
        imageView = view.findViewById( R.id.imageView )
        imageView.setOnClickListener { performClick() }
        imageView.setImageResource( setupLotoGameDrawablesByDayOfWeek() )
    }

    // 요일에 따른 이미지 리소스 반환
    private fun setupLotoGameDrawablesByDayOfWeek() : Int {
        val dateInstance = Calendar.getInstance()
        // Monday and Thursday share one drawable, Tuesday and Friday another, and Wednesday and
        // Saturday a third; Sunday gets the fallback.
        return when ( dateInstance.get( Calendar.DAY_OF_WEEK ) ) {
            Calendar.MONDAY,
            Calendar.THURSDAY   -> R.drawable.mm
            Calendar.TUESDAY,
            Calendar.FRIDAY     -> R.drawable.tm
            Calendar.WEDNESDAY,
            Calendar.SATURDAY   -> R.drawable.wm
            else                -> R.drawable.lm
        }
    }

    override fun onCreate( savedInstanceState: Bundle? ) {
        super.onCreate( savedInstanceState )
        // Without arguments the field defaults stay; getString with a default also returns that
        // default when the key is missing.
        arguments?.let {
            type        = it.getString( "_media_view_type", "web" )
            url         = it.getString( "_media_view_url", "about:blank")
            // This key has no default, so a missing value leaves mediaCon null and a tap then only
            // logs the analytics event.
            mediaCon    = it.getString( "_media_view_con" )
            description = it.getString( "_media_text_desc", "" )
            source      = it.getString( "_media_view_source", "about:blank")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only lotogame and img use the media layout; every other type, including unknown ones,
        // inflates the web layout, though onViewCreated wires it up only for web.
        return inflater.inflate(
            when( type ) {
                "lotogame",
                "img"       -> R.layout.fragment_media_view
                else        -> R.layout.fragment_web_view
            },
            container,
            false   // attachToRoot
        )
    }

    override fun onResume() {
        super.onResume()
         // Picks the drawable again on each resume, so coming back to the fragment on a new day
         // shows that day's image; on first show this repeats the call made in onViewCreated.
         if ( type == "lotogame" )
             requireView().let { setupLotoGame( it ) }  // 현재 요일 기준으로 이미지 갱신
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textView = view.findViewById(R.id.textView)
        textView.text = description
        // Unknown types get only the description, and no view listens for clicks.
        when( type ) {
            "img"       ->  setupImageView( view )
            "lotogame"  ->  setupLotoGame ( view )
            "web"       ->  setupWebView  ( view )
            else        ->  {}
        }
    }

    override val logTag = "MediaItemFragment"

    // -------------- touch detector -------------- //

    private fun performClick() {
        trackClick()
        // The value viewer sends the url to the listener passed in the constructor, which may be
        // null; any other value goes with the parsed url to the activity listener; null does
        // nothing beyond tracking.
        mediaCon?.let {
            if ( it == "viewer" ) {
                listener?.onMessage( it, url )
            } else {
                onActivityInteractionListener.onUriOpened( Uri.parse( url ), it )
            }
        }
    }

    private fun trackClick() {
        val params = hashMapOf(
                      "MEDIA_CON"   to mediaCon,
                      "URL"         to url      )
        AnalyticsTracker.logMapEvent("MEDIA_CLICK", params, context)
    }

    /**
     * Sorts each touch sequence on the web view into a tap or not a tap, using the companion
     * object's constants as its state.
     */
    private inner class TouchGestureListener : View.OnTouchListener {

        private var state = SCROLL_STATE_IDLE
        private var actionDownX = 0f
        private var actionDownY = 0f
        private fun distance( x1: Float, y1: Float, x2: Float, y2: Float ): Double {
            val distanceX = ( x2 - x1 ).toDouble()
            val distanceY = ( y2 - y1 ).toDouble()
            return hypot( distanceX, distanceY )

        }
        private fun handleActionDown( x: Float, y: Float ) {
            actionDownX = x; actionDownY = y
            // A DOWN always starts a new gesture, also after one that was cancelled without an UP.
            state = STATE_PRESSED
            Logger.logInfo( "MediaItemFragment", "webView Down!!!" )
        }

        private fun handleActionMove( event: MotionEvent ) {
            Logger.logInfo( "MediaItemFragment", "handleActionMove : $state" )
            when ( state ) {
                STATE_PRESSED,                                              // just started a potential drag
                SCROLL_STATE_DRAG -> {                                      // dragging
                    // Distance is measured from the DOWN point, not from the previous MOVE; for
                    // example, a down at (0,0) and a move to (12,16) gives 20.0, which switches to
                    // drag.
                    val distance: Double = distance( actionDownX, actionDownY, event.x, event.y )
                    Logger.logInfo("MediaItemFragment", "distance : $distance" )
                    // Once in drag, the state never goes back to pressed, so moving back near the
                    // start still blocks the click.
                    if ( distance >= 20.0 )
                        state = SCROLL_STATE_DRAG
                }
                else -> { state = STATE_INVALID }                           // STATE_INVALID --> just don't track the whole motion event stream
            }
        }
        private fun handleActionUp() {
            Logger.logInfo("MediaItemFragment", "handleActionUp : $state")
            // Only a press that neither dragged nor turned invalid (cancelled, second finger)
            // counts as a click.
            if ( state != SCROLL_STATE_DRAG && state != STATE_INVALID ) {
                Logger.logInfo("MediaItemFragment", "webView Click!!!")
                performClick()
            }
            state = SCROLL_STATE_IDLE
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch( view: View, event: MotionEvent ): Boolean {
            Logger.logInfo( "MediaItemFragment", "event.action(" + event.x + "/" + event.y + "): " + event.action )
            // event.action is compared as a whole value, so pointer and cancel actions fall into
            // the else branch and invalidate the gesture.
            when ( event.action ) {
                MotionEvent.ACTION_DOWN -> { handleActionDown( event.x, event.y ) }
                MotionEvent.ACTION_MOVE -> { handleActionMove( event ) }
                MotionEvent.ACTION_UP   -> { handleActionUp() }
                else                    -> { state = STATE_INVALID }
            }
            return false // 이벤트를 소비하지 않고 WebView 에 전달
        }
    }

    companion object {

        private const val SCROLL_STATE_IDLE = 0 // no scroll
        private const val STATE_PRESSED     = 1 // pressed, not yet dragging
        /**
         * Reached after moving 20 or more from the DOWN point; an UP in this state is not a click.
         */
        private const val SCROLL_STATE_DRAG = 2
        private const val STATE_INVALID     = 3 // don't track
    }
}
