/*
 * Each init variant checks its arguments and returns a numeric code before any work, then hands
 * off to start. start builds a SessionPayload and concatenates chosen entries into a device key,
 * which it passes to initSessionKey. Any exception while the key is built becomes 1400. The object
 * also serves as its own Factory and gives root and emulator checks based on build properties,
 * fixed file paths and the telephony operator name.
 */
package app.crypto.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ralronia.mobile200.embeddedsdk.EmbeddedSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The EmbeddedSdk that EmbeddedSdkFactory hands out. init builds the device session from the
 * serial number, the label or signatures and, when lock is set, this device's values; the
 * overloads without a lock flag that take a Context lock to the device.
 */
public class EmbeddedSdkInstance extends EmbeddedSdkImpl implements EmbeddedSdk, Factory<EmbeddedSdk> {

    private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk" };

    @Override
    public EmbeddedSdk newInstance() {
        // Returns this object instead of a new one, so every newInstance call yields the same
        // instance.
        return this;
    }

    @Override
    public int init( final byte[] serialNumber, final Context context ) {
        // Passes an empty label rather than null, so start takes the label path with a null id
        // list, and the null-label check of the other overloads does not apply.
        return start( serialNumber, context, true, "", null, true );
    }

    @Override
    public int init( final byte[] serialNumber, final Context context, final String label ) {
        return init( serialNumber, context, label, true );
    }

    @Override
    public int init( final byte[] serialNumber, final Context context, final List<String> signatures ) {
        return init( serialNumber, context, signatures, true );
    }

    @Override
    public int init( final byte[] serialNumber, final Context context, final List<String> signatures, final boolean lock ) {
        if ( signatures == null || signatures.isEmpty() ) {
            // A null or empty signature list is refused with 1446, the same code start returns for
            // an empty serial number.
            return 1446;
        }
        return start( serialNumber, context, true, null, signatures, lock );
    }

    @Override
    public int init( final byte[] serialNumber, final Context context, final String label, final boolean lock ) {
        if ( label == null ) {
            return 1440;
        }
        return start( serialNumber, context, true, label, null, lock );
    }

    @Override
    public int init( final byte[] serialNumber, final Context context, final String label, final String signature, final boolean lock ) {
        if ( label == null ) {
            return 1440;
        }
        if ( signature == null || signature.isEmpty() ) {
            return 1446;
        }
        // Label and signature travel together as a two-element id list, so start uses initWithList
        // and receives a null label.
        return start( serialNumber, context, true, null, Arrays.asList( label, signature ), lock );
    }

    @Override
    public int init( final byte[] serialNumber, final String label, final String signature ) {
        if ( label == null ) {
            return 1440;
        }
        if ( signature == null || signature.isEmpty() ) {
            return 1446;
        }
        // needsContext and lock are both false, so no Context is needed, no DeviceInfoProvider is
        // created, and only the serial, label and signature feed the key.
        return start( serialNumber, null, false, null, Arrays.asList( label, signature ), false );
    }

    /**
     * The device key joins the signed serial and label, the signed ids and, when locked, the
     * signed device ids and the device fingerprint; the serial number is the secret key.
     */
    private int start( byte[] serialNumber, Context context, boolean needsContext, String label, List<String> ids, boolean lock ) {
        if ( serialNumber == null || serialNumber.length == 0 ) {
            return 1446;
        }
        // The Context is checked only when the caller requires it; the context-free overload
        // passes null with needsContext set to false.
        if ( needsContext && context == null ) {
            return 2143;
        }
        DeviceDataSource provider = null;
        if ( lock ) {
            // Locking reads device values through DeviceInfoProvider. An empty Android id stops
            // init with 2147 before any payload work.
            provider = new DeviceInfoProvider( context );
            if ( provider.getAndroidId().isEmpty() ) {
                return 2147;
            }
        }
        try {
            // The serial bytes are read as UTF-8 to form the app id for the payload. The same raw
            // bytes go to initSessionKey as the secret.
            String appId = new String( serialNumber, StandardCharsets.UTF_8 );
            SessionPayload payload = new SessionPayload();
            if ( ids == null ) {
                payload.init( provider, appId, label, false );
            } else {
                payload.initWithList( provider, appId, ids, false );
            }
            // The order of the writes fixes the key layout: the hashed id comes first, then each
            // value entry in list order, then, when locked, the device id, Android id, provider
            // payload and hashed data. Reordering them changes the derived key.
            ByteArrayOutputStream deviceKey = new ByteArrayOutputStream();
            deviceKey.write( payload.getValue( SessionPayload.TYPE_HASHED_ID ) );
            for ( byte[] entry : payload.getValues() ) {
                deviceKey.write( entry );
            }
            if ( lock ) {
                deviceKey.write( payload.getValue( SessionPayload.TYPE_DEVICE_ID ) );
                deviceKey.write( payload.getValue( SessionPayload.TYPE_ANDROID_ID ) );
                deviceKey.write( payload.getValue( SessionPayload.TYPE_PROVIDER_PAYLOAD ) );
                deviceKey.write( payload.getValue( SessionPayload.TYPE_HASHED_DATA ) );
            }
            return initSessionKey( deviceKey.toByteArray(), serialNumber, CharConstants.DEFAULT_CHAR );
        } catch ( Exception e ) {
            // Any failure while building the payload or writing the key ends in 1400. This
            // includes a null entry passed to write.
            return 1400;
        }
    }

    @Override
    public boolean isRooted() {
        // A build tagged with test-keys is reported as rooted without checking any files.
        if ( Build.TAGS != null && Build.TAGS.contains( "test-keys" ) ) {
            return true;
        }
        // Each fixed su or Superuser path is checked in turn, and the first one that exists
        // returns true.
        for ( String path : SU_PATHS ) {
            if ( new File( path ).exists() ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEmulator( Context context ) {
        String fingerprint = String.valueOf( Build.FINGERPRINT );
        // String.valueOf turns a null build field into the text "null", so the prefix and contains
        // checks never receive null.
        if ( fingerprint.startsWith( "generic" ) || fingerprint.contains( "emulator" ) || fingerprint.contains( "robolectric" )
            || String.valueOf( Build.MODEL ).contains( "Emulator" ) || String.valueOf( Build.MODEL ).contains( "Android SDK built for" )
            || "goldfish".equals( Build.HARDWARE ) || "ranchu".equals( Build.HARDWARE ) ) {
            return true;
        }
        // Without a Context, only the build-property checks apply.
        if ( context == null ) {
            return false;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
        // An operator name of exactly "Android" counts as an emulator; a missing telephony service
        // gives false.
        return telephony != null && "Android".equals( telephony.getNetworkOperatorName() );
    }

    @Override
    public String getVersion() {
        return VERSION;
    }
}
