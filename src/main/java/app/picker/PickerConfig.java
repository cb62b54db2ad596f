/*
 * Holds picker settings in one process-wide instance created lazily by a holder class. create()
 * hands back that same instance after reset() restores every field to its default, so each new
 * configuration overwrites the previous one instead of producing a separate object. The query
 * methods derive selection and media-type decisions from whatever the fields hold at the time of
 * the call.
 */
package app.picker;

import com.quatafen.tt.R;
import com.zhihu.matisse.MimeType;

import java.util.List;
import java.util.Set;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

public final class PickerConfig {


    public boolean originalEnable;
    public int maxSelectable;
    public List<Filter> filters;
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public int maxSize;
    public int previewMode;
    public int videoSelectMode;
    public int orientation;
    public boolean enableCrop;
    public boolean countable;
    public OnCheckedListener checkedListener;
    public OnSelectedListener selectedListener;
    public int selectionMode;
    public Set<MimeType> mimeTypes;
    public int gridSize;
    public int themeResId;
    public boolean thumbnailsDisabled;
    public boolean reselectable;
    public ImageEngine imageEngine;
    public float thumbnailScale;
    public boolean allowCamera;
    public boolean allowOrientationChange;

    private PickerConfig() {
    }

    /**
     * Use this to start a fresh configuration; getInstance alone returns whatever values the last
     * caller left in place.
     */
    public static PickerConfig create() {
        PickerConfig config = PickerConfig.getInstance();
        config.reset();
        return config;
    }

    public static PickerConfig getInstance() {
        return PickerConfig.InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is initialised only on first access to INSTANCE, which gives lazy,
     * thread-safe creation through JVM class initialisation.
     */
    private static final class InstanceHolder {
        private static final PickerConfig INSTANCE = new PickerConfig();
    }

     private void reset() {
        mimeTypes = null;
        originalEnable = false;
        selectionMode = 1;
        orientation = 0;
        countable = true;
        maxSelectable = 3;
        filters = null;
        capture = false;
        captureStrategy = null;
        maxSize = Integer.MAX_VALUE;
        gridSize = 0;
        previewMode = 0;
        videoSelectMode = 0;
        thumbnailScale = 0.5f;
        themeResId = R.style.Matisse_Zhihu;
        imageEngine = new GlideEngine();
        reselectable = true;
        thumbnailsDisabled = false;
        allowCamera = false;
        enableCrop = false;
        allowOrientationChange = true;
    }

    public boolean hasRequestedOrientation() {
        // Only -1 counts as no request, so the default of 0 set by reset() reports true.
        return orientation != -1;
    }

    public boolean isDefaultMimeType() {
        return capture && MimeType.ofGif().equals(mimeTypes);

    }

    public boolean isImageOnly() {
        return capture && MimeType.ofImage().containsAll(mimeTypes);

    }

    public boolean isVideoOnly() {
        return capture && MimeType.ofVideo().containsAll(mimeTypes);

    }

    /**
     * Disabled thumbnails override everything; otherwise selection mode 1, or preview mode 1
     * together with video select mode 1, yields single selection. With the reset defaults, where
     * selection mode is 1, this returns true.
     */
    public boolean isSingleSelection() {
        if (thumbnailsDisabled) {
            return false;
        }
        return selectionMode == 1 ||
                (previewMode == 1 && videoSelectMode == 1);
    }

}
