package androidx.core.app;

/** Stand-in for AndroidX core's ActivityCompat (Google's Maven is unreachable): the callback only. */
public class ActivityCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
