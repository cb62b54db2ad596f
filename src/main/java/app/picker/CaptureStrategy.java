/*
 * Immutable holder for camera-capture settings: a public-storage flag, an authority string and an
 * optional directory, which the two-argument constructor leaves null.
 */
package app.picker;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority) {
        this(isPublic, authority, null);
    }

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
