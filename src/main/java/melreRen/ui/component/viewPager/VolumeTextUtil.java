/*
 * Formats trade-volume strings and a scaled ratio into TextViews by cutting digits according to
 * string length. setVolumeText sends type 21 to the channel formatter and every other type to the
 * KM formatter. Both formatters shorten 6–7 character values by three digits and 8+ character
 * values by six. They differ in how they treat decimals and zero, and each logs failures instead
 * of throwing.
 */
package melreRen.ui.component.viewPager;

import android.widget.TextView;

import app.log.DebugLog;

import java.text.DecimalFormat;

public class VolumeTextUtil {

    /**
     * Picks a suffix by the same length bands the formatters use (6–7 characters, 8 or more,
     * shorter), with each band split on whether iSubMarket is 21.
     */
    public static String unitSuffix(String sVolume, byte iSubMarket){
        String sSuffix = "";
        if (sVolume.length()> 5 && sVolume.length()< 8) {
            if(iSubMarket == 21){
                sSuffix = "";
            }else{
                sSuffix = "";
            }
        }else if (sVolume.length()> 7){
            if(iSubMarket == 21){
                sSuffix = "";
            }else{
                sSuffix = "";
            }
        }else{
            if(iSubMarket == 21){
                sSuffix = "";
            }else{
                sSuffix = "";
            }
        }
        return sSuffix;
    }

    //顯示 成交量
    public static void setKMVolume(TextView textView,String sVolume){
        try{
            //5.無條件捨去到整數->不會四捨五入
            if (sVolume.contains(".")) {
                // indexOf(46) finds the same '.' by its char code, so "1234567.8" becomes
                // "1234567" before the length bands are applied.
                sVolume = sVolume.substring(0, sVolume.indexOf(46));
            }
            // Length bands: "1234567" (7) drops three digits to "1234", "123456789" (9) drops six
            // to "123", and 5 or fewer characters are kept as they are.
            if (sVolume.length() > 5 && sVolume.length() < 8) {
                sVolume = sVolume.substring(0, sVolume.length() - 3)  + "";
            }else if (sVolume.length() > 7) {
                sVolume = sVolume.substring(0, sVolume.length() - 6)  + "";
            }else if ((sVolume.equals("0"))) {
                sVolume = "";
            }
            textView.setText(sVolume);
        } catch (Exception e) {
            DebugLog.error("RDLOG", "[VolumeTextView][showKMVol]e=" + e.toString());
        }
    }

    public static void setVolumeText(TextView textView,String sVolume){
        setKMVolume(textView,sVolume);
    }

    //顯示 成交量
    public static void setVolumeText(TextView textView,String sVolume,byte iType){
        if (iType == 21){
            setChannelVolumeText(textView,sVolume);
        }else{
            setKMVolume(textView,sVolume);
        }
    }

    //顯示 成交量 (零量顯示 -)
    public static void setChannelVolumeText(TextView textView,String sVolume){
        try {
            // Unlike setKMVolume, no decimal part is cut first, so the length counts any '.' and
            // the digits after it.
            if (sVolume.length() > 5 && sVolume.length() < 8) {
                sVolume = sVolume.substring(0, sVolume.length() - 3)  + "";
            } else if (sVolume.length() > 7) {
                sVolume = sVolume.substring(0, sVolume.length() - 6)  + "";
            } else if ((sVolume.equals("0")) || (sVolume.equals("-"))) {
                // Returns early so the setText at the end is skipped for both the zero and dash
                // inputs.
                textView.setText("-");
                return;
            }else {
                sVolume += "";
            }
            textView.setText(sVolume);
        } catch (Exception e) {
            DebugLog.error("RDLOG", "[VolumeTextView][showKMVol_Ch]e=" + e.toString());
        }
    }

    //顯示 除以100後的數值
    public static void setRatioText(TextView textView,double dVolume){
        // The division happens before the try, so 12345 becomes 123.45, which is then formatted to
        // two decimals using DecimalFormat's default half-even rounding.
        dVolume /= 100.0D;
        try {
            DecimalFormat df = new DecimalFormat("0.00");
            String sVolume = df.format(dVolume);

            if (sVolume.contains(".")) {
                sVolume = sVolume.substring(0, sVolume.indexOf(46) + 3);
            }
            if (sVolume.length() - 1 > 5 && sVolume.length() - 1 < 8) {
                textView.setText(sVolume.substring(0, sVolume.length() - 4)  + "");
            } else if (sVolume.length() - 1 > 7) {
                textView.setText(sVolume.substring(0, sVolume.length() - 7)  + "");
            }
            // A value that formats to exactly "0.00" is shown as "-".
            if ((sVolume.equals("0.00"))) {
                sVolume = "-";
            }

            textView.setText(sVolume);
        } catch (Exception e) {
            DebugLog.error("RDLOG", "[VolumeTextView][showKMVol]e=" + e.toString());
        }
    }

}
