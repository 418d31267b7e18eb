/*
 * Prepares a screenshot for sharing. captureScreen grabs the window, and buildShareIntent stamps a
 * centered logo, writes share.png under imagePath and wraps the file in an ACTION_SEND image
 * intent. normalize sets the defaults after construction: an empty path, scale 0.5 when outside
 * (0, 1], and the bundled logo when the id is not positive. buildShareIntent returns null when the
 * path is empty or the bitmap is null.
 */
package ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

import app.log.DebugLog;
import com.midero.wellaBex.R;

public class ShareImageHelper {
    public boolean withLogo = false;
    public int logoResId = 0;
    public double logoScale = 0.0;
    public String imagePath = null;
    
    public ShareImageHelper() {
        normalize();
    }
    
    public ShareImageHelper(boolean withLogo, int logo, double scale, String path) {
        this.withLogo = withLogo;
        logoResId = logo;
        logoScale = scale;
        imagePath = path;
        normalize();
    }
    
    private File saveToFile(Bitmap toSave) {
        if(true == imagePath.isEmpty() || toSave == null) {
            return null;
        }
        
        FileOutputStream out = null;
        File imageFile = new File(imagePath + "/share.png");

        // An existing file is deleted first, so the new PNG fully replaces it; both File forms
        // name share.png in imagePath.
        if(imageFile.exists()) {
            imageFile.delete();
            imageFile = new File(imagePath, "share.png");
        }

        try {
            out = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 100 has no effect.
            toSave.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        }
        catch(Exception e) {
            DebugLog.logException("RDLog:", e);
        }

        return imageFile;
    }
    
    private void normalize() {
        if(imagePath == null) {
            imagePath = "";
        }
        
        if(logoScale <= 0.0 || logoScale > 1.0) {
            logoScale = 0.5;
        }
        
        if(logoResId <= 0) {
            logoResId = R.drawable.share_logo;
        }
    }

    public void drawLogo(Context ctx, Bitmap target) {
        if(ctx == null || target == null) {
            return;
        }
        
        Canvas canvas = new Canvas(target);
        Drawable logo = null;
        try {
            Resources res = ctx.getResources();
            logo = res.getDrawable(logoResId);

            if(logo == null) {
                return;
            }
        }
        catch(Resources.NotFoundException e) {
            DebugLog.logException("RDLog", e);
            return;
        }
        
        int logoWidth, logoHeight, logoX, logoY;
        // The logo width is logoScale times the bitmap width, and the height keeps the logo's
        // aspect ratio. For example, a 1080-wide bitmap at 0.5 with a 200x100 logo gives 540x270,
        // drawn at x 270.
        logoWidth = (int)(target.getWidth() * logoScale);
        logoHeight = logo.getIntrinsicHeight() * logoWidth / logo.getIntrinsicWidth();
        
        logoX = (target.getWidth() - logoWidth) / 2;
        logoY = (target.getHeight() - logoHeight) / 2;

        logo.setBounds(logoX, logoY, logoX + logoWidth, logoY + logoHeight);
        logo.draw(canvas);
    }

    public Intent buildShareIntent(Context ctx, Bitmap sourceImage) {
        drawLogo(ctx, sourceImage);
        
        File theFile = saveToFile(sourceImage);
        Intent share = null;

        if (theFile != null) {
            share = new Intent();
            Uri uri = null;
            
            // Above Q, a content URI comes from the app's FileProvider, using the package name
            // plus ".provider" as authority. Older versions get a raw file URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                uri = FileProvider.getUriForFile(
                    ctx
                    , ctx.getPackageName() + ".provider"
                    , theFile
                );
            }
            else {
                uri = Uri.parse("file://" + theFile.getAbsolutePath());
            }
            
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("image/*");
        }
        
        // From N on, the VM policy is replaced with an empty one, which drops StrictMode's check
        // on file URIs sent in intents.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        return share;
    }
    
    public Bitmap captureScreen(Activity act) {
        View root = act.getWindow().getDecorView();
        // The drawing cache is enabled so that getDrawingCache holds the current frame; it is
        // turned off again before each return.
        root.setDrawingCacheEnabled(true);
        Bitmap screen = null;
        Bitmap nbmp = null;
        
        try {
            // The cache is copied, because the view may reuse or clear the cache bitmap.
            screen = Bitmap.createBitmap(root.getDrawingCache());

            int statusBarHeight = 0;

            ActionBar bar = act.getActionBar();

            // With a visible action bar, the full copy is returned uncropped.
            if(bar != null && true == bar.isShowing()) {
                root.setDrawingCacheEnabled(false);
                return screen;
            }

            View ctn = act.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
            // The content view's top is the height cut off; for example, a 1920-high capture with
            // top 63 becomes 1857 high.
            statusBarHeight = ctn.getTop();

            nbmp = Bitmap.createBitmap(
                screen
                , 0
                , statusBarHeight
                , screen.getWidth()
                , screen.getHeight() - statusBarHeight
                , null
                , true
            );
        }
        catch(OutOfMemoryError err) {
            DebugLog.debug("RDLog", err.toString());
        }
        
        root.setDrawingCacheEnabled(false);
        return nbmp;
    }
}
