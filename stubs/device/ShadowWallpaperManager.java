/*
 * Stand-in for the phone's wallpaper service. Robolectric 4.18.1's own WallpaperManager shadow
 * needs an SDK 36 class and fails on SDK 35; this one keeps the wallpaper bitmap that the app
 * (DesktopSharing: black wallpaper during a session, restored after) sets and reads.
 */
package device;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

    private static Bitmap sWallpaper = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }

    @Implementation
    protected Drawable getDrawable() {
        return new BitmapDrawable(sWallpaper);
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        sWallpaper = bitmap;
    }

    /** The wallpaper the phone shows now. */
    public static Bitmap wallpaper() {
        return sWallpaper;
    }
}
