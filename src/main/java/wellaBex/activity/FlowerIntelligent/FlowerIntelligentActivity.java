/*
 * Hosts the FlowerIntelligentFragment chat screen with a custom toolbar and a banner ad, and
 * connects the fragment's speech requests to the platform speech recognizer. The BaseActivity
 * hooks do the setup: initViews builds the toolbar and loads the ad, bindListeners creates the
 * fragment and takes its SpeechTextListener, and setupContent puts the fragment into the frame
 * layout. When the fragment calls onSpeechRequest, the activity starts recognition with request
 * code 200. onActivityResult takes the first result, strips its whitespace and sends it back
 * through that listener. If recognition cannot start, the user is sent to a store listing instead.
 */
package wellaBex.activity.FlowerIntelligent;

import wellaBex.activity.BaseActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.support.AdHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.midero.wellaBex.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import layout.ScreenAdapter;

import com.google.android.gms.ads.AdListener;

public class FlowerIntelligentActivity extends BaseActivity implements FlowerIntelligentFragment.FlowerCallback {
    private FlowerIntelligentFragment fragment = null;
    /**
     * Taken from the fragment in bindListeners; onActivityResult delivers recognized text through
     * it.
     */
    private FlowerIntelligentFragment.SpeechTextListener speechListener = null;
    protected Toolbar toolbar = null;
    private View toolbarView = null;
    protected TextView titleView = null;
    protected ImageView toolbarImage = null;
    protected android.widget.ImageButton answerButton = null;

    /**
     * Hides the base toolbar and inflates a custom one into toolbarContainer. The image, title and
     * answer button are looked up inside that inflated view and not the activity layout.
     */
    private void setupToolbar() {
        setToolbarVisibility(View.GONE);
        View view = LayoutInflater.from(this).inflate(R.layout.mbkapp_layout_toolbar_style_base_fai, null);
        ((android.view.ViewGroup) findViewById(R.id.toolbarContainer)).addView(view);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarImage = (ImageView) view.findViewById(R.id.toolbar_img);
        titleView = (TextView) view.findViewById(R.id.toolbar_title);
        answerButton = (ImageButton) view.findViewById(R.id.toolbar_ans);
        titleView.setText(getString(R.string.mbkapp_string_action_bar_fai));
    }
    /**
     * Null or empty input gives "". Otherwise spaces, tabs and line breaks are removed, e.g. "red
     * rose\n" becomes "redrose".
     */
    private String removeWhitespace(String s) {
        if (s != null && !s.isEmpty()) {
            return Pattern.compile("\\s*|\t|\r|\n").matcher(s).replaceAll("");
        }
        return "";
    }
    /**
     * The prompt text appears in the recognizer's own screen.
     */
    private void startVoiceRecognition(){
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "試著說些什麼呢？");
        try {
            // 此功能是要借由google的語音辨識
            startActivityForResult(intent, 200);
        }catch (Exception e) {
            // When no activity can handle recognition, this opens the listing of the named package
            // in the store app, and falls back to the web store page if no store app handles the
            // market URI.
            e.printStackTrace();
            try {
                Uri uri = Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(marketIntent);
            } catch (ActivityNotFoundException anfe) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox");
                Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(webIntent);
            }
        }
    }
    @Override
    protected int getLayoutId(){return R.layout.mbkapp_layout_activity_flowerintelligent;}

    /**
     * Only calls the default onAdLoaded and adds no behavior of its own.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    };
    private LinearLayout adContainer;
    private AdView adView;

    @Override
    protected void initViews(){
        super.initViews();
        setupToolbar();
        adContainer = (LinearLayout) findViewById(R.id.LinearLayout_AdView);
        adView = (AdView) this.findViewById(R.id.publisherAdView);
        // AdHelper gets the ad view before loading so it can set its visibility.
        AdHelper.updateAdViewVisibility(this.getApplicationContext(), this.findViewById(R.id.publisherAdView));
        adView.setAdListener(adListener);
        // A default request with no targeting extras.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void setupContent(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment's toString value serves as its tag.
        fragmentTransaction.replace(R.id.frameLayout, fragment, fragment.toString());
        fragmentTransaction.commit();
    }

    /**
     * Creates the fragment here only if none exists yet. setupContent and speechListener both use
     * it without a null check.
     */
    @Override
    protected void bindListeners() {
        if(fragment == null){
            fragment = new FlowerIntelligentFragment();
        }
        // Captured once here; later recognition results all go to this listener.
        speechListener = fragment.getSpeechListener();
        answerButton.setOnClickListener(new View.OnClickListener()
        {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // Opens a fixed image address with ACTION_VIEW in whatever app the system picks.
                Uri uri = Uri.parse("https://images.brokerapp.example/iwow/002.jpg");
                Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(myIntent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    protected void setupStatusBar(ScreenAdapter screenadapter) {
        super.setupStatusBar(screenadapter);
        // The title is adapted only when it exists, while the other views are passed as they are.
        if (titleView != null) {
            screenadapter.adaptTextView(titleView);
        }
        screenadapter.adaptView(toolbarImage);
        screenadapter.adaptView(adContainer);
        screenadapter.adaptView(answerButton);
    }

    @Override
    protected void onAppClosing() {

    }

    @Override
    public void onSessionTimeout() {
        // Closes the screen when the session expires.
        finish();
    }


    @Override
    protected void onPostCreate() {

    }

    @Override
    protected void onRefreshRequested() {

    }

    @Override
    protected void onControllerReset() {

    }

    @Override
    protected boolean handleCustomMessage(Message message) {
        return false;
    }
    @Override
    public void onSpeechRequest() {
        startVoiceRecognition();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 200 is handled, and cancelled or failed recognitions are ignored.
        switch(requestCode) {
            case 200: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ArrayList<String> results = bundle.getStringArrayList(RecognizerIntent.EXTRA_RESULTS);

                        // With no result list there is nothing to deliver.
                        if (results == null) return;

                        // Sends the recognizer's first, most likely candidate to the fragment with
                        // its whitespace removed.
                        speechListener.onSpeechText(removeWhitespace(results.get(0)));
                    }
                }
            }
        }
    }

    @Override
    public void onSymbolsReady() {

    }


}
