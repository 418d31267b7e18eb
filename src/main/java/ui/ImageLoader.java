/*
 * Decodes drawable resources into bitmaps using memory-saving options, then applies them as a view
 * background or an image view's bitmap. The argument checks only log and do not stop the call. An
 * out-of-memory failure while decoding yields a null bitmap.
 */
package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

import app.log.DebugLog;

public class ImageLoader {
    /**
     * 從資源檔, 建立BitMap
     * 
     */
    public static Bitmap loadBigBitmap(Context context, int iDrawableId) {
        if (context == null)
            DebugLog.error("RDLOG", "[ImageUtil][bmLoadBigImage]context NULL");
        if (iDrawableId <= 0)
            DebugLog.error("RDLOG", "[ImageUtil][bmLoadBigImage]iDrawableId <= 0");
        
        BitmapFactory.Options BFO = new BitmapFactory.Options();
        // A 16 KB scratch buffer for the decoder to use while reading the stream.
        BFO.inTempStorage = new byte[16 * 1024];
        // ALPHA_8 stores only alpha, at one byte per pixel, which is a quarter of the memory
        // ARGB_8888 uses.
        BFO.inPreferredConfig = Bitmap.Config.ALPHA_8;
        BFO.inPurgeable = true;
        BFO.inInputShareable = true;
        
        InputStream inputStream = context.getResources().openRawResource(iDrawableId);
        Bitmap bmp = null;
        try {
        	bmp = BitmapFactory.decodeStream(inputStream, null, BFO);
        } catch (OutOfMemoryError err) {
        	DebugLog.error("RDLOG", "[ImageUtil][bmLoadBigImage]記憶體不夠 e=" + err.toString());
        }
        // A garbage collection is requested after every decode attempt, successful or not.
        System.gc();

        return bmp;
    }
    
    /**
     * 以圖片資源設定背景
     * 
     * @param drawableId
     *            圖片資源Id
     */
    public static void setBigBackground(Context c, View view, int drawableId) {
        if (view == null)
            DebugLog.error("RDLOG", "[ImageUtil][vSetBigImage]view NULL");
        
        Bitmap bmp = loadBigBitmap(c, drawableId);
        if (bmp == null)
            DebugLog.error("RDLOG", "[ImageUtil][vSetBigImage]bitmap NULL");
        
        // Building the drawable with the resources gives it their screen density for scaling.
        BitmapDrawable bd = new BitmapDrawable(c.getResources(), bmp);
        view.setBackgroundDrawable(bd);
    }
    /**
     * 以圖片資源設定圖片
     * 
     * @param iDrawableId
     *            圖片資源Id
     */
    public static void setBigImage(Context c, ImageView imageView, int iDrawableId) 
    {
        if (imageView == null)
            DebugLog.error("RDLOG", "[ImageUtil][vSetBigImage]imageView NULL");
        
        Bitmap bmp = loadBigBitmap(c, iDrawableId);
        if (bmp == null)
            DebugLog.error("RDLOG", "[ImageUtil][vSetBigImage]bitmap NULL");

        imageView.setImageBitmap(bmp);

    }
    
   
    
}
