package wellaBex.activity;

import android.os.Bundle;
import android.view.View;

import com.midero.wellaBex.R;

import melreRen.base.MBkUIFragment;

import app.support.AdHelper;
import app.AppSettings;

import tracking.PageCallback;
import tracking.TrackerHelper;

import response.FaiResponse;

/**
 * Base fragment that attaches itself to a tracker while resumed and detaches on pause.
 */
public abstract class BaseFragment extends MBkUIFragment implements PageCallback {

    protected TrackerHelper tracker = null;

    /**
     * Each call builds a new TrackerHelper, so onPause detaches from a different instance than the
     * one onResume attached to.
     */
    protected TrackerHelper getTracker() {
        return TrackerHelper.create(AppSettings.getInstance2(getContext()).isDevMode());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = TrackerHelper.create(AppSettings.getInstance2(getContext()).isDevMode());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getTracker() != null) {
            getTracker().detach(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackerHelper tracker = getTracker();
        if (tracker != null) {
            tracker.attach(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Ad visibility is set before the superclass handles the view.
        AdHelper.updateAdViewVisibility(getContext(), view.findViewById(R.id.publisherAdView));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onFailure(FaiResponse response) {

    }
}
