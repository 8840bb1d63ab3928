// Test-only: Robolectric 4.18's WallpaperManager shadow names this class of a later Android than the
// android-all 15 jar used here; this empty stand-in lets WallpaperManager load in tests.
package android.app.wallpaper;

import android.util.SparseArray;

public final class WallpaperDescription {
    public SparseArray<android.graphics.Rect> getCropHints() {
        return new SparseArray<>();
    }
}
