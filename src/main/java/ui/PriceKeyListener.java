/*
 * A key listener for unsigned decimal fields. It first applies the base digit filter, then rejects
 * any edit that would leave more digits after the point than decimalPlaces. decimalPlaces defaults
 * to 2, and negative values are ignored.
 */
package ui;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

public class PriceKeyListener extends DigitsKeyListener 
{
    private int decimalPlaces = 2;
    
    public PriceKeyListener() 
    {
        // The arguments mean no sign and decimal allowed, so the base filter accepts digits and a
        // point.
        super(false,true);
    }
   
    public void setDecimalPlaces(int decimal_places)
    {
    	if(decimal_places>=0)
    	{
    		decimalPlaces = decimal_places;
    	}
    }
    
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
    {
        // 使用指定的最底層
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);

        // if changed, replace the source
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;

        // if deleting, source is empty
        // and deleting can't break anything
        if (len == 0) {
            return source;
        }

        int destLen = dest.length();

        // Find the position of the decimal.
        // find dot
        boolean dotStart = false;
        int aIndex = 0;
        // 若是在小數點之前的位置鍵入資料,判斷長度是否超過的小數點之後
        for (; aIndex < dstart; aIndex++) 
        {
            if (dest.charAt(aIndex) == '.') 
            {
                dotStart = true;
                aIndex++;
                break;
            }
        }
        if (dotStart) {
            // The point lies before the edit. For example, dest "1.2" with "34" typed at the end
            // gives 3 - 2 + 2 = 3, which is over 2, so the input is dropped.
            int decimalCount = destLen - aIndex + len;
            if (decimalCount <= decimalPlaces) {
                return new SpannableStringBuilder(source, start, end);
            } else {
                return "";
            }
        }
        
        // 若是在小數點之後輸入資料,只要檢查小數點是否有被加入
        for (int j = start; j < end; j++) 
        {
            if (source.charAt(j) == '.') 
            { // found a dot
                j++;
                // The typed text has a point. Digits after it are added to the dest characters
                // after the cursor; ".123" typed into an empty field gives 0 - 0 + 3 = 3 and is
                // rejected.
                int decimalCount = destLen - dend + (end - j);
                if (decimalCount > decimalPlaces) {
                    return "";
                } else {
                    break;
                }
            }
        }
        
        return new SpannableStringBuilder(source, start, end);
    }
}
