/*
 * Holds one app-wide Typeface loaded from the assets; the holder is created on the first
 * getInstance call. loadFromAsset reuses the softly held typeface when asked for the same font
 * path and it has not been reclaimed, and otherwise creates it again. getTypeface returns whatever
 * the last load produced, or null before any load.
 */
package app.util2;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.lang.ref.SoftReference;

/**
 * Caches fonts :].
 */
public class FontCache {

    public static FontCache instance;

    private SoftReference<Typeface> cachedReference;

    private String cachedFont;

    public Typeface typeface;

    public static FontCache getInstance() {
        if (instance == null) {
            instance = new FontCache();
        }
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void loadFromAsset(AssetManager assets, String font) {
        if (cachedReference != null && font != null && font.equals(cachedFont)) {
            typeface = cachedReference.get();
        } else {
            typeface = null;
        }
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, font);
            cachedReference = new SoftReference<Typeface>(typeface);
            cachedFont = font;
        }
    }
}
