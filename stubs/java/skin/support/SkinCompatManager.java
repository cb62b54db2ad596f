// Stand-in for skin-support's SkinCompatManager (skin-support, not served).
// Loading the "dark" skin switches AppCompat to night mode; restoring the default theme switches it back.
package skin.support;

import androidx.appcompat.app.AppCompatDelegate;

public class SkinCompatManager {

    private static final SkinCompatManager instance = new SkinCompatManager();

    public interface SkinLoaderListener {
    }

    public static SkinCompatManager getInstance() {
        return instance;
    }

    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        AppCompatDelegate.setDefaultNightMode("dark".equals(skinName)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public void restoreDefaultTheme() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
