/*
 * Builds one of several alert dialogs, picked by the int under "title" in the fragment arguments,
 * and reports button presses to the hosting context. onAttach requires that context to implement
 * DialogCallback. onCreate reads the optional "_dialog_param_terms" list before onCreateDialog
 * builds the dialog. Each button lambda passes the dialog id to a handler that calls
 * onDialogResult or onDialogDismissed. Dialogs 5, 6 and 998 set the shared answered flag when a
 * button is pressed, so onPause reports a dismissal only for those left without a choice, while
 * dialogs 9961 and 9999 send clicks to the itemListener given to newInstance.
 */
package app.lottery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.norrator.base.AnalyticsTracker;
import com.norrator.base.Logger;

import java.lang.ref.WeakReference;

/**
 * Shows one of several fixed dialogs, chosen by the int stored under "title" in getArguments(), and reports
 * the user's choice to the attaching context through DialogCallback.
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * Receives clicks for dialogs 9961 and 9999. Only the two-argument newInstance sets it, and it
     * is not stored in the arguments bundle, so a fragment the framework recreates has it null.
     */
    private DialogInterface.OnClickListener itemListener = null;

    /**
     * Set in onAttach, which throws unless the context implements DialogCallback, so the button
     * handlers call it without a null check.
     */
    private DialogCallback callback = null;

    /**
     * Item labels for dialog 9999, filled in onCreate, which runs before onCreateDialog reads
     * them.
     */
    private String[] terms = null;

    // Set once a button of dialog 5, 6 or 998 has reported the choice.
    private boolean answered = false;

    /**
     * Implemented by the hosting context. what is always the dialog id read from "title"; the Uri
     * is Uri.EMPTY for plain confirmations, or the parsed "_dialog_param_uri" for dialog 9995.
     */
    public interface DialogCallback {
        void onDialogDismissed( int what );
        void onDialogResult( int what, Uri uri );
    }

    /**
     * The handlers that set answered serve dialogs 5, 6 and 998; setting it before reporting keeps
     * onPause from also reporting the same dialog as dismissed.
     */
    private void onCancelClick( int what, DialogInterface dialogInterface, int id ) {
        answered = true;
        callback.onDialogDismissed( what );
    }

    private void onAboutOkClick( int what, DialogInterface dialogInterface, int i ) {
        answered = true;
        callback.onDialogDismissed( what );
    }

    private void onAcceptClick( int what, DialogInterface dialogInterface, int id ) {
        answered = true;
        callback.onDialogResult( what, Uri.EMPTY );
    }

    private void onDeclineClick( int what, DialogInterface dialogInterface, int id ) {
        answered = true;
        callback.onDialogDismissed( what );
    }

    /**
     * Empty public constructor, used by the fragment framework when it recreates the fragment; the
     * arguments bundle survives that, but fields set by newInstance do not.
     */
    public CustomDialogFragment() {
    }

    public static CustomDialogFragment newInstance(Bundle bundle) {
        CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.setArguments( bundle );
        return dialogFragment;
    }

    public static CustomDialogFragment newInstance(Bundle bundle, DialogInterface.OnClickListener itemListener ) {
        CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.itemListener = itemListener;
        dialogFragment.setArguments( bundle );
        return dialogFragment;
    }

    /**
     * Dialog 9995 gets the install hint; any other id, which here means dialog 5, gets the
     * authorization request text.
     */
    private int getMessageResId( int id ) {
        return ( id == 9995 )
                ? R.string.play_store_install_hint
                : R.string.auth_request_info;
    }

    /**
     * Handlers for dialogs 9992, 999 and 9995 leave answered alone, since onPause never reports
     * those ids.
     */
    private void onMessageOkClick( int what, DialogInterface dialogInterface, int i ) {
        callback.onDialogDismissed( what );
    }

    private void onTosAcceptClick( int what, DialogInterface dialogInterface, int i ) {
        callback.onDialogResult( what, Uri.EMPTY );
    }

    private void onTosDeclineClick(int what, DialogInterface dialogInterface, int i) {
        callback.onDialogDismissed( what );
    }

    /**
     * Reports the parsed uri to the callback, then logs a screen_view event whose screen_name is
     * the fixed prefix followed by the raw uri string.
     */
    private void onUriOpenClick(int what, String uri, DialogInterface dialogInterface, int i) {
        callback.onDialogResult(what, Uri.parse( uri ) );
        // The result is delivered before this check, so a null getContext() only skips the analytics event.
        if (getContext() != null) {
            Bundle params = new Bundle();
            params.putString("screen_name", "Android_Getloto_googleplay/" + uri );
            AnalyticsTracker.Companion.logBundleEvent( "screen_view", params, getContext() );
        }
    }

    private void onUriCancelClick(int what, DialogInterface dialogInterface, int i) {
        callback.onDialogDismissed( what );
    }

    private void onConfirmClick(int what, DialogInterface dialogInterface, int i) {
        answered = true;
        callback.onDialogResult( what, Uri.EMPTY );
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate( bundle );
        if (getArguments() != null) {
            terms = getArguments().getStringArray( "_dialog_param_terms" );
        }
    }

    @Override
    public void onPause() {
        int id;
        // getInt gives 0 when "title" is absent, which matches none of the reported ids.
        id = getArguments().getInt( "title" );
        // These dialogs count as dismissed when left without a choice
        if ( callback != null && !answered ) {
            if ((id == 5) || (id == 6) || (id == 998)) {
                // answered stays false after this report, so pausing again without a choice
                // reports the dismissal again.
                callback.onDialogDismissed(id);
            }
        }
        super.onPause();
        Logger.logInfo( "CustomDialogFragment", "onPause!!!!!" );
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        int id;
        final String url;
        final AlertDialog.Builder builder;
        AlertDialog alertDialog;
        WebView webView;
        BaseBundle extras;
        String message;
        WeakReference<Context> weakContext = new WeakReference<>( getContext() );
        // Wrapping the fragment's context applies R.style.AlertDialogCustom to every dialog built
        // from this builder.
        Context context = new ContextThemeWrapper(weakContext.get(), R.style.AlertDialogCustom );

        id = getArguments().getInt("title");
        Logger.logInfo( "CustomDialogFragment", "id :" + id );
        builder = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name);

        // alertDialog is created before the switch, so later builder calls only affect the cases
        // that return their own builder.create() (9961 and 9999); every other case customizes
        // alertDialog directly.
        alertDialog = builder.create();
        // A WebView is made for every id, but only dialogs 999 and 6 attach it, each loading a
        // bundled asset page.
        webView = new WebView( getContext() );
        switch (id) {
            case 9992:
                extras = getArguments();
                message = getArguments().getString( "_message" );
                Logger.logDebug( "CustomDialogFragment", "message : " + message );
                // The app_name title is replaced only when "_title" holds a non-empty string.
                if ( extras.get( "_title" ) != null && !TextUtils.isEmpty( extras.getString( "_title" ) ) ) {
                    alertDialog.setTitle( extras.getString( "_title" ) );
                }
                alertDialog.setMessage( message );
                alertDialog.setButton( DialogInterface.BUTTON_NEUTRAL,
                        getString(android.R.string.ok),
                        (dialogInterface, i) -> onMessageOkClick(id, dialogInterface, i));
                break;
            case 9995:
                // url is captured by the OK lambda and parsed only when OK is pressed.
                url = getArguments().getString( "_dialog_param_uri" );
                Logger.logInfo( "CustomDialogFragment", "uriStr : " + url );
                alertDialog.setMessage( getString( getMessageResId( id ) ) );
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(android.R.string.ok),
                        (dialogInterface, which) -> onUriOpenClick(id, url, dialogInterface, which) );
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(android.R.string.cancel),
                        (dialogInterface, which) -> onUriCancelClick(id, dialogInterface, which) );
                break;
            case 5:
                alertDialog.setMessage(getString(getMessageResId(id)));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(android.R.string.ok),
                        (dialogInterface, i) -> onAcceptClick(id, dialogInterface, i));
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(android.R.string.cancel),
                        (dialogInterface, i) -> onCancelClick(id, dialogInterface, i));
                break;
            case 999:
                webView.loadUrl("file:///android_asset/tos.html");
                alertDialog.setTitle(R.string.tos_title);
                alertDialog.setView(webView);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.tos_accept),
                        (dialogInterface, i) -> onTosAcceptClick(id, dialogInterface, i));
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.tos_decline),
                        (dialogInterface, i) -> onTosDeclineClick(id, dialogInterface, i));
                break;
            case 998:
                alertDialog.setTitle(R.string.request_bt_support_title);
                alertDialog.setMessage(getString(R.string.request_bt_support));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(android.R.string.ok),
                        (dialogInterface, i) -> onConfirmClick(id, dialogInterface, i));
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(android.R.string.cancel),
                        (dialogInterface, i) -> onDeclineClick(id, dialogInterface, i));
                break;
            case 6:
                webView.loadUrl("file:///android_asset/about_tw.htm");
                alertDialog.setView(webView);
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                        getString(android.R.string.ok),
                        (dialogInterface, i) -> onAboutOkClick(id, dialogInterface, i));
                break;
            case 9961:
                // This button's press goes only to itemListener; the callback is not told, and
                // with the one-argument newInstance the listener is null.
                builder.setMessage( "請在下一個提示訊息，「允許」推播通知，才能收到樂透相關訊息。" );
                builder.setNeutralButton(android.R.string.ok, itemListener );
                return builder.create();
            case 9999:
                builder.setTitle(requireContext().getString(R.string.ID_REQUEST_ABOUT_GETLOTO));
                // terms is only filled in onCreate from "_dialog_param_terms" when getArguments() is non-null, and
                // is null otherwise.
                builder.setItems(terms, itemListener);
                return builder.create();
        }
        // Ids matching no case, including 0 from a missing "title", get the bare dialog titled
        // app_name with no message or buttons.
        return alertDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach( context );
        // Checking here fails at attach time, before any dialog is shown, rather than on the first
        // button press.
        if (context instanceof DialogCallback) {
            callback = (DialogCallback) context;
        }
        else{
            throw new IllegalStateException("Activity must implement fragment's callbacks(DialogCallback).");
        }
    }
}
