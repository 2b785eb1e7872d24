package app.crypto.core;

import android.content.Context;
import android.os.Build;

/**
 * SHA-1 over the device's build description and the app's package name.
 */
public class DeviceFingerprint {

    public byte[] compute( Context context ) {
        String data = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.BOARD + "/" + Build.HARDWARE + "/"
            + Build.FINGERPRINT + "/" + context.getPackageName();
        return Hashes.sha1( data.getBytes() );
    }
}
