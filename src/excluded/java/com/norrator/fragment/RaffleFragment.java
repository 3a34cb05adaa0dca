/*
 * Shows a vertical list of raffle entries, with a news item at the top and a loto summary at the
 * bottom, under a header that holds a banner pager, prev/next arrows and a timer that advances the
 * banners. All shown data is read from the local SQLite database through the provider classes. The
 * update menu action fetches a JSON reply from the API, saves its loto, tool and store sections
 * into the database, and then reloads the list and banners from there. onCreateView must run
 * before R0, since R0 uses the grid, arrows and pager that onCreateView sets up; P0 schedules only
 * the slide task that R0 created. K0 closes the database, removes the banner fragments and cancels
 * the timer and task, and the scroll listener fades the arrows and stops sliding once they become
 * invisible.
 */
package com.norrator.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.norrator.base.Analytics;
import com.norrator.base.BaseFragment;
import com.norrator.base.DebugLog;
import com.norrator.base.SpaceItemDecoration;
import com.norrator.getLoto.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import listener.FragmentInteractionListener;

import model.InformationSection;
import model.ListItem;
import model.Raffle;
import model.RaffleBanner;

import org.json.JSONException;
import org.json.JSONObject;

import provider.BannerProvider;
import provider.InformationProvider;
import provider.RaffleProvider;

import repository.BannerRepository;
import repository.InformationRepository;
import repository.RaffleRepository;

import retrofit2.Call;
import retrofit2.Response;

public class RaffleFragment extends BaseFragment  {

    /**
     * Holds the same object as headerPager when prepareHeaderPager succeeds, and null otherwise;
     * R0 checks for null before it registers the page callback or adds the header.
     */
    private ViewPager2 slidePager = null;
    private ImageButton prevButton = null;
    private ImageButton nextButton = null;
    /**
     * Set to the number of banners loaded in prepareHeaderPager; the next arrow, the page callback
     * and the auto-slide all use pageCount-1 as the last page, and advanceSlide does nothing while
     * it is 0.
     */
    private int pageCount = 0;
    private ViewPager2 headerPager = null;

    private RecyclerView raffleGrid = null;
    private RaffleListAdapter gridAdapter = null;
    private RelativeLayout headerContainer = null;

    /**
     * Kept across view rebuilds: prepareHeaderPager reuses it whenever it already holds items, and
     * only K0 sets it back to null.
     */
    private FragmentStateAdapter pagerAdapter;

    @Override
    protected String getLogTag(){ return "RaffleFragment"; }

    @Override
    public void K0() {
        SQLiteDatabase db = database;
        if(db != null && db.isOpen())
        {
            db.close();
            database = null;
        }

        FragmentStateAdapter pagerAdapter = this.pagerAdapter;
        if(pagerAdapter!=null)
        {
            // The cast relies on pagerAdapter only ever being assigned a RafflePagerAdapter, which
            // is the only type prepareHeaderPager creates.
            RafflePagerAdapter rfpa = (RafflePagerAdapter)pagerAdapter;
            FragmentManager fm = this.getChildFragmentManager();

            // ページャーが保持するfragmentをすべて取り除く
            DebugLog.debug("RaffleFragment","adapter.getCount : " + rfpa.getItemCount());
            for(int i = 0; i < rfpa.getItemCount(); i++){
                Fragment f = rfpa.getFragment(i);
                fm.beginTransaction().remove(f).i();
            }

            this.pagerAdapter = null;
        }

        Timer st = this.slideTimer;
        if(st!=null)
        {
            st.cancel();
            this.slideTimer = null;
        }

        TimerTask sTask = this.slideTask;
        if(sTask!=null)
        {
            sTask.cancel();
            this.slideTask = null;
        }

        super.K0();
    }

    // スクロール量に応じたボタンのアルファ値 (0〜255)
    private int alphaForScroll(int docHeightDiff)
    {
        int ret = 0;

        int transparentPoint = 40;
        int tp = transparentPoint;

        if(docHeightDiff > tp){
            ret = 0;
        }
        else if(docHeightDiff < 0){
            ret = 255;
        }
        else{
            // The expression reduces to 255 - 255*d/40, truncated. For d=20 it gives
            // 255*6.375/12.75 = 127.5, which becomes 127, so alpha is 128; d=40 gives 0. For d=0
            // the double division yields infinity, so the subtracted term is 0 and alpha is 255.
            ret = 255 - (int)(255*(255.0/tp)/(255.0/docHeightDiff));
        }

        return ret;
    }

    /**
     * The View parameter matches the click-listener signature so that onCreateView can pass this
     * method as a method reference. Paging stops at the first page and does not wrap around.
     */
    private void showPrevPage(View v)
    {
        if(slidePager != null){
            int index = slidePager.getCurrentItem();
            if(index == 0) return;
            slidePager.setCurrentItem(index-1);
        }
    }

    private void showNextPage(View v)
    {
        if(slidePager != null){
            int index = slidePager.getCurrentItem();
            if(index == pageCount-1) return;
            slidePager.setCurrentItem(index+1);
        }
    }

    /**
     * Loads the "loto" banners from the database and builds a new adapter only when none exists or
     * the existing one is empty; otherwise it keeps the old adapter and the fragments it holds.
     * pageCount is always taken from the freshly loaded list, even when the old adapter is kept.
     * Returns headerPager with the adapter attached, or null when the activity is gone or any
     * exception is thrown (the exception is recorded to Crashlytics).
     */
    private ViewPager2 prepareHeaderPager()
    {
        Reference<Activity> mActivity = new WeakReference<>(getActivity());

        //----------------------------------------------------
        // Return the pager to be displayed in the head position
        //----------------------------------------------------
        if (mActivity.get() != null)
        {
            DebugLog.debug("preparedHeaderView ","height : " + getResources().getDimensionPixelSize(R.dimen.height_media_view));

            BannerProvider r = new BannerProvider();

            List<RaffleBanner> rblis = r.load((Context)mActivity.get(), getDatabase((Context)mActivity.get()), "loto");

            try{

                if(pagerAdapter == null || pagerAdapter.getItemCount() == 0){
                    pagerAdapter = new RafflePagerAdapter(this, rblis);
                } else {
                    DebugLog.debug("RaffleFragment","mPagerAdapter(A).getCount : " + pagerAdapter.getItemCount());
                }
                DebugLog.debug("RaffleFragment","mPagerAdapter(B).getCount : " + pagerAdapter.getItemCount());
                pageCount = rblis.size();

                headerPager.setAdapter(pagerAdapter);

                return headerPager;
            }
            catch(Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return null;
        }
        else
        {
            return null;
        }
    }

    /**
     * When the device is online, shows the loading dialog and requests the major_api URL, passing
     * this fragment so that the reply arrives in onResponse or onFailure. When it is offline, only
     * a toast is shown.
     */
    private void startUpdate()
    {
        Reference<Context> mContext = new WeakReference<>((Context)getActivity());

        if(mContext.get()!= null)
        {
            if(Analytics.isOnline(mContext.get())){
                loadingDialog.show();
                requestApi(getString(R.string.major_api), this);
                return;
            }
            else{
                String errorMessage = getString(R.string.msg_update_fail);
                Toast.makeText(mContext.get(), errorMessage, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else{
            String errorMessage = getString(R.string.msg_internal_service_error);
            Toast.makeText(mContext.get(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Orders the items as follows: one type 2 news item, then one type 1 item per raffle in list
     * order, then one type 3 loto item. Null or empty inputs are skipped. For example, no news, 3
     * raffles and a loto summary give types [1,1,1,3], and all inputs missing give an empty list.
     */
    private List<ListItem> buildItems(InformationSection summaryN, List<Raffle> raffles, InformationSection summaryL){

        List<ListItem> ret = new ArrayList<>();

        // ニュースのヘッドアイテム追加
        if(summaryN!=null)
        {
            ListItem  li = new ListItem();
            li.setType(2);
            li.setContent(summaryN);

            ret.add(li);
        }

        // 抽選アイテムを追加
        if(raffles != null && raffles.size() > 0)
        {
            Raffle raffle = null;
            ListItem item = null;
            for(int i=0;i<raffles.size();i++)
            {
                raffle = raffles.get(i);

                item = new ListItem();
                item.setType(1);
                item.setContent(raffle);

                ret.add(item);
            }
        }

        // 抽選のフッタアイテム追加
        if(summaryL!=null)
        {
            ListItem  li = new ListItem();
            li.setType(3);
            li.setContent(summaryL);

            ret.add(li);
        }

        return ret;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if(loadingDialog!=null) loadingDialog.dismiss();
    }

    /**
     * Parses the reply, saves each section to the database, then refreshes the grid and banners
     * from the database. In every case the finally block dismisses the dialog.
     */
    @Override
    public void onResponse(Call<ResponseBody> call,
                           Response<ResponseBody> response) {

        Reference<Activity> mActivity;
        JSONObject apis;

        ResponseBody body;

        mActivity = new WeakReference<Activity>(getActivity());


        if(mActivity.get()!= null)
        {
            body = response.body();

            if (body != null)
            {
                // Set once the reply is saved, so a failed update shows no success toast.
                boolean saved = false;
                try
                {
                    // Reads the body as one string; this can throw IOException, which the catch
                    // below handles.
                    String bodyString = body.string();
                    DebugLog.debug("RaffleFragment", "bodyString : " + bodyString);

                    // ここでthrowしてcatchへ遷移しうる
                    apis = new JSONObject(bodyString);

                    SQLiteDatabase db = getDatabase(mActivity.get());
                    // getJSONObject throws JSONException when a key is missing or is not an
                    // object, so a reply without all three sections saves nothing.
                    JSONObject loto = apis.getJSONObject("loto");
                    JSONObject tool = apis.getJSONObject("tool");
                    JSONObject store = apis.getJSONObject("store");

                    InformationRepository i = new InformationProvider();
                    BannerRepository rb = new BannerProvider();
                    RaffleRepository r = new RaffleProvider();

                    // The loto object supplies the raffles, the loto banners and both the "loto"
                    // and "news" information sections; store supplies banners and information, and
                    // tool supplies information only. If a later save throws, the earlier saves
                    // remain and saved stays false.
                    r.save(db, loto);
                    rb.save(db, loto, "loto");
                    rb.save(db, store, "store");
                    i.save(db, tool, "tool");
                    i.save(db, store, "store");
                    i.save(db, loto, "loto");
                    i.save(db, loto, "news");
                    saved = true;

                    if(gridAdapter != null)
                    {
                        List<InformationSection> sectionNews = i.load(getDatabase(getActivity()), "news");
                        List<InformationSection> summaryLoto = i.load(getDatabase(getActivity()), "loto");
                        InformationSection summaryN = null;
                        InformationSection summaryL = null;

                        // Only the first section of each loaded list is used as the summary.
                        if (sectionNews != null) summaryN = sectionNews.get(0);
                        if (summaryLoto != null) summaryL = summaryLoto.get(0);

                        List<ListItem> items
                                = buildItems(summaryN, r.load(getDatabase(getActivity())), summaryL);

                        // アイテムのリストを最新状態に更新
                        View header = gridAdapter.getHeaderView();
                        View footer = gridAdapter.getFooterView();
                        gridAdapter.setItems(items);

                        // ヘッダーフッターももう一度セットする
                        if (header != null) gridAdapter.setHeaderView(header);
                        if (footer != null) gridAdapter.setFooterView(footer);

                        raffleGrid.invalidate();
                    }

                    // ページャーのアイテムだけ変更したい
                    if(pagerAdapter instanceof RafflePagerAdapter) {
                        // The banners are reloaded from the database rather than taken from the
                        // reply, so the pager shows what was actually saved.
                        List<RaffleBanner> rblis = rb.load((Context)mActivity.get(), getDatabase((Context)mActivity.get()), "loto");
                        ((RafflePagerAdapter) pagerAdapter).updateBanners(rblis);
                    }
                }
                catch (JSONException | IOException e)
                {
                    DebugLog.error("RaffleFragment", e.getMessage(), e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                finally
                {
                    if(loadingDialog!=null) loadingDialog.dismiss();

                    Activity activity = mActivity.get();
                    // The toast appears only when every save completed; any exception thrown while
                    // building or showing it is ignored, so it cannot disturb the finally block.
                    if (activity != null && g0() && saved){
                        try{
                            Toast t = Toast.makeText(activity, getResources()
                                    .getString(R.string.msg_latest_data_updated), Toast.LENGTH_SHORT);
                            t.show();
                        }
                        catch(Exception e){ }
                    }
                }
            }
            else
            {
                if(loadingDialog!=null) loadingDialog.dismiss();
            }
        }
    }

    /**
     * Refreshes the grid items and loto banners from the stored data without any network call; it
     * returns early when there is no activity and skips everything when the grid adapter does not
     * exist yet. Unlike onResponse, it does not set the header and footer views again after
     * setItems.
     */
    public void updateAdapter()
    {
        DebugLog.debug("RaffleFragment","updateAdapter invoked!!");

        Reference<Activity> mActivity = new WeakReference<>(getActivity());

        if(mActivity.get() == null){
            return;
        }

        InformationRepository i = new InformationProvider();
        RaffleRepository r = new RaffleProvider();
        BannerRepository rb = new BannerProvider();

        if(gridAdapter != null)
        {
            List<InformationSection> sectionNews = i.load(getDatabase(getActivity()), "news");
            List<InformationSection> summaryLoto = i.load(getDatabase(getActivity()), "loto");
            InformationSection summaryN = null;
            InformationSection summaryL = null;

            if(sectionNews!=null) summaryN = sectionNews.get(0);
            if(summaryLoto != null) summaryL = summaryLoto.get(0);

            List<ListItem> items
                    = buildItems(summaryN,
                    r.load(getDatabase(getActivity())),
                    summaryL);

            // アイテムのリストを最新状態に更新
            gridAdapter.setItems(items);

            if(pagerAdapter instanceof RafflePagerAdapter) {
                List<RaffleBanner> rblis = rb.load((Context)mActivity.get(), getDatabase((Context)mActivity.get()), "loto");
                ((RafflePagerAdapter) pagerAdapter).updateBanners(rblis);
            }
            raffleGrid.invalidate();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            interactionListener = (FragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the menu_raffle items, including the
        // update action, appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_raffle, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The update action starts a refresh; the item is still passed to super, which supplies
        // the return value.
        if (item.getItemId() == R.id.action_update) {
            startUpdate();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void R0() {
        super.R0();

        Reference<Activity> mact = new WeakReference<Activity>(getActivity());

        mact.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        if(getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar
                    = ((AppCompatActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) actionBar.setTitle(getString(R.string.app_name));
        }

        Uri uri = Uri.EMPTY;
        interactionListener.onFragmentInteraction(uri, "margin0");

        RaffleRepository r = new RaffleProvider();
        InformationRepository i = new InformationProvider();

        List<InformationSection> sectionNews = i.load(getDatabase(mact.get()), "news");
        List<InformationSection> summaryLoto = i.load(getDatabase(mact.get()), "loto");
        InformationSection summaryN = null;
        InformationSection summaryL = null;

        if(sectionNews!=null) summaryN = sectionNews.get(0);
        if(summaryLoto != null) summaryL = summaryLoto.get(0);

        gridAdapter = new RaffleListAdapter(
                mact.get(),
                buildItems(summaryN,
                        r.load(getDatabase(mact.get())),
                        summaryL),
                interactionListener);

        // When the header pager could not be prepared, the grid is shown without its banner header
        // and only a warning is logged.
        if(slidePager != null)
        {
            int current = slidePager.getCurrentItem();
            if(current == 0)
            {
                prevButton.setVisibility(View.INVISIBLE);
                prevButton.setTag(false);
            }
            slidePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    onSlideChanged(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);

                    // The arrows follow the page shown, not the scroll state.
                    int page = slidePager.getCurrentItem();
                    // The tags mirror visibility (true means shown). For example, with pageCount
                    // 3: page 0 hides prev, page 2 hides next, and page 1 shows both.
                    if(page == 0)
                    {
                        prevButton.setVisibility(View.INVISIBLE);
                        prevButton.setTag(false);
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setTag(true);
                    }
                    else if(page == pageCount-1){
                        prevButton.setVisibility(View.VISIBLE);
                        prevButton.setTag(true);
                        nextButton.setVisibility(View.INVISIBLE);
                        nextButton.setTag(false);
                    }
                    else
                    {
                        prevButton.setVisibility(View.VISIBLE);
                        prevButton.setTag(true);
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setTag(true);
                    }
                }
            });
            gridAdapter.setHeaderView(headerContainer);

        }
        else{
            DebugLog.warn("RaffleFragment","gridView_raffle.getHeaderViewsCount != 0");
        }

        raffleGrid.setAdapter(gridAdapter);

        // 独自スクロールアルファ透過設定の処理
        raffleGrid.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {

                super.onScrolled(recyclerView, dx, dy);

                DebugLog.verbose(getLogTag(), "dy : " + dy);

                int listviewScrollPos = recyclerView.computeVerticalScrollOffset();
                DebugLog.verbose("RaffleFragment", "recyclerView.computeVerticalScrollOffset() : " + listviewScrollPos);

                LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();

                int current_pos = manager.findFirstVisibleItemPosition();
                DebugLog.verbose("RaffleFragment", "current item : " + current_pos);

                int mediaVideoViewHeight = getResources().getDimensionPixelSize(R.dimen.height_media_view);
                // Approximates the scroll distance as the first visible position times the media
                // view height plus the scroll offset. For example, position 0 with offset 30 gives
                // 30, so alpha is 255 - 191 = 64.
                int relPos = current_pos*mediaVideoViewHeight + listviewScrollPos;

                onListScrolled(relPos,
                        null,
                        0,
                        0,
                        0);

                int alpha = alphaForScroll(relPos);
                DebugLog.debug("RaffleFragment", "alpha : " + alpha);


                if(prevButton != null) prevButton.setAlpha(alpha);
                if(nextButton != null) nextButton.setAlpha(alpha);

                // ボタンが完全に透明になったら自動スライドを止める
                if(alpha == 0){
                    Timer st = slideTimer;
                    TimerTask sTask = slideTask;
                    // The fields are not set to null here, so K0 cancels them again; Timer and
                    // TimerTask both allow cancel to be called more than once.
                    if(st!= null && sTask != null)
                    {

                        st.cancel();
                        sTask.cancel();
                    }
                }
            }
        });

        // run executes on the Timer's background thread, so it posts advanceSlide to the UI
        // thread, where ViewPager2 must be changed. Nothing is posted while the activity is
        // missing or finishing.
        slideTask = new TimerTask(){
            @Override
            public void run() {
                Activity activity = getActivity();
                if(activity != null && !activity.isFinishing()){
                    activity.runOnUiThread(this::advanceSlide);
                }
            }
            private void advanceSlide() {
                if(slidePager != null && pageCount != 0)
                {
                    // 最後のページの次は先頭に戻る
                    int nextPage = (slidePager.getCurrentItem() + 1) % pageCount;

                    // Any exception from the page change is ignored, so the timer keeps firing and
                    // the next tick tries again.
                    try{
                        slidePager.setCurrentItem(nextPage);
                    }
                    catch(Exception e){

                    }
                }
            }
        };
    }

    @Override
    public void P0() {
        super.P0();

        slideTimer = new Timer();
        int interval = getResources().getInteger(R.integer.interval_sliding);

        TimerTask task = slideTask;
        if(task!=null)
            slideTimer.schedule(task, interval, interval);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates the layout, sets up the grid as a fixed-size linear list with item spacing,
        // wires the arrows to page back and forth, and prepares the header pager; slidePager may
        // end up null.
        View view = inflater.inflate(R.layout.fragment_raffle, container, false);

        raffleGrid = view.findViewById(R.id.grid_raffle);
        raffleGrid.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        raffleGrid.setLayoutManager(mLayoutManager);
        raffleGrid.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.space_recycle),true));

        prevButton = view.findViewById(R.id.ic_backward);
        // Both arrows start tagged as shown; the page callback in R0 keeps each tag in step with
        // its arrow's visibility.
        prevButton.setTag(true);
        nextButton = view.findViewById(R.id.ic_forward);
        nextButton.setTag(true);

        try{
            prevButton.setOnClickListener(this::showPrevPage);
            nextButton.setOnClickListener(this::showNextPage);
        }
        catch(Exception e){

        }

        // Inflated with attachToRoot false so that the view is not added to the container; R0
        // hands it to the grid adapter as the list header.
        headerContainer = (RelativeLayout)inflater.inflate(R.layout.header_container, container, false);
        headerPager = headerContainer.findViewById(R.id.view_pager);
        slidePager = prepareHeaderPager();

        return view;
    }

}
