/*
 * Adapts the chart settings in ProfileStore into MBkTaList rows for the selected tab and gives
 * each row a width. It also turns ProfileStore changes into modification events. getInstance saves
 * the Context statically, and sendEvent needs it later to reach AppSettings. loadData adds the
 * custom profile and registers this object as an observer; once the store is marked ready, later
 * loadData calls do nothing. As a ChartConfigLoader filter, it accepts only the indices in
 * visibleIndices.
 */
package app.stocktab;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.AppSettings;
import app.chart2.Category;
import app.chart2.ChartConfigLoader;
import app.chart2.Profile;
import app.chart2.ProfileStore;
import app.info.ModifyTimeStore;

import melreRen.fragment.MBkTa.MBkTaContainer.MBkTaList;
import melreRen.fragment.MBkTa.MBkTaSetting.MBkTaSettingData.MBkTaSettingDataKeyRecorder;

public class ConfigStore implements ChartConfigLoader.ConfigFilter, Observer {
    private static Context appContext;
    public static final ConfigStore INSTANCE = new ConfigStore();

    private final ProfileStore settingsStore = ProfileStore.getInstance();
    /**
     * Profile index used as firstKey in every key built for the primary list, the fallback list
     * and updateSelection.
     */
    private int selectedTab = 0;

    /**
     * totalWidth and itemWidth size the fallback list; baseOffset and stepSize size the primary
     * list.
     */
    private final int totalWidth = 580;
    private final int itemWidth = 122;
    private final int baseOffset = 308;
    private final int stepSize = 81;
    private final Integer[] visibleIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 31};

    public ConfigStore() {
    }

    public static ConfigStore getInstance(Context context) {
        appContext = context;
        return INSTANCE;
    }

    /**
     * Gives the first row slot 0 and width baseOffset - (n - widthFactor) * stepSize; each later
     * row gets stepSize. For example, 2 categories give 308 - 81 = 227 plus 81, which sums to 308.
     * 5 categories give widthFactor 2, so the first row is 308 - 3*81 = 65. Output stops at three
     * rows.
     */
    public ArrayList<MBkTaList> createPrimaryList() {
        MBkTaSettingDataKeyRecorder key = new MBkTaSettingDataKeyRecorder();
        key.firstKey = selectedTab;

        ArrayList<Category> categories = settingsStore.getEnabledGroups(key);
        boolean[] flags = settingsStore.getFlags(key);
        ArrayList<MBkTaList> result = new ArrayList<>();

        int slotIndex = 0;
        int flagIdx = 0;
        boolean first = true;
        int widthFactor = categories.size() > 3 ? 2 : 1;

        for (Category group : categories) {
            if (!first) {
                // advance past disabled slots
                while (flagIdx <= 2 && !flags[2 - flagIdx]) flagIdx++;
                flagIdx++;
                slotIndex = computeSlot(flagIdx);
            }

            MBkTaSettingDataKeyRecorder clonedKey = key.clone();
            clonedKey.secondKey = slotIndex;
            result.add(new MBkTaList(
                    clonedKey,
                    group,
                    first ? baseOffset - (categories.size() - widthFactor) * stepSize : stepSize,
                    true
            ));
            if (result.size() >= 3) break;
            first = false;
        }

        return result;
    }

    /**
     * Builds one row whose category lists a single function, 1, which equals thirdKey. The row's
     * width is 1.
     */
    public ArrayList<MBkTaList> createDefaultList() {
        MBkTaSettingDataKeyRecorder key = new MBkTaSettingDataKeyRecorder();
        key.thirdKey = 1;

        Category group = new Category();
        ArrayList<Integer> functions = new ArrayList<>();
        functions.add(key.thirdKey);
        group.setFunctions(functions);

        ArrayList<MBkTaList> result = new ArrayList<>();
        result.add(new MBkTaList(key, group, 1, true));
        return result;
    }

    /**
     * Uses the same slot walk as createPrimaryList but keeps every category. Widths always sum to
     * 580: 3 categories give 580 - 2*122 = 336, plus 122 and 122.
     */
    public ArrayList<MBkTaList> createFallbackList() {
        MBkTaSettingDataKeyRecorder key = new MBkTaSettingDataKeyRecorder();
        key.firstKey = selectedTab;

        ArrayList<Category> categories = settingsStore.getEnabledGroups(key);
        boolean[] flags = settingsStore.getFlags(key);
        ArrayList<MBkTaList> result = new ArrayList<>();
        int slotIndex = 0, flagIdx = 0;
        boolean first = true;

        for (Category group : categories) {
            if (!first) {
                // advance past disabled slots
                while (flagIdx <= 2 && !flags[2 - flagIdx]) flagIdx++;
                flagIdx++;
                slotIndex = computeSlot(flagIdx);
            }

            MBkTaSettingDataKeyRecorder clonedKey = key.clone();
            clonedKey.secondKey = slotIndex;
            result.add(new MBkTaList(
                    clonedKey,
                    group,
                    first ? totalWidth - (categories.size() - 1) * itemWidth : itemWidth,
                    true
            ));
            first = false;
        }

        return result;
    }

    /**
     * Always uses profile 0, slot 0, whatever selectedTab is.
     */
    public ArrayList<MBkTaList> createSingleList() {
        MBkTaSettingDataKeyRecorder key = new MBkTaSettingDataKeyRecorder();
        key.firstKey = 0;
        key.secondKey = 0;

        Category group = settingsStore.getGroupFor(key);
        ArrayList<MBkTaList> result = new ArrayList<>();
        result.add(new MBkTaList(key, group, 1, true));
        return result;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public int computeSlot(int index) {
        return settingsStore.mapIndex(index);
    }

    public String getTitle(int index) {
        return settingsStore.getProfile(index).getName();
    }

    public int getTabCount() {
        return settingsStore.getProfileCount();
    }

    public void setSelectedTab(int pos) {
        selectedTab = pos;
    }

    /**
     * Stores the flag under the current selectedTab, so a tab change before this call moves where
     * the flag is written.
     */
    public void updateSelection(int slot, boolean selected) {
        MBkTaSettingDataKeyRecorder key = new MBkTaSettingDataKeyRecorder();
        key.firstKey = selectedTab;
        key.secondKey = slot;
        settingsStore.setFlag(key, selected);
    }

    public String getUnsupportedMessage(int index) {
        return "不支援的線圖";
    }

    /**
     * Relies on appContext having been set by an earlier getInstance call.
     */
    public void sendEvent(String msg) {
        ModifyTimeStore store = new ModifyTimeStore(AppSettings.getInstance2(appContext).getAppName());
        store.markModified(msg);
    }

    @Override
    public boolean shouldLoad(int index) {
        // Builds a new list on every call and searches it. Only 0 through 24 and 31 pass.
        List<Integer> visibleList = new ArrayList<>(Arrays.asList(visibleIndices));
        return visibleList.contains(index);
    }

    public void loadData(Context context) {
        // Prevents a second call from clearing the profiles and adding them again.
        if (settingsStore.isReady()) return;

        settingsStore.clearProfiles();
        // The base directory and the file name are joined with no separator added between them.
        String filePath = String.format("%s%s", AppSettings.getInstance2(context).getBaseDirectory(), "TA.data");

        settingsStore.addProfile(context, new Profile(filePath, "自設", 1, true, null), AppSettings.getInstance2(context).getConfigSource(), 0, this);
        settingsStore.addObserver(this);
        settingsStore.setReady(true);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof ProfileStore) {
            sendEvent("自設");
        }
    }
}
