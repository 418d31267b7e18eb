/*
 * A base fragment that listens to a shared VikiRequester only while it is resumed. onResume adds
 * it as a listener, and onPause removes it from the instance getTracker returns for the current
 * dev-mode setting. onViewCreated updates the visibility of the publisherAdView before the parent
 * runs. The response callbacks do nothing here and are left for subclasses to override.
 */
package wellaBex.activity;

import android.os.Bundle;
import android.view.View;

import com.midero.wellaBex.R;

import melreRen.base.MBkUIFragment;

import app.support.AdHelper;
import app.AppSettings;

import viki.ResponseListener;
import viki.VikiRequester;

import fai.FaiResponse;

public abstract class BaseFragment extends MBkUIFragment implements ResponseListener {

    protected VikiRequester tracker = null;

    /**
     * The requester is shared, so onPause detaches from the same instance onResume attached to.
     */
    protected VikiRequester getTracker() {
        return VikiRequester.getInstance(AppSettings.getInstance2(getContext()).isDevMode());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker field is filled here, but onPause and onResume call getTracker instead of
        // reading it.
        tracker = VikiRequester.getInstance(AppSettings.getInstance2(getContext()).isDevMode());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getTracker() != null) {
            getTracker().removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VikiRequester tracker = getTracker();
        if (tracker != null) {
            tracker.addListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AdHelper.updateAdViewVisibility(getContext(), view.findViewById(R.id.publisherAdView));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onSuccess(FaiResponse response) {

    }
}
