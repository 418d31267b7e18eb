/*
 * Holds one update or bulletin record as strings and answers whether the running version must
 * update, may update or needs no update. Flags default to "N" and text fields to empty.
 */
package app.update;

public class UpdateInfo {
    public String appId = "";
    public String title = "";
    public String content = "";
    public String url = "";
    public String minVersion = "";
    public String popupFlag = "N";
    public String updateFlag = "N";
    public String downloadUrl = "";
    public String remark = "";
    public String forceFlag = "N";
    public String forceUpdateDate = "";
    public String noticeId = "";
    public String bulletinNumber = "";

    public Boolean isForceUpdate(){
        //判断是否强制更新
        return (forceFlag.equals("Y") || forceFlag.equals("y"));
    }

    public Boolean needsUpdate(String currentVersion){
        //判断是否需要更新
        //比对App的Version號碼
        //格式為 3.2.1
        if(minVersion.length() == 0) return false;
        // Compares the dot-separated parts from left to right, up to minVersion's length. 3.1.9
        // against 3.2.0 is true at the second part, 3.2 against 3.2.1 is true because the current
        // version runs out, and 3.2.1 against 3.2 is false. Any non-numeric part ends with false.
        String[] CurrentVersionNoArray = currentVersion.split("\\.");
        String[] VersionNoArray = minVersion.split("\\.");
        int currentPart,minPart;
        try {
            for (int i = 0; i < VersionNoArray.length; i++) {
                if (CurrentVersionNoArray.length > i) {
                    currentPart = Integer.parseInt(CurrentVersionNoArray[i]);
                    minPart = Integer.parseInt(VersionNoArray[i]);
                } else {
                    return true;
                }
                if (currentPart < minPart) { return true; }
                else if (currentPart > minPart) { return false; }
            }
        }catch (java.lang.NumberFormatException e) { e.printStackTrace();}
        return false;
    }

    public Boolean shouldPromptUpdate(String currentVersion){
        // Unlike the force and popup flags, only an upper-case "Y" counts here.
        return (updateFlag.equals("Y") && needsUpdate(currentVersion));
    }

    public boolean needsForceUpdate(String currentVersion){
        return isForceUpdate() && needsUpdate(currentVersion);
    }

    public boolean hasOptionalUpdate(String currentVersion){
        return shouldPromptUpdate(currentVersion);
    }

    public boolean hasBulletin(){
        return popupFlag.equals("Y") || popupFlag.equals("y");
    }

}
