/*
 * Tests the operations a new, inactive token supports without a back end. Each test gets a fresh
 * sdk, started with a fixed Android ID, and one new blob. It covers setters and their refusal
 * codes, blob input checks, the PIN counter that blocks the token, lifetimes, the separate app
 * blob, QR input checks and ZTA on an inactive token.
 */
package com.ralronia.mobile200.embeddedsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue "token's own operations" on a new (inactive) token: blob creation, info, label, URL,
 * push id, PIN, lifetimes, the app blob, QR input checks and ZTA. Active-token behaviour is
 * covered elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenOperationsTest {

    private static final String PIN = "12345";

    private EmbeddedSdk sdk;
    private Blob blob;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A fixed Android ID makes the default init succeed and the session key repeatable.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        sdk = EmbeddedSdkFactory.newInstance();
        assertEquals(0, sdk.init("SN-TOKEN".getBytes(StandardCharsets.UTF_8), ctx));
        blob = new Blob();
        assertEquals(0, sdk.generateNewBlob(blob));
    }

    private Info info() {
        Info info = new Info();
        assertEquals(0, sdk.getInfo(blob, info));
        return info;
    }

    private static String chars(int n) {
        char[] c = new char[n];
        Arrays.fill(c, 'a');
        return new String(c);
    }

    @Test
    public void generateNewBlob() {
        String text = blob.getBlob();
        assertFalse(text.isEmpty());
        // A second call on a filled blob gives 2093 and leaves its text unchanged; a null blob
        // gives 2115.
        assertEquals(2093, sdk.generateNewBlob(blob));
        assertEquals(text, blob.getBlob());
        assertEquals(2115, sdk.generateNewBlob(null));
    }

    @Test
    public void getInfoGivesDefaultsAndReflectsSetters() {
        Info info = info();
        assertEquals(Constants.STATUS_INACTIVE, info.getStatus());
        assertEquals(6, info.getOtpSize());
        assertEquals(30, info.getOtpTimestep());
        assertEquals(8, info.getSignatureSize());
        assertEquals(60, info.getSignatureTimestep());
        assertEquals(8, info.getResponseSize());
        assertEquals(60, info.getResponseTimestep());
        assertEquals(Constants.PIN_NOT_DEFINED, info.getPinDefined());
        assertEquals(0, info.getPinErrors());
        assertEquals(3, info.getMaxPinErrors());
        assertEquals("", info.getLabel());
        assertEquals("", info.getActivationUrl());
        assertEquals("", info.getPushId());
        // The installation id is 16 lowercase hex digits.
        assertTrue(info.getInstallationId().matches("[0-9a-f]{16}"));

        // 50 characters is the longest label shown accepted; 51 is refused below.
        assertEquals(0, sdk.setLabel(blob, chars(50)));
        assertEquals(0, sdk.setActivationUrl(blob, "https://tokens.example.com/activate"));
        assertEquals(0, sdk.setPushId(blob, "push-123"));
        info = info();
        assertEquals(chars(50), info.getLabel());
        assertEquals("https://tokens.example.com/activate", info.getActivationUrl());
        assertEquals("push-123", info.getPushId());
        // Two separate reads give equal Info objects with equal hash codes, so the set holds one.
        assertEquals(1, new HashSet<>(Arrays.asList(info, info())).size());
    }

    @Test
    public void settersRejectBadValuesAndKeepTheOldOnes() {
        assertEquals(0, sdk.setLabel(blob, "mine"));
        // Refused values leave the earlier ones in place: too long or null labels give 1440, a
        // non-URL or an ftp URL 1452, and an empty push id 1720.
        assertEquals(1440, sdk.setLabel(blob, chars(51)));
        assertEquals(1440, sdk.setLabel(blob, null));
        assertEquals(1452, sdk.setActivationUrl(blob, "not a url"));
        assertEquals(1452, sdk.setUrlActivation(blob, "ftp://tokens.example.com"));
        assertEquals(1720, sdk.setPushId(blob, ""));
        Info info = info();
        assertEquals("mine", info.getLabel());
        assertEquals("", info.getActivationUrl());
        assertEquals("", info.getPushId());
    }

    @Test
    public void blobInputCodes() {
        // A null blob gives 2084, a Blob with no text 2085 and an empty text 2086.
        assertEquals(2084, sdk.getInfo(null, new Info()));
        assertEquals(2085, sdk.getInfo(new Blob(), new Info()));
        assertEquals(2086, sdk.getInfo(new Blob(""), new Info()));

        String text = blob.getBlob();
        int mid = text.length() / 2;
        char other = text.charAt(mid) == 'A' ? 'B' : 'A';
        Blob tampered = new Blob(text.substring(0, mid) + other + text.substring(mid + 1));
        // One changed character in the middle stops the blob from opening, so it gives 1310.
        assertEquals(1310, sdk.getInfo(tampered, new Info()));
    }

    @Test
    public void pinLengthAndRetryRules() {
        // Lengths of 5 to 16 are accepted here, and 4 and 17 give 1434.
        assertEquals(1434, sdk.setAccessPasswordPin(blob, "1234"));
        assertEquals(1434, sdk.setAccessPasswordPin(blob, chars(17)));
        assertEquals(0, sdk.setAccessPasswordPin(blob, chars(16)));
        assertEquals(0, sdk.setAccessPasswordPin(blob, PIN));
        assertEquals(0, sdk.checkAccessPasswordPin(blob, PIN));

        assertEquals(1436, sdk.checkAccessPasswordPin(blob, "99999"));
        // A right PIN resets the error count to zero, so the next wrong one counts as the first
        // again.
        assertEquals(0, sdk.checkAccessPasswordPin(blob, PIN)); // a right PIN clears the count
        assertEquals(1436, sdk.checkAccessPasswordPin(blob, "99999"));
        // With maxPinErrors 3, the second wrong PIN in a row gives 1438 and the third gives 1437,
        // which blocks the token.
        assertEquals(1438, sdk.checkAccessPasswordPin(blob, "99999"));
        assertEquals(1437, sdk.checkAccessPasswordPin(blob, "99999"));

        Info info = info();
        assertEquals(Constants.STATUS_BLOCKED_AUTOMATICALLY, info.getStatus());
        assertEquals(3, info.getPinErrors());
        // Once the token is blocked automatically, even the right PIN and a new PIN get 1437.
        assertEquals(1437, sdk.checkAccessPasswordPin(blob, PIN));
        assertEquals(1437, sdk.setAccessPasswordPin(blob, "54321"));
    }

    @Test
    public void disableAccessPasswordPin() {
        // Disabling needs an enabled PIN: 1443 before one is set, and again once it is disabled,
        // when checks also give 1443.
        assertEquals(1443, sdk.disableAccessPasswordPin(blob));
        assertEquals(0, sdk.setAccessPasswordPin(blob, PIN));
        assertEquals(Constants.PIN_DEFINED_AND_ENABLED, info().getPinDefined());
        assertEquals(0, sdk.disableAccessPasswordPin(blob));
        assertEquals(Constants.PIN_DISABLED, info().getPinDefined());
        assertEquals(1443, sdk.disableAccessPasswordPin(blob));
        assertEquals(1443, sdk.checkAccessPasswordPin(blob, PIN));
    }

    @Test
    public void codesOnAnInactiveTokenAnswer1311() {
        StringBuilder out = new StringBuilder();
        assertEquals(1311, sdk.generateOtp(blob, out));
        assertEquals(1311, sdk.generateSignature(blob, Arrays.asList("100.00", "ES00"), out));
        assertEquals(1311, sdk.generateChallengeResponse(blob, "123456", out));
        assertEquals(1311, sdk.generateChallengeResponseByQrCode(blob, "123456,nonce", out));
        // Refused codes leave the output empty.
        assertEquals("", out.toString());
    }

    @Test
    public void lifetimesArePercentagesOfTheTimeStep() {
        LifeTime[] times = { new LifeTime(), new LifeTime(), new LifeTime() };
        assertEquals(0, sdk.getLifeTimeOtp(blob, times[0]));
        assertEquals(0, sdk.getLifeTimeSignature(blob, times[1]));
        assertEquals(0, sdk.getLifeTimeChallengeResponse(blob, times[2]));
        for (LifeTime time : times) {
            // Each lifetime lies in (0, 100], even on an inactive token.
            assertTrue(time.getPercentage() > 0 && time.getPercentage() <= 100);
        }
    }

    @Test
    public void appBlobPinAndInfo() {
        AppBlob app = new AppBlob();
        assertEquals(0, sdk.genNewAppBlob(app));
        assertFalse(app.getBlob().isEmpty());
        assertEquals(0, sdk.setAccessPasswordPinApp(app, PIN));
        assertEquals(0, sdk.checkAccessPasswordPinApp(app, PIN));
        assertEquals(1436, sdk.checkAccessPasswordPinApp(app, "99999"));
        AppInfo appInfo = new AppInfo();
        assertEquals(0, sdk.getInfoApp(app, appInfo));
        // The wrong PIN counts one error; a defined PIN reads back as 1.
        assertEquals(1, appInfo.getPinErrors());
        assertEquals(1, appInfo.getDefinedPin());

        // an app blob is not a token blob, and the other way round
        assertEquals(1310, sdk.getInfo(new Blob(app.getBlob()), new Info()));
        // Each kind of blob is refused by the other's reader with 1310.
        assertEquals(1310, sdk.getInfoApp(new AppBlob(blob.getBlob()), new AppInfo()));
    }

    @Test
    public void signatureByQrCodeChecksItsInput() {
        StringBuilder out = new StringBuilder();
        // The form is checked before the token's state: null gives 2120, empty 2121, and three or
        // five fields 1710, not the 1311 an inactive token gives elsewhere.
        assertEquals(2120, sdk.generateSignatureByQrCode(blob, null, out));
        assertEquals(2121, sdk.generateSignatureByQrCode(blob, "", out));
        assertEquals(1710, sdk.generateSignatureByQrCode(blob, "challenge,nonce,id", out));
        assertEquals(1710, sdk.generateSignatureByQrCode(blob, "challenge,nonce,id,issuer,extra", out));
    }

    @Test
    public void genZtaOnAnInactiveTokenWritesAnErrorBody() {
        StringBuilder out = new StringBuilder();
        assertEquals(1311, sdk.genZta(blob, "user", "password", out));
        // On failure the JSON body is still written, and it carries the same code.
        assertTrue(out.toString(), out.toString().contains("\"code\":1311"));
    }
}
