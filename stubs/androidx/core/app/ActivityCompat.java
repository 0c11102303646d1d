/*
 * Stand-in for androidx.core.app.ActivityCompat: the registry serves androidx.core:core only as an
 * AAR, which Maven can't put on a compile class path. Only the nested interface that
 * com.jalrorel.sdk.android.Application implements is here.
 */
package androidx.core.app;

public class ActivityCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
