/*
 * Base for the indicator-setting fragments. It reads the indicator type (default 1) and the
 * normalized page type (default 0) from the fragment arguments, and holds a profile field for
 * subclasses.
 */
package melreRen.fragment.MBkTa.MBkTaSetting;

import android.os.Bundle;

import melreRen.base.MBkUIFragment;

import app.chart2.Profile;

import melreRen.fragment.MBkTa.IndicatorConfig;

public abstract class MBkTaSettingBaseFragment extends MBkUIFragment {

    protected Profile profile = null;

    protected int getIdctType(){
        Bundle args = getArguments();
        return args==null? 1: args.getInt("BUNDLE_KEY_INT_IDCT_TYPE", 1);
    }

    int getPageType(){
        Bundle args = getArguments();
        return args==null? 0: IndicatorConfig.normalizePeriodType(args.getInt("BUNDLE_KEY_INT_PAGE_POSITION", 0));
    }

}
