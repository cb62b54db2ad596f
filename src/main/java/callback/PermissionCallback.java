package callback;

import java.util.List;

/**
 * The result of a runtime permission request: all granted, or the permissions denied.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied(List<String> denied);
}
