/*
 * Pairs each region constant with a display name and a small icon drawable, both fixed when the
 * constant is built. Screens read them through the two getters and never change them.
 */
package melreRen.tools;

import com.midero.wellaBex.R;

/**
 * Regions a symbol is traded in (see regions.RegionLookup), with the name and the small icon a
 * screen shows for each.
 */
public class MBkRegionTool {

    public enum E_Region {
        Region_TW("台灣", R.drawable.mbkui_icon_region_tw),
        Region_TWSE("上市", R.drawable.mbkui_icon_region_tw),
        Region_OTC("上櫃", R.drawable.mbkui_icon_region_tw),
        Region_EMBR("興櫃", R.drawable.mbkui_icon_region_tw),
        Region_USSE("美國", R.drawable.mbkui_icon_region_us),
        /**
         * The last three regions pass -1 as their icon, so a caller must check for -1 before
         * loading the drawable.
         */
        Region_IDXM("國際指數", -1),
        Region_FUTURES("期貨", -1),
        Region_OTHERS("其他", -1);

        private final String regionName;
        private final int smallIconRes;

        E_Region(String regionName, int smallIconRes) {
            this.regionName = regionName;
            this.smallIconRes = smallIconRes;
        }

        public String uiGetRegionName() {
            return regionName;
        }

        /**
         * The drawable of the region's small icon, or -1 when the region has none.
         */
        public int uiGetSmallIconRes() {
            return smallIconRes;
        }
    }
}
