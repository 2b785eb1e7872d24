/*
 * Tests starting the sdk: each init overload with good and bad input, the code every operation
 * gives before a successful init, the Android ID that some inits need, and how a blob opens only
 * under the same serial and device. Every test sets the same Android ID first, so only the tests
 * that change it see another.
 */
package com.ralronia.mobile200.embeddedsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue "start": the factory, the init overloads and their input checks, and the session that
 * the serial number and the device give.
 */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedSdkStartTest {

    private static final byte[] SERIAL = "SN-0001".getBytes(StandardCharsets.UTF_8);

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // A known Android ID is set, since init(serial, ctx) fails with 2147 without one.
        setAndroidId("a1b2c3d4e5f60718");
    }

    private void setAndroidId(String id) {
        ContentResolver resolver = ctx.getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, id);
    }

    private static EmbeddedSdk sdk() {
        return EmbeddedSdkFactory.newInstance();
    }

    private static EmbeddedSdk inited(byte[] serial, Context context) {
        EmbeddedSdk sdk = sdk();
        assertEquals(0, sdk.init(serial, context));
        return sdk;
    }

    @Test
    public void everyInitOverloadAcceptsGoodInputAndEnablesOperations() {
        List<String> sigs = Arrays.asList("sig-1", "sig-2");
        // One instance per overload, so no init can depend on an earlier one.
        EmbeddedSdk[] sdks = { sdk(), sdk(), sdk(), sdk(), sdk(), sdk(), sdk() };
        assertEquals(0, sdks[0].init(SERIAL, ctx));
        assertEquals(0, sdks[1].init(SERIAL, ctx, "label"));
        assertEquals(0, sdks[2].init(SERIAL, ctx, sigs));
        assertEquals(0, sdks[3].init(SERIAL, ctx, sigs, false));
        assertEquals(0, sdks[4].init(SERIAL, ctx, "label", true));
        assertEquals(0, sdks[5].init(SERIAL, ctx, "label", "sig", true));
        // This overload takes no Context at all.
        assertEquals(0, sdks[6].init(SERIAL, "label", "sig"));
        for (EmbeddedSdk sdk : sdks) {
            assertEquals(0, sdk.generateNewBlob(new Blob()));
        }
    }

    @Test
    public void operationsBeforeASuccessfulInitAnswer1450() {
        EmbeddedSdk sdk = sdk();
        // Every operation answers 1450 until an init succeeds, and a rejected init leaves it that
        // way.
        assertEquals(1450, sdk.generateNewBlob(new Blob()));
        assertEquals(1450, sdk.getInfo(new Blob("x"), new Info()));
        // a rejected init leaves the sdk uninitialized
        assertEquals(1446, sdk.init(null, ctx));
        assertEquals(1450, sdk.generateNewBlob(new Blob()));
    }

    @Test
    public void initRejectsBadInput() {
        // A null Context gives 2143, a null or empty serial 1446, a null label 1440, and a null or
        // empty signature list or empty signature 1446.
        assertEquals(2143, sdk().init(SERIAL, (Context) null));
        assertEquals(1446, sdk().init(null, ctx));
        assertEquals(1446, sdk().init(new byte[0], ctx, "label"));
        assertEquals(1440, sdk().init(SERIAL, ctx, (String) null));
        assertEquals(1440, sdk().init(SERIAL, (String) null, "sig"));
        assertEquals(1446, sdk().init(SERIAL, ctx, (List<String>) null));
        assertEquals(1446, sdk().init(SERIAL, ctx, Collections.<String>emptyList(), true));
        assertEquals(1446, sdk().init(SERIAL, ctx, "label", "", true));
    }

    @Test
    public void lockedInitNeedsAnAndroidId() {
        // Robolectric's default Android ID is null (empty)
        setAndroidId(null);
        // Both init(serial, ctx) and a true last argument need the Android ID, with null and empty
        // treated alike; false does not.
        assertEquals(2147, sdk().init(SERIAL, ctx));
        setAndroidId("");
        assertEquals(2147, sdk().init(SERIAL, ctx, "label", true));
        assertEquals(0, sdk().init(SERIAL, ctx, "label", false));
    }

    @Test
    public void sessionFollowsSerialAndDevice() {
        EmbeddedSdk first = inited(SERIAL, ctx);
        Blob blob = new Blob();
        assertEquals(0, first.generateNewBlob(blob));

        // Another sdk with the same serial and device opens the blob, while a new serial or a new
        // Android ID gives 1310.
        assertEquals(0, inited(SERIAL, ctx).getInfo(blob, new Info()));
        assertEquals(1310, inited("SN-0002".getBytes(StandardCharsets.UTF_8), ctx).getInfo(blob, new Info()));
        setAndroidId("ffffffffffffffff");
        assertEquals(1310, inited(SERIAL, ctx).getInfo(blob, new Info()));
    }

    @Test
    public void versionAndDeviceChecks() {
        EmbeddedSdk sdk = sdk();
        assertEquals("3.8.0", sdk.getVersion());
        // Only checks that isRooted returns without throwing.
        sdk.isRooted();
        // Robolectric's build fingerprint names robolectric
        assertTrue(sdk.isEmulator(ctx));
    }
}
