/*
 * Shows three quote-ranking pages in a tab-driven pager and passes a page's quotes to a host
 * callback when a row is tapped or the add-to-portfolio menu action is chosen. It also runs a
 * text-to-speech session on the current page. The speech play item calls startSpeech, which sends
 * a TTS data check whose result returns through onActivityResult to handleTtsResult. If a
 * Traditional Chinese voice is found, startSpeechPlayback starts the page session, and
 * onSessionClosed later undoes the menu and screen changes. Menu state is rebuilt by refreshMenu,
 * which does nothing until onCreateOptionsMenu has stored the menu, so the call made from
 * initViews has no effect before then.
 */
package wellaBex.activity.Main.Prize;

import wellaBex.activity.Main.Settings.SpeechSetting.SpeechSettingActivity;
import wellaBex.ui.dialog.QuickLoginBottomSheetDialog;
import wellaBex.ui.dialog.RequestSpeechSettingDialog;
import wellaBex.ui.dialog.WarnDialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.aBkManager.dataobj.SymbolObj;
import com.midero.wellaBex.R;

import app.AppSettings;
import app.ScreenWakeLock;
import app.log.DebugLog;
import app.quote2.StockItem;
import app.speech.TtsSpeaker;
import app.report2.AlertDialogHelper;
import layout.ScaledScreenAdapter;
import layout.ScreenAdapter;
import settings.Settings2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import melreRen.base.MBkUIFragment;
import melreRen.ui.component.CustomViewPager;
import melreRen.ui.component.viewPager.PagerSlidingTabStrip;

/**
 * Serves as ModeHost by reporting the mode stored in AppSettings, and as QuoteActionListener by
 * adding the current page's context to row taps and passing them to the AllCallback host.
 */
public class PrizeQuoteAllFragment extends MBkUIFragment implements PrizeQuoteFragment.ModeHost, PrizeQuoteFragment.QuoteActionListener {

   /*****************/
   /***   Types   ***/
   /*****************/
   public interface ParentHost {}

   /**
    *  Custom page information
    */
   private class PageInfo
   {
      /**
       * Cached callback of the fragment held in the fragment field; getPageCallback fetches it
       * again whenever the pager hands back a different fragment instance.
       */
      public PrizeQuoteFragment.QuoteCallback callback;
      public PrizeQuoteFragment fragment;
      /**
       * getPageType works out the page type from the position by itself and never reads this
       * field.
       */
      public int type;

      /**
       *  Constructor
       *
       *  @param type Page type
       */
      public PageInfo(int type)
      {
         callback = null;
         this.type = type;
      }
   }

   /**
    *  Custom fragment pager adapter
    */
   class QuotePagerAdapter extends FragmentStatePagerAdapter
   {
      /**
       * One entry for each fixed page index 0..2, indexed by raw pager position; getPageInfo
       * returns null for any position past the third entry.
       */
      private ArrayList<PageInfo> pages;

      public QuotePagerAdapter(FragmentManager fm)
      {
         super(fm);
         pages = new ArrayList<>();

         pages.add(new PageInfo( 0));
         pages.add(new PageInfo( 1));
         pages.add(new PageInfo( 2));
      }

      @Override
      public int getCount()
      {
         // With an empty tabIds the pager shows the three fixed pages in order. Otherwise it shows
         // one page per tabIds entry, and each entry names which fixed page (0, 1 or 2) appears at
         // that position.
         return tabIds.size() == 0 ? 3 : tabIds.size();
      }

      @Override
      public CharSequence getPageTitle(int pos) {

         // Maps the pager position to a page id through tabIds when it has entries; for example,
         // tabIds [2, 0] makes position 0 show the 30-day title. Any id outside 0..2 gets a
         // placeholder title.
         if(tabIds.size() != 0)
            pos = tabIds.get(pos);

         if(2 == pos)
            return "近30日關注排行";
         else if(1 == pos)
            return "近7日關注排行";
         else if(0 == pos)
            return "焦點股關注";
         else
            return "？";
      }

      /**
       *  Overrides parent{@inheritDoc}
       */
      @Override
      public Fragment getItem(int pos)
      {
         // Uses the same position-to-id mapping as getPageTitle. FragmentStatePagerAdapter calls
         // this only when it holds no fragment for the position, so a new instance is built each
         // time, and an id outside 0..2 yields null.
         if(tabIds.size() != 0)
            pos = tabIds.get(pos);

         if(2 == pos)
            return PrizeQuoteFragment.newInstance(2);
         else if(1 == pos)
            return PrizeQuoteFragment.newInstance(1);
         else if(0 == pos)
            return PrizeQuoteFragment.newInstance(0);
         else
            return null;
      }

      /**
       *  Get page fragment in specific container at specific position
       */
      public Fragment getPageFragment(ViewPager container, int position) {

         // instantiateItem returns the fragment the adapter already holds for this position, or
         // creates one through getItem. That lets callers reach the live page without their own
         // bookkeeping.
         return (Fragment) instantiateItem(container, position);
      }

      /**
       *  Get page type
       *
       *  @param pos Zero-based page position
       *  @return Page type
       */
      public int getPageType(int pos)
      {
         // Unlike getPageTitle and getItem, any id other than 1 or 2 falls back to type 0 here
         // instead of a placeholder.
         if(tabIds.size() != 0)
            pos = tabIds.get(pos);

         if(2 == pos)
            return 2;
         else if(1 == pos)
            return 1;
         else
            return 0;
   }

      /**
       *  Get page callback
       *
       *  @param pos Zero-based page position
       *  @return Callback interface of this page
       */
      public PrizeQuoteFragment.QuoteCallback getPageCallback(int pos)
      {
         // Looks up the PageInfo by raw pager position rather than by the mapped page id.
         PageInfo page = getPageInfo(pos);
         if(page == null)
         {
            return null;
         }

         PrizeQuoteFragment.QuoteCallback callback = page.callback;
         // Reads the outer fragment's viewPager, so this only works after initViews has set the
         // pager up.
         PrizeQuoteFragment fragment = (PrizeQuoteFragment)getPageFragment(viewPager, pos);

         // Check if page fragment has changed
         if(callback == null || page.fragment != fragment)
         {
            // Caches the callback again when the pager has replaced the page fragment, for example
            // after its state was restored. Without this, actions would keep going to a destroyed
            // fragment's callback.
            page.fragment = fragment;
            page.callback = fragment.getCallback();
            callback = page.callback;
         }

         return callback;
      }

      /**
       *  Get page information object
       *
       *  @param pos Zero-based page position
       *  @return Page information object
       */
      public PageInfo getPageInfo(int pos)
      {
         if((pages == null) ||
            (pos >= pages.size()))
         {
            return null;
         }

         return pages.get(pos);
      }
   }

   /**
    *  Callback host of this fragment
    */
   public interface AllCallback
   {
      /**
       * Called from onQuoteRequested below with this fragment's displayType as position, the page
       * type as a decimal string in portfolioType, the page title, the page's quotes and the
       * tapped row index as indicator.
       */
      void onQuoteRequested(int position, byte portfolioId, String portfolioName, String portfolioType, String portfolioTitle,  ArrayList<SymbolObj> quoteGroup, int indicator);

      /**
       *  Called when user requests adding the current quotes into a portfolio
       *
       *  @param position   Display type of this fragment
       *  @param portfolioTitle Corresponding portfolio title of the quote group
       *  @param quoteGroup       Current quotes in the quote group
       */
      void onPortfolioAdd(int position, String portfolioTitle, ArrayList<SymbolObj> quoteGroup);
   }
   /**************************/
   /***   Inner Variables  ***/
   /**************************/
   private ParentHost parentHost = null;
   /**
    * Set in initViews; swiping is turned off there, so pages change only through the tab strip.
    */
   private CustomViewPager viewPager;
   private PagerSlidingTabStrip tabStrip;
   /**
    * Resolved in onAttach and cleared in onDetach; row taps and add-to-portfolio actions are
    * dropped while it is null.
    */
   private AllCallback callback = null;
   /**
    * Stays null until onCreateOptionsMenu runs; every menu updater returns early while it is null.
    */
   private Menu menu = null;
   /**
    * Read from the "MainMenuViewFlag" argument at attach and passed as the position argument of
    * every host callback.
    */
   private int displayType;

   /**
    * Optional remap of pager positions to fixed page ids; the adapter treats an empty list as the
    * identity order 0, 1, 2.
    */
   private ArrayList<Integer> tabIds = new ArrayList<>();

   // Pager-related
   private QuotePagerAdapter pagerAdapter;
   /**
    * Page that speech, stop and menu-visibility logic act on. onPageSelected updates it only after
    * stopSpeech, so the stop reaches the page being left.
    */
   private int currentPosition = 0;

   // Other
   private ScreenWakeLock wakeLock = null;

   /*****************/
   /***   Dialog  ***/
   /*****************/
   private QuickLoginBottomSheetDialog quickLoginDialog = null;
   /**
    * Both dialogs are created on first use and reused afterwards.
    */
   private RequestSpeechSettingDialog speechSettingDialog = null;

   /**
    *  Set up all event listeners
    *
    *  @param view Anchor view (Fragment is attached to this view)
    */
   @Override
   protected void setupListeners(View view) {
      // Page changes reach the fragment through the tab strip, which forwards them from the pager
      // it was bound to in initViews.
      tabStrip.setOnPageChangeListener(pageChangeListener);

   }

   /**
    *  Apply scaled layout to views
    *
    *  @param view         Anchor view (Fragment is attached to this view)
    *  @param adjuster Scaled screen adjuster
    */
   @Override
   protected void applyTheme(View view, ScreenAdapter adjuster) {
      // Determine new height
      int newHeight = ScaledScreenAdapter.getScaledInstance(getContext()).scaleY(tabStrip.getLayoutParams().height);

      // Scales the tab strip's layout height with the screen-scaling helper, so it matches the
      // other scaled views.
      tabStrip.getLayoutParams().height = newHeight;

   }

   @Override
   protected int getLayoutId() {
      return R.layout.mbkui_layout_fragment_main_quote_global;
   }

   @Override
   protected void initViews(LayoutInflater inflater, View view) {

      // Needed so that onCreateOptionsMenu is called and the speech and mode actions appear.
      setHasOptionsMenu(true);
      // Used by startSpeechPlayback to keep the screen on and by onSessionClosed to release it.
      wakeLock = new ScreenWakeLock(getActivity());

      // Process view pager
      viewPager = (CustomViewPager)view.findViewById(R.id.viewPager);
      // The adapter outlives view recreation, so this cleanup and creation run only the first time
      // the view is built.
      if(pagerAdapter == null)
      {
         // Remove left over fragments
         List<Fragment> fragments = getChildFragmentManager().getFragments();
         if(fragments != null)
         {
            for(Fragment f : fragments)
            {
               if(f != null)
               {
                  // Removes child fragments left in the child manager, for example from restored
                  // state, so the new adapter does not sit alongside stale pages.
                  getChildFragmentManager().beginTransaction().remove(f).commit();
               }
            }
         }

         // Instantiate pager adapter
         pagerAdapter = new QuotePagerAdapter(getChildFragmentManager());
      }
      // Attaching the adapter also supplies the tab titles that the tab strip reads once it is
      // bound below.
      viewPager.setAdapter(pagerAdapter);
      viewPager.setPagingEnabled(false);

      // Process pager sliding tabs
      tabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.pagerSlidingTabStrip);
      // Binds the tab strip to the pager so that tab taps switch pages and tab titles come from
      // getPageTitle.
      tabStrip.setViewPager(viewPager);

      // Apply logic states
      refreshMenu();

      DebugLog.info("RDLog","AA 12342325235");
   }

   @Override
   public boolean isReady()
   {
      // Always reports ready.
      return true;
   }

   public void onClear()
   {

   }

   @Override
   protected void onDataReady()
   {

   }

   @Override
   protected void onQuoteDisconnected()
   {

   }


   @Override
   protected void initChildFragments(FragmentManager fragman, View view)
   {

   }


   /**
    *  Reset states
    */
   @Override
   public void onReset() {
      // Refreshes tab titles from the adapter's getPageTitle.
      tabStrip.updateTabTitles();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      switch (requestCode)
      {
         // Request code 2 matches the one startSpeech uses for the TTS data check.
         case 2:
            handleTtsResult(resultCode, data);
            break;
      }
   }
   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // displayType must be ready before any host callback fires, so it is read at attach time.
      displayType = getDisplayType();

      // The parent fragment is checked first and then the activity, so when both implement an
      // interface the activity wins, because it is assigned last.
      Fragment f = getParentFragment();
      if(f instanceof ParentHost)
         parentHost = (ParentHost)f;
      if(f instanceof AllCallback)
         callback = (AllCallback)f;
      if(activity instanceof ParentHost)
         parentHost = (ParentHost)activity;
      if(activity instanceof AllCallback)
         callback = (AllCallback)activity;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu,  MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      // The inflated menu supplies the ids that refreshMenu, updateMenuVisibility and
      // actionExpandListener look up.
      inflater.inflate(R.menu.mbkui_menu_fragment_quote_prize, menu);

      this.menu = menu;

     // Runs only after the menu field is set, so this is the first refresh that actually changes
     // item visibility.
     refreshMenu();
   }

   @Override
   public void onDetach() {
      super.onDetach();

      // Dropping the host references stops menu actions and row taps from reaching a detached
      // host.
      parentHost = null;
      callback = null;
   }

   /**
    *  Called when user clicks an action button in the action menu
    *
    *  @param item Menu item
    *  @return This event was consumed
    */
   @Override
   @SensorsDataInstrumented
   public boolean onOptionsItemSelected(MenuItem item) {
      // Sends the current page's quotes to the host with the tab title as the portfolio title. On
      // the default order, page 1 sends the 7-day ranking title and its StockItems converted to
      // SymbolObj.
      if(R.id.menu_Add_PortfolioQuote == item.getItemId())
      {
         if(callback != null &&
            viewPager != null)
         {
            // Retrieve current tab position and tab name
            int pagePos = viewPager.getCurrentItem();
            PrizeQuoteFragment.QuoteCallback callbackOwner = pagerAdapter.getPageCallback(pagePos);
            String tabName = pagerAdapter.getPageTitle(pagePos).toString();
            // toSymbolObjs passes through null when the page returns no list.
            ArrayList<SymbolObj> quotes = toSymbolObjs(callbackOwner.getQuotes());

            callback.onPortfolioAdd(displayType, tabName, quotes);
         }
         // This branch and the mode-toggle branch track the click themselves and return early
         // without calling super.
         SensorsDataAutoTrackHelper.trackMenuItem(this, item);
         return true;
      }

      else if((R.id.menu_WindGrid == item.getItemId()) || (R.id.menu_WindMetro == item.getItemId()))
      {
         // Flips the stored mode; refreshMenu then shows the opposite toggle item, and refresh
         // reloads the pages, which read the mode through getMode.
         AppSettings.getInstance2(getActivity()).toggleRewQuoteMode();
         refreshMenu();
         refresh();
         SensorsDataAutoTrackHelper.trackMenuItem(this, item);
         return true;
      }

      // Speech synthesis actions

      else if(R.id.menu_SpeechClose == item.getItemId())
      {
         // When login is required, the speech item opens the quick-login sheet; otherwise it opens
         // a dialog whose confirm leads to SpeechSettingActivity.
         if(true == AppSettings.getInstance2(getActivity()).isLoginRequired())
         {
            if(quickLoginDialog == null)
            {
               quickLoginDialog = new QuickLoginBottomSheetDialog(getActivity(), false ,false);
            }
            quickLoginDialog.show(getFragmentManager() , "Dialog");
         }
         else {
            if(speechSettingDialog == null)
            {
               speechSettingDialog = new RequestSpeechSettingDialog(getActivity(), speechSettingListener);
            }
            speechSettingDialog.show();
         }
      }
      else if(R.id.menu_SpeechPlay == item.getItemId())
      {
         // Starts the TTS check; actual playback begins only when the check result arrives in
         // onActivityResult.
         startSpeech();
      }
      else if(R.id.menu_SpeechStop == item.getItemId())
      {
         stopSpeech();
      }


      // Speech items and unmatched items fall through to the default handling and are tracked
      // afterwards.
      boolean bRet = super.onOptionsItemSelected(item);
      SensorsDataAutoTrackHelper.trackMenuItem(this, item);
      return bRet;
   }


   /**
    *  Implements callback interface(s)
    */

   @Override
   public PrizeQuoteFragment.E_QuotePrizeMode getMode() {
      // Read from AppSettings on every call, so a toggle takes effect as soon as the pages
      // refresh.
      return AppSettings.getInstance2(getActivity()).getQuotePrizeMode();
   }

   @Override
   public void onQuoteRequested(int position, byte name, String type, int pagePosition) {
      // A tap is dropped unless a host callback was found at attach time.
      if(callback != null) {

         // Determine current quote group (or page handler
         int pagePos = viewPager.getCurrentItem();
         // The quotes, title and page type come from the page currently shown; pagePosition is the tapped row.
         PrizeQuoteFragment.QuoteCallback callbackOwner = pagerAdapter.getPageCallback(pagePos);
         // Converts the current page's StockItems to SymbolObj; the result is null when the page
         // reports no quotes.
         ArrayList<SymbolObj> quotes = toSymbolObjs(callbackOwner.getQuotes());

         String title = pagerAdapter.getPageTitle(pagePos).toString();
         // The page type is passed as a decimal string; for example, the 7-day page sends "1".
         callback.onQuoteRequested(displayType, name, type, String.valueOf(pagerAdapter.getPageType(pagePos)) , title, quotes, pagePosition);
      }
   }




   /**
    *  Called when a speech session has been closed
    *
    *  @param status Status value
    */
   @Override
   public void onSessionClosed(int status)
   {
      // Update menu
      menu.findItem(R.id.menu_SpeechPlay).setVisible(true);
      // Swaps the menu back to the play item once the session ends.
      menu.findItem(R.id.menu_SpeechStop).setVisible(false);

      // Determine WAKE_LOCK state
      if(!AppSettings.getInstance2(getActivity()).isWakeLockEnabled())
      {
         // Releases the screen only when the user has not turned on the global wake-lock setting,
         // which keeps the screen on anyway.
         wakeLock.allowScreenOff();
      }

      // showTtsDialog shows nothing for a status whose message text is empty.
      showTtsDialog(status);
   }

   /**
    *  Update visibility of speech menu items
    */
   protected void updateMenuVisibility() {

      // Called before the menu exists, for example from initViews through refreshMenu, so it must
      // return early.
      if(menu == null) return;

      // Play and stop are offered only when voice is on in saved settings and no login is
      // required; otherwise the close item is shown, which leads to login or speech settings.
      if((true == AppSettings.getInstance2(getActivity()).getEnvelopeHelper().load().isVoiceOn()) &&
         (false == AppSettings.getInstance2(getActivity()).isLoginRequired()))
      {
         // Check if a speech session is active
         boolean active = false;
         // Uses currentPosition, the page last selected, to decide whether a session is running.
         PrizeQuoteFragment.QuoteCallback callback = pagerAdapter.getPageCallback(currentPosition);
         if(callback != null)
         {
            active = callback.hasActiveSession();
         }

         // Determine menu state (activate or deactivate)
         if(active == true)
         {
            menu.findItem(R.id.menu_SpeechClose).setVisible(false);
            menu.findItem(R.id.menu_SpeechPlay).setVisible(false);
            menu.findItem(R.id.menu_SpeechStop).setVisible(true);
            // Returns early so that the final line does not hide the stop item while a session is
            // running.
            return;
         }
         else
         {
            menu.findItem(R.id.menu_SpeechClose).setVisible(false);
            menu.findItem(R.id.menu_SpeechPlay).setVisible(true);
         }
      }
      else
      {
         menu.findItem(R.id.menu_SpeechClose).setVisible(true);
         menu.findItem(R.id.menu_SpeechPlay).setVisible(false);
      }

      // In every non-active case the stop item is hidden.
      menu.findItem(R.id.menu_SpeechStop).setVisible(false);

   }
   /**
    *  Refresh action menu
    */
   private void refreshMenu()
   {
      // Menu items do not exist until onCreateOptionsMenu runs.
      if(menu == null) return;

      // Update prize mode and visual type
      if(PrizeQuoteFragment.E_QuotePrizeMode.RewGrid == AppSettings.getInstance2(getActivity()).getQuotePrizeMode())
      {
         // Only one mode toggle is visible at a time: in RewGrid mode the Metro item is offered,
         // and in any other mode the Grid item is offered.
         menu.findItem(R.id.menu_WindGrid).setVisible(false);
         menu.findItem(R.id.menu_WindMetro).setVisible(true);
      }
      else
      {
         menu.findItem(R.id.menu_WindGrid).setVisible(true);
         menu.findItem(R.id.menu_WindMetro).setVisible(false);
      }

      // Update menu
      updateMenuVisibility();

      // Update menu action view behavior
      menu.getItem(0)
         .setOnActionExpandListener(actionExpandListener);

   }
   /**
    *  Stop speech synthesis on the current page
    */
   private void stopSpeech()
   {
      // Ends the session on currentPosition; nothing happens when that page has no callback.
      PrizeQuoteFragment.QuoteCallback callback = pagerAdapter.getPageCallback(currentPosition);
      if(callback != null)
      {
         callback.endSession();

      }
   }


   /**
    *  Start speech synthesis
    */
   private void startSpeech()
   {
      try {
         // Asks the TTS package named in resources to report its installed voice data; the result
         // returns through onActivityResult with request code 2.
         Intent checkIntent = new Intent();
         checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
         checkIntent.setPackage(getString(R.string.mbkui_string_google_tts_package_name));

         this.startActivityForResult(checkIntent, 2);
      } catch(ActivityNotFoundException e) {
         // Error, TTS is not installed on this device
         showTtsDialog(1);
      }
   }

   /**
    *  Check if the TTS engine offers a Traditional Chinese voice
    *
    *  @param checkData Result data of the TTS data check
    *
    *  @return true if Traditional Chinese is available
    */
   private boolean hasTraditionalChineseVoice(Intent checkData) {

      // Retrieve all available voices
      ArrayList<String> voices =
         checkData.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);

      // Check if traditional Chinese is supported
      Locale traditionalChineseLocale = Locale.TRADITIONAL_CHINESE;
      // For Locale.TRADITIONAL_CHINESE (zh_TW) this builds "zho-TWN" from the ISO-3 language and
      // country codes.
      String targetLang =
         traditionalChineseLocale.getISO3Language() +
            "-" +
            traditionalChineseLocale.getISO3Country();
      // Voices comes from the result extra and may be absent, in which case no voice is reported.
      if(voices == null) return false;
      for(String voice : voices)
      {
         // Requires an exact match ignoring case, so "zho-twn" matches but a bare "zho" does not.
         if(voice.equalsIgnoreCase(targetLang))
            return true;
      }

      return false;
   }

   /**
    *  Retrieve window display type based on argument
    *
    *  @return Display type
    */
   private int getDisplayType()
   {
      Bundle args = getArguments();
      // With no arguments the display type defaults to 0.
      if(args == null) return 0;

      return args.getInt("MainMenuViewFlag", 0);
   }

   /**
    *  Create a new instance with the given display type
    */
   public static PrizeQuoteAllFragment newInstance(int type)
   {
      PrizeQuoteAllFragment fragment = new PrizeQuoteAllFragment();

      // The type goes into the arguments Bundle so that it survives fragment re-creation;
      // getDisplayType reads it back at attach.
      Bundle arg = new Bundle();
      arg.putInt("MainMenuViewFlag", type);
      fragment.setArguments(arg);

      return fragment;
   }

   /**
    *  Convert {@link StockItem} to {@link SymbolObj}
    *
    *  @param stocks List of StockItem objects to be converted
    *  @return Converted SymbolObj objects
    */
   private ArrayList<SymbolObj> toSymbolObjs(ArrayList<StockItem> stocks)
   {
      // Null input gives null rather than an empty list, so callers pass null on to the host.
      if(stocks == null) return null;

      ArrayList<SymbolObj> result = new ArrayList<>();
      for(StockItem stock : stocks)
      {
         // Copies only the symbol id, name and service id of each StockItem.
         result.add(new SymbolObj(stock.symbolId, stock.name, stock.serviceId));
      }

      return result;
   }

   /**
    *  Handles results sent to speech synthesis activity call
    *
    *  @param resultCode Result code
    *  @param checkData  Dataset
    */
   private void handleTtsResult(int resultCode, Intent checkData)
   {
      // Result codes not listed below produce neither playback nor a dialog.
      switch (resultCode)
      {
         case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
            // Check if traditional Chinese is supported
            if(true == hasTraditionalChineseVoice(checkData))
            {
               startSpeechPlayback();
               // Returns right after playback starts, so no dialog is shown.
               return;
            }
            else
            {
               // No Traditional Chinese
               showTtsDialog(2);
            }
            break;

         // Bad, missing or missing-volume voice data all show the same status-2 dialog offered
         // when no Chinese voice is found.
         case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
         case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
         case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
            showTtsDialog(2);
            break;
      }
   }

   /**
    *  Start speech synthesis logic
    */
   private void startSpeechPlayback()
   {
      // Start speech synthesis
      PrizeQuoteFragment.QuoteCallback callback = pagerAdapter.getPageCallback(currentPosition);
      if(callback != null)
      {

         // Speech rate and speech type come from saved settings each time playback starts.
         Settings2 settings = AppSettings.getInstance2(getActivity()).getEnvelopeHelper().load();
         double rate = settings.getRateSpeech();
         int portfolioSpeechType = settings.getPortfolioSpeechType();
         // Starts the session on the current page; the page reports its end through
         // onSessionClosed.
         callback.onPriceClicked(rate,portfolioSpeechType);

         // Shows stop in place of play while the session runs.
         menu.findItem(R.id.menu_SpeechPlay).setVisible(false);
         menu.findItem(R.id.menu_SpeechStop).setVisible(true);

         // Determine WAKE_LOCK state
         if(!AppSettings.getInstance2(getActivity()).isWakeLockEnabled())
         {
            // Keeps the screen on during playback unless the global wake-lock setting already does
            // so.
            wakeLock.keepScreenOn();
         }

         // Sends one analytics event per speech type 0, 1 or 2; any other type sends none.
         switch (portfolioSpeechType){
            case 0:
               AlertDialogHelper.send(getActivity(),
                  AppSettings.getInstance2(getActivity()).getAnalyticsId(),getString(R.string.mbroker_app_name),
                  "愛講",
                  "自選報價,輪播");
               break;
            case 1:
               AlertDialogHelper.send(getActivity(),
                  AppSettings.getInstance2(getActivity()).getAnalyticsId(),getString(R.string.mbroker_app_name),
                  "愛講",
                  "自選報價,成交播報");
               break;
            case 2:
               AlertDialogHelper.send(getActivity(),
                  AppSettings.getInstance2(getActivity()).getAnalyticsId(),
                  getString(R.string.mbroker_app_name),
                  "愛講",
                  "自選報價,成交價變動");
               break;
         }
      }


   }
   /**
    *  Page change listener
    */
   private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }

      @Override
      public void onPageSelected(int position) {

         // Menu refresh runs before currentPosition changes, so the active-session check still
         // looks at the page being left.
         refreshMenu();

         //如果正在speech停止播放
         stopSpeech();
         // Updated last, so that stopSpeech above ends the session on the previous page.
         currentPosition = position;

      }
   };

   /**
    *  Menu expansion behavior control class
    */
   private MenuItem.OnActionExpandListener actionExpandListener = new MenuItem.OnActionExpandListener()
   {
      // Switches all six action items between always-shown and shown-if-room; returns early when
      // the menu does not exist yet.
      private void setActionsShown(boolean shown)
      {
         if(menu == null) return;

         if(true == shown)
         {
            // Always show action buttons
            menu.findItem(R.id.menu_SpeechClose)
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.menu_SpeechPlay)
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.menu_SpeechStop)
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.menu_Add_PortfolioQuote)
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.menu_WindGrid)
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.menu_WindMetro)
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
         }
         else
         {
            // Show action buttons only if there is room
            menu.findItem(R.id.menu_SpeechClose)
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.menu_SpeechPlay)
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.menu_SpeechStop)
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.menu_Add_PortfolioQuote)
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.menu_WindGrid)
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.menu_WindMetro)
               .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
         }
      }

      @Override
      public boolean onMenuItemActionExpand(MenuItem item)
      {
         // Let other menu items give up their space
         setActionsShown(false);

         // Returning true lets the action view expand; the same applies to collapse below.
         return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item)
      {
         // Revert to original state
         setActionsShown(true);

         return true;
      }
   };
   /**
    *  Opens speech settings when requested
    */
   private RequestSpeechSettingDialog.SpeechSettingListener speechSettingListener = new RequestSpeechSettingDialog.SpeechSettingListener() {
      @Override
      public void onConfirm() {
         // Opens the speech settings screen when the dialog is confirmed.
         Intent intent = new Intent(getActivity(), SpeechSettingActivity.class);
         startActivity(intent);
      }
   };
   /**
    *  Display message dialog
    *
    *  @param status TTS status
    */
   private void showTtsDialog(int status)
   {
      // An empty message means this status needs no dialog.
      String message = TtsSpeaker.getEngineErrorText(status);
      if(message.isEmpty()) return;

      // Copies status into a final local so that the anonymous listener below can read it.
      final int tmpstatus = status;
      WarnDialog dialog = new WarnDialog(getActivity(), new WarnDialog.WarnDialogListener() {
         @Override
         public void onCancel() {

         }

         @Override
         public void onConfirm() {

            // Statuses 1 (no TTS engine found by startSpeech) and 2 (no usable Chinese voice) make
            // confirm open the store page for the TTS package.
            if(tmpstatus == 1 || tmpstatus == 2){

               String packageName = getString(R.string.mbkui_string_google_tts_package_name);

               try
               {
                  // Tries the store app's market URL first and falls back to the web URL when no
                  // activity can handle it.
                  startActivity(new Intent(Intent.ACTION_VIEW,
                     Uri.parse(getString(R.string.mbkui_string_google_play_market_url) + packageName)));
               }
               catch (ActivityNotFoundException e)
               {
                  startActivity(new Intent(Intent.ACTION_VIEW,
                     Uri.parse(getString(R.string.mbkui_string_google_play_http_url) + packageName)));
               }

            }
         }
      });

      dialog.setContent(message);
      dialog.setConfirmText(getString(R.string.mbkui_string_ok));
      // A cancel button is added only for the statuses whose confirm opens the store.
      if(tmpstatus == 1 || tmpstatus == 2){
         dialog.setCancelText(getString(R.string.mbkui_string_cancel));
      }
      dialog.setHeadingText(getString(R.string.mbroker_app_name));
      dialog.show();
   }
}
