/*
 * Shows invoice prize periods in a WebView, using an HTML template filled with data that is
 * fetched over the network and cached in the "toniidata" preferences. On each resume,
 * loadCachedContent renders the cached data, or calls fetchInvoices when nothing is cached. The
 * Retrofit callback splits the '%'-separated response and pushes two parts into the page through
 * JavaScript. When a completion marker is present, it also caches the period data and re-renders
 * the page. buildPage parses the data into the two shared invoiceRows slots, which also feed the
 * tab labels and the saved-data notice, and the tabs switch periods through the page's switchTab
 * function or open an information dialog.
 */
package com.norrator.fragment;

import app.lottery.CustomDialogFragment;

import okhttp3.ResponseBody;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.norrator.base.AppUtils;
import com.norrator.base.LocalAssetWebViewClient;
import com.norrator.base.Logger;
import com.norrator.base.R;
import com.norrator.base.RetrofitClient;
import com.norrator.base.WebViewFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

public class UniformInvoiceFragment extends WebViewFragment {

    /**
     * Holds one invoice period: nine fields from a '/'-separated header plus four prize strings.
     * See parseRow for the field order.
     */
    private static class InvoiceRowConfig{
        String year;
        String startMonth;
        String endMonth;
        String startDay;
        String endDay;
        String color1;
        String color2;
        String color3;
        String fontName;
        String prizeA;
        String prizeB;
        String prizeC;
        String prizeD;
    }

    /**
     * Slot 0 holds the current period and slot 1 the last one, matching the tab labels set in
     * onPageFinished. The initializer allocates both slots so that parseRow can fill them without
     * null checks.
     */
    private final InvoiceRowConfig[] invoiceRows = new InvoiceRowConfig[2];
    {
        invoiceRows[0] = new InvoiceRowConfig();
        invoiceRows[1] = new InvoiceRowConfig();
    }
    /**
     * Handles the fetched body. It acts only when the body splits on '%' into at least five parts;
     * otherwise nothing is rendered or cached.
     */
    private final Callback<ResponseBody> invoiceCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            ResponseBody responseBody = response.body();
            if(responseBody != null){
                try {
                    String html = responseBody.string();
                    Log.d("UniformInvoiceFragment", "html : " + html);
                    String[] s = html.split("%");
                    if(s.length > 4){
                        String htmlString1 = s[1];
                        Log.d("UniformInvoiceFragment", "htmlString1 : " + s[1]);
                        String htmlString2 = s[2];
                        Log.d("UniformInvoiceFragment", "htmlString2 : " + htmlString2);
                        // Rewrites each marker of the form <!--@interstitialAd:label@--> in part 2
                        // into a menu list item. The item links to "interstitialAd", shows the
                        // gift icon and uses the label as its name.
                        String htmlString3 = htmlString2.replaceAll("<!--@interstitialAd:", "<li class=\"menu gpink\"><a href=\"interstitialAd\"><img src=\"thumbs/gift.png\"/><span class=\"name\">");
                        Log.d("UniformInvoiceFragment","htmlString3 : " + htmlString3);
                        String htmlString4 = htmlString3.replaceAll("@-->", "</span><span class=\"arrow\"></span></a></li>");
                        Log.d("UniformInvoiceFragment","htmlString4 : " + htmlString4);
                        if(getWebView() != null) {
                            // Parts 1 and 2 go into the loaded page through its writeeargm and
                            // writeinfox JavaScript functions, wrapped in single quotes.
                            getWebView().loadUrl("javascript: writeeargm('" + htmlString1 + "')");
                            getWebView().loadUrl("javascript: writeinfox('" + htmlString4 + "')");

                            // Rejoins parts 0, 3 and 4 with '!' and strips everything up to a "d="
                            // that follows "xtoniidata". Example: parts "AxtoniidataBd=P", "Q" and
                            // "xfinish" give "P!Q!xfinish", so token[0] is the period data P and
                            // token[2] holds the completion marker.
                            String urldata = s[0] + "!" + s[3] + "!" + s[4];
                            Log.d("UniformInvoiceFragment", "urldata : " + urldata);
                            String urlData2 = urldata.replaceAll(".+xtoniidata.+d=","");
                            Log.d("UniformInvoiceFragment", "urldata2 : " + urlData2);
                            String[] token = urlData2.split("!");
                            String urlData3 = token[0];
                            Log.d("UniformInvoiceFragment", "urldata3 : " + urlData3);
                            Log.d("UniformInvoiceFragment", "token[2] : " + token[2]);
                            // Only a response with the xfinish marker is cached and rendered as a
                            // full page. Otherwise the page keeps just the JavaScript-written
                            // parts.
                            if(token[2].contains("xfinish")){
                                Reference<Context> wContext = new WeakReference<>(getContext());
                                if(wContext.get() != null) {
                                    SharedPreferences sp = wContext.get().getSharedPreferences("toniidata", Context.MODE_PRIVATE);
                                    // Saves under the same key that loadCachedContent reads on
                                    // every resume, so later visits rebuild the page without
                                    // network access.
                                    sp.edit().putString("urldate", urlData3).apply();
                                    // buildPage runs before the notice is built because it refills
                                    // invoiceRows, so the toast names the months that were just
                                    // parsed.
                                    String data = buildPage(AppUtils.getHtmlPage(11),urlData3);
                                    String notice = invoiceRows[0].startMonth + "," + invoiceRows[0].endMonth + "月 " +
                                            invoiceRows[1].startMonth + "," + invoiceRows[1].endMonth + "月 新版資料已儲存！\n可離線使用！";
                                    Toast.makeText(wContext.get(), notice, Toast.LENGTH_SHORT).show();
                                    if( data != null && getWebView() != null) {
                                        Log.d("UniformInvoiceFragment", "data : " + data);
                                        // Uses the asset base URL so that relative paths in the
                                        // template resolve against the app's assets.
                                        getWebView().loadDataWithBaseURL("file:///android_asset/",data,"text/html", "UTF-8",
                                                "http://xja.home.com");
                                    } else {
                                        Log.e("UniformInvoiceFragment", "data is null");
                                    }
                                }
                            } else {
                                Log.e("UniformInvoiceFragment", "token[2] is not contain xfinish");
                            }
                        }
                    }

                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
        }
    };

    private TabLayout.Tab currentTab = null;
    private TabLayout.Tab lastTab = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu is called and the invoice menu appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.invoice_menu,menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Destroys any WebView still held from an earlier view before inflating the new layout.
        // onViewCreated then attaches the new WebView through initWebView.
        if(getWebView() != null) getWebView().destroy();
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Reference<Context> wContext = new WeakReference<>(getContext());
        int itemId = item.getItemId();
        if(wContext.get() != null){

            // Opens the companion package when it is installed. Otherwise it shows the same
            // information dialog that the information tab opens.
            if(itemId == R.id.invoice_menu_item_tonii) {
                if (AppUtils.isPackageInstalled(wContext.get(), "com.norrator.tonii")) {
                    AppUtils.launchApp(wContext.get(), "com.norrator.tonii");
                } else {
                    Bundle options = new Bundle();
                    options.putInt("title", 998);
                    CustomDialogFragment dialog = CustomDialogFragment.newInstance(options);
                    dialog.show(getParentFragmentManager(), "dialog");
                }
            } else if(itemId == R.id.invoice_menu_item_refresh){
                Toast.makeText(wContext.get(), getString(R.string.text_update_notice), Toast.LENGTH_SHORT).show();
                fetchInvoices();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCachedContent();
    }

    @Override
    public String getScreenName() {
        return "Android_Getloto_invoice";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabLayout = view.findViewById(R.id.tabInvoice);
        if(tabLayout != null) {
            currentTab = tabLayout.newTab().setText(getString(R.string.label_current));
            lastTab = tabLayout.newTab().setText(getString(R.string.label_last));
            TabLayout.Tab informationTab = tabLayout.newTab().setText(getString(R.string.information));

            currentTab.setTag("current");
            lastTab.setTag("last");
            informationTab.setTag("information");

            // Tags, not positions, decide what TabSelectionListener does, and the current tab
            // starts selected. These texts are replaced with month ranges once a page finishes
            // loading.
            tabLayout.addTab(currentTab, 0, true);
            tabLayout.addTab(lastTab, 1, false);
            tabLayout.addTab(informationTab, 2, false);
            tabLayout.addOnTabSelectedListener(new TabSelectionListener());
        }
        initWebView(view.findViewById(R.id.webViewForInvoice));
        getWebView().setWebViewClient(new LocalAssetWebViewClient(view.getContext()){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Takes the labels from whatever invoiceRows hold when the page finishes. Before
                // any data is parsed the month fields are null, so the labels read "null~null月".
                currentTab.setText(invoiceRows[0].startMonth + "~" + invoiceRows[0].endMonth + "月");
                lastTab.setText(invoiceRows[1].startMonth + "~" + invoiceRows[1].endMonth + "月");
            }
        });
    }

    @Override
    protected String getLogTag() {
        return "UniformInvoiceFragment";
    }

    /**
     * Uses only the part of the data after the first '&', split on '#' into period rows, so the
     * data needs at least one '&'. Example: "h&113/1/2/6/7/c1/c2/c3/f@a@b@c@d" fills row 0 with
     * year 113 and months 1~2. Returns null only for null data.
     */
    public String buildPage(String template, String data){
        if(data != null) {
            String[] s = data.split("&");
            fillRows(s[1].split("#"));
            return fillTemplate(template, invoiceRows[0], invoiceRows[1]);
        }
        return null;
    }

    /**
     * Starts a request only when a Context and a network connection are available. The result
     * arrives asynchronously in invoiceCallback, and key-management exceptions from building the
     * client are logged but not shown to the user.
     */
    public void fetchInvoices() {
        Reference<Context> wContext = new WeakReference<>(getContext());
        if(wContext.get() != null){
            if(AppUtils.isNetworkConnected(wContext.get())){
                try {
                    RetrofitClient.getInstance().fetchResponse(AppUtils.getHtmlPage(55), invoiceCallback);
                } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e){
                    Logger.logError(getLogTag(),e.getMessage());
                }

            } else {
                Toast.makeText(wContext.get(), getString(R.string.txt_network_error_read_offline), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(wContext.get(), getString(R.string.text_error_broken_reference), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The input must have at most two rows, because row i is written to invoiceRows[i]. With only
     * one row, slot 1 keeps whatever it held before.
     */
    private void fillRows(String[] s){
        for(int i = 0 ; i < s.length; ++i) {
            parseRow(invoiceRows[i], s[i]);
        }
    }

    /**
     * Replaces '/' with spaces and drops lowercase letters and colons. Square brackets then become
     * a number2 span or are removed. Example: "[12]345/678:" with highlight gives <span
     * class="number2">12</span>345 678, and without highlight gives "12345 678".
     */
    private String formatPrizeNumbers(String s, boolean highlight){
        String prize = s.replaceAll("/", " ")
                .replaceAll("[a-z]", "")
                .replaceAll(":", "");
        if(highlight){
            return prize.replaceAll("\\[", "<span "+"class=\"number2\">").replaceAll("\\]", "</span>");
        } else {
            return prize.replaceAll("\\[", "").replaceAll("\\]", "");
        }

    }

    // Fills the page template with both invoice periods and sizes the fonts to the screen width.
    private String fillTemplate(String template, InvoiceRowConfig row1, InvoiceRowConfig row2){
        // Only prize C of each period is highlighted. The values are used as regex replacement
        // strings, so a '$' or backslash in the data is interpreted rather than copied.
        String page = template.replaceAll("color1a", row1.color1)
                .replaceAll("color1b", row1.color2)
                .replaceAll("color1c", row1.color3)
                .replaceAll("tdfont1", row1.fontName)
                .replaceAll("color2a", row2.color1)
                .replaceAll("color2b", row2.color2)
                .replaceAll("color2c", row2.color3)
                .replaceAll("tdfont2", row2.fontName)
                .replaceAll("prize1a", formatPrizeNumbers(row1.prizeA, false))
                .replaceAll("prize1b", formatPrizeNumbers(row1.prizeB, false))
                .replaceAll("prize1c", formatPrizeNumbers(row1.prizeC, true))
                .replaceAll("prize1d", formatPrizeNumbers(row1.prizeD, false))
                .replaceAll("prize2a", formatPrizeNumbers(row2.prizeA, false))
                .replaceAll("prize2b", formatPrizeNumbers(row2.prizeB, false))
                .replaceAll("prize2c", formatPrizeNumbers(row2.prizeC, true))
                .replaceAll("prize2d", formatPrizeNumbers(row2.prizeD, false))
                .replaceAll("opendate1", row1.year + "年" + row1.startMonth + "~" + row1.endMonth + "月")
                .replaceAll("opendate2", row2.year + "年" + row2.startMonth + "~" + row2.endMonth + "月")
                .replaceAll("ldate1", "領獎期間自 " + row1.startDay + " 至  " + row1.endDay + " 日")
                .replaceAll("ldate2", "領獎期間自 "+ row2.startDay + " 至  " + row2.endDay + " 日");
        // Reads the width in pixels from the default display, and a width of 600 or more selects
        // the larger sizes.
        Display defaultDisplay = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getSize(size);
        int width = size.x;
        Log.d("SCREEN RES","Width: " + width + ". Height: " + size.y);
        if(width >= 600){
            // xnumberfontsize1 must be replaced before xnumberfontsize, because the shorter name
            // is a prefix of the longer one and would otherwise leave "43px1".
            page = page.replaceAll("xnumberfontsize1","28px");
            page = page.replaceAll("xnumberfontsize","43px");
            page = page.replaceAll("xdivCenterwidth","340px");
        }else{
            page = page.replaceAll("xnumberfontsize1","16px");
            page = page.replaceAll("xnumberfontsize","24px");
            page = page.replaceAll("xdivCenterwidth","300px");
        }
        return page;
    }
    private void loadCachedContent(){
        Log.d("UniformInvoiceFragment", "loadContent invoked!!");
        Reference<Context> wContext = new WeakReference<>(getContext());
        SharedPreferences sp = wContext.get().getSharedPreferences("toniidata", Context.MODE_PRIVATE);
        // The cached string is the full period data saved by the response handler, so buildPage
        // can run with no network access.
        String cachedData = sp.getString("urldate", null);
        if(cachedData != null){
            String html = buildPage(AppUtils.getHtmlPage(11),cachedData);
            getWebView().loadDataWithBaseURL("file:///android_asset/",html,"text/html", "UTF-8",
                    "http://xja.home.com");
        } else {
            fetchInvoices();
        }
    }

    /**
     * Splits the data on '@' into a header and four prizes, then splits the header on '/' into
     * nine fields in the order assigned below. Example: "113/1/2/6/7/c1/c2/c3/f@a@b@c@d" gives
     * year 113, months 1 and 2, days 6 and 7, colors c1 to c3, font f and prizes a to d. Fewer
     * parts throw ArrayIndexOutOfBoundsException.
     */
    private void parseRow(InvoiceRowConfig config, String data){
        String[] s = data.split("@");
        String[] s1 = s[0].split("/");
        config.year = s1[0];
        config.startMonth = s1[1];
        config.endMonth = s1[2];
        config.startDay = s1[3];
        config.endDay = s1[4];
        config.color1 = s1[5];
        config.color2 = s1[6];
        config.color3 = s1[7];
        config.fontName = s1[8];
        config.prizeA = s[1];
        config.prizeB = s[2];
        config.prizeC = s[3];
        config.prizeD = s[4];
    }

    /**
     * Maps tab tags to actions: the two period tabs call the page's switchTab function, and the
     * information tab opens the dialog. Reselecting or leaving a tab does nothing.
     */
    private class TabSelectionListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            String tag = (String) tab.getTag();
            if (tag != null && getWebView() != null) {
                switch (tag) {
                    case "current": {
                        getWebView().evaluateJavascript("javascript:switchTab('current')",null);
                        break;
                    }
                    case "last": {
                        getWebView().evaluateJavascript("javascript:switchTab('last')",null);
                        break;
                    }
                    case "information": {
                        Bundle options = new Bundle();
                        options.putInt("title", 998);
                        CustomDialogFragment dialog = CustomDialogFragment.newInstance(options);
                        dialog.show(getParentFragmentManager(), "dialog");
                        break;
                    }
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    }
}
