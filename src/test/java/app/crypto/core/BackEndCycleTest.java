/*
 * Drives every back-end job end to end. An sdk generatePacket method builds a packet,
 * BackEndStandIn.receive answers it, and the answer goes to the matching sdk method. Both the
 * token's Info and the back end's own record for the serial are then checked. Each test gets a
 * fresh sdk and a new blob, and every call works on that same blob. Tests that need an active
 * token must therefore call activate first. Results are plain integer codes, where 0 is success.
 */
package app.crypto.core;

import static com.ralronia.mobile200.embeddedsdk.Constants.STATUS_ACTIVE;
import static com.ralronia.mobile200.embeddedsdk.Constants.STATUS_BLOCKED;
import static com.ralronia.mobile200.embeddedsdk.Constants.STATUS_INACTIVE;
import static com.ralronia.mobile200.embeddedsdk.Constants.STATUS_MIGRATED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralronia.mobile200.embeddedsdk.Blob;
import com.ralronia.mobile200.embeddedsdk.EmbeddedSdk;
import com.ralronia.mobile200.embeddedsdk.EmbeddedSdkFactory;
import com.ralronia.mobile200.embeddedsdk.Info;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each back-end job driven through the stand-in back end, with the token's state change it makes.
 */
@RunWith(RobolectricTestRunner.class)
public class BackEndCycleTest {

    /**
     * Shape of the packet builders that work on the blob, so that method references such as
     * sdk::generatePacketBlock and the step-2 lambda fit send(Gen).
     */
    private interface Gen {
        int run(Blob blob, List<String> data, StringBuilder packet) throws Exception;
    }

    /**
     * Shape of the builders that take no blob; their list carries the request fields, such as a
     * path for the generic request.
     */
    private interface Gen0 {
        int run(List<String> data, StringBuilder packet) throws Exception;
    }

    /**
     * syncTimeSetsDeviation swaps this for an instance built with 120_000, after which the token
     * reports a deviation of about 120, so 0 keeps both clocks in step; any swap must happen
     * before activate, since this instance records the activation.
     */
    private BackEndStandIn backEnd = new BackEndStandIn(0);
    private EmbeddedSdk sdk;
    private Blob blob;

    /**
     * Passing false as init's last argument lets init succeed without an Android ID (the start
     * tests show true needs one), so these tests need no device id setup.
     */
    private static EmbeddedSdk newSdk(String serial) {
        EmbeddedSdk s = EmbeddedSdkFactory.newInstance();
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(0, s.init(serial.getBytes(), ctx, "label", false));
        return s;
    }

    @Before
    public void setUp() {
        // This init serial is not the token's serial; activation gives the token "0000000001",
        // which the back end hands out.
        sdk = newSdk("0123456789");
        blob = new Blob();
        // A second generateNewBlob on the same blob returns 2093 (see the token operation tests),
        // so each test needs this new Blob.
        assertEquals(0, sdk.generateNewBlob(blob));
    }

    /** Makes a token packet, checks it is made, and gives the stand-in's answer. */
    private String send(Gen gen) throws Exception {
        StringBuilder packet = new StringBuilder();
        // The build must return 0 before anything is sent, so a failing builder fails here rather
        // than as a puzzling refusal later.
        assertEquals(0, gen.run(blob, new ArrayList<>(), packet));
        return backEnd.receive(packet.toString());
    }

    /** Same for the packets that need no blob. */
    private String send(Gen0 gen, String... data) throws Exception {
        StringBuilder packet = new StringBuilder();
        // The varargs become the request fields, e.g. "/status", or the three fields of the sync
        // config request.
        assertEquals(0, gen.run(Arrays.asList(data), packet));
        return backEnd.receive(packet.toString());
    }

    /** Step 2 with that code, then the stand-in's answer to it. */
    private String step2(String code) throws Exception {
        return send((b, l, p) -> sdk.generatePacketActivateStep2(b, code, l, p));
    }

    /** Activates the token through the stand-in. */
    private void activate() throws Exception {
        // The order is fixed: step 1 packet, then the back end's reply is the activation code,
        // then the step 2 packet with that code, then the back end's answer goes to activate.
        assertEquals(0, sdk.activate(blob, step2(send(sdk::generatePacketActivateStep1))));
    }

    private Info info() {
        Info info = new Info();
        assertEquals(0, sdk.getInfo(blob, info));
        return info;
    }

    private int otpCode() {
        // Gives the raw return code, so tests can assert 1311 (inactive), 1312 (blocked) or 1313
        // (migrated) without reading the output.
        return sdk.generateOtp(blob, new StringBuilder());
    }

    private String otp() {
        StringBuilder out = new StringBuilder();
        assertEquals(0, sdk.generateOtp(blob, out));
        return out.toString();
    }

    /** Two OTPs in a row; retried once if a time step boundary fell between them. */
    private String stableOtp(int size) {
        String a = otp();
        String b = otp();
        // OTPs change with the time step, so two reads can straddle a boundary; one retry assumes
        // a second boundary cannot fall within it.
        if (!a.equals(b)) {
            a = otp();
            b = otp();
        }
        assertEquals(a, b);
        // The length check ties the OTP to the configured size, e.g. "[0-9]{6}" before a config
        // sync and "[0-9]{8}" after.
        assertTrue(a, a.matches("[0-9]{" + size + "}"));
        return a;
    }

    /** Changes one character in the middle of the last Base64 part of an answer. */
    private static String tamper(String answer) {
        int colon = answer.lastIndexOf(':');
        // Midpoint of the text after the last colon: for "x:ABCD" the colon is at 1 and i = 1 + 5
        // / 2 = 3, so 'C' becomes 'A' and the result is "x:ABAD"; with no colon, lastIndexOf gives
        // -1 and the middle of the whole text is used.
        int i = colon + (answer.length() - colon) / 2;
        char c = answer.charAt(i);
        // 'A' is swapped for 'B' and every other character for 'A', so the text always changes.
        return answer.substring(0, i) + (c == 'A' ? 'B' : 'A') + answer.substring(i + 1);
    }

    private static void assertRange(int low, int high, int code) {
        // Both ends are inclusive; it is used where only the family of the refusal is fixed, such
        // as the 1700s for a bad answer.
        assertTrue("code " + code, code >= low && code <= high);
    }

    @Test
    public void activationMakesTokenActiveWithSerialAndOtps() throws Exception {
        assertEquals(STATUS_INACTIVE, info().getStatus());
        // Before activation the serial is empty and OTPs are refused with 1311.
        assertEquals("", info().getSerialNumber());
        assertEquals(1311, otpCode());
        activate();
        Info info = info();
        assertEquals(STATUS_ACTIVE, info.getStatus());
        assertEquals("0000000001", info.getSerialNumber());
        // Token and back end must agree: both hold ACTIVE for the serial the back end gave.
        assertEquals(STATUS_ACTIVE, backEnd.statusOf("0000000001"));
        assertEquals(6, info.getOtpSize());
        stableOtp(6);
    }

    @Test
    public void wrongOrMalformedActivationCodeIsRefused() throws Exception {
        String code = send(sdk::generatePacketActivateStep1);
        // The step-1 reply is a 10-digit code; adding one and wrapping at 10^10 keeps it 10
        // digits, e.g. "9999999999" becomes "0000000000".
        String wrong = String.format("%010d", (Long.parseLong(code) + 1) % 10_000_000_000L);
        // The result is kept and checked last, after showing the token stayed inactive and still
        // refuses OTPs.
        int refused = sdk.activate(blob, step2(wrong));
        assertEquals(STATUS_INACTIVE, info().getStatus());
        assertEquals(1311, otpCode());
        // Step 2 checks the code's form before building a packet: 5 digits, or 10 characters with
        // letters, give 1446.
        assertEquals(1446, sdk.generatePacketActivateStep2(blob, "12345", new ArrayList<>(), new StringBuilder()));
        assertEquals(1446, sdk.generatePacketActivateStep2(blob, "12345abcde", new ArrayList<>(), new StringBuilder()));
        assertEquals(STATUS_INACTIVE, info().getStatus());
        assertEquals(1711, refused);
    }

    @Test
    public void activeTokenSignsRespondsAndMakesZta() throws Exception {
        activate();
        String serial = info().getSerialNumber();
        StringBuilder out = new StringBuilder();
        assertEquals(0, sdk.generateSignature(blob, Arrays.asList("knowledge", "pay 10"), out));
        assertTrue(out.toString(), out.toString().matches("[0-9]{8}"));
        // A single data field is refused with 1446, while the two fields above sign.
        assertEquals(1446, sdk.generateSignature(blob, Arrays.asList("knowledge"), new StringBuilder()));
        out.setLength(0);
        // The QR text has four comma fields with the token's own serial third; another serial
        // gives 1711 below.
        assertEquals(0, sdk.generateSignatureByQrCode(blob, "chal,nonce," + serial + ",issuer", out));
        assertTrue(out.toString(), out.toString().matches("[0-9]{8}"));
        assertEquals(1711, sdk.generateSignatureByQrCode(blob, "chal,nonce,0000000999,issuer", new StringBuilder()));
        out.setLength(0);
        assertEquals(0, sdk.generateChallengeResponse(blob, "123456", out));
        assertTrue(out.toString(), out.toString().matches("[0-9]{8}"));
        out.setLength(0);
        assertEquals(0, sdk.generateChallengeResponseByQrCode(blob, "123456,nonce", out));
        assertTrue(out.toString(), out.toString().matches("[0-9]{8}"));
        out.setLength(0);
        assertEquals(0, sdk.genZta(blob, "knowledge", "response", out));
        // The JSON body carries code 0 and a 6-digit detail, the same size as the default OTP.
        assertTrue(out.toString(), out.toString().matches("\\{.*\"code\":0,.*\"detail\":\"[0-9]{6}\"\\}"));
    }

    @Test
    public void syncAndUpdateAppliesServerConfig() throws Exception {
        activate();
        backEnd.setConfig("otpSize", "8");
        // The sync answer carries the config that setConfig changed, so otpSize 8 and
        // configVersion "2" reach the token while it stays active.
        assertEquals(0, sdk.syncAndUpdate(blob, send(sdk::generatePacketSyncAndUpdate)));
        assertEquals(8, info().getOtpSize());
        assertEquals("2", info().getConfigVersion());
        assertEquals(STATUS_ACTIVE, info().getStatus());
        stableOtp(8);
    }

    @Test
    public void syncTimeSetsDeviation() throws Exception {
        backEnd = new BackEndStandIn(120_000);
        activate();
        assertEquals(0, info().getDeviationTime());
        String before = stableOtp(6);
        assertEquals(0, sdk.syncTime(blob, send(sdk::generatePacketSyncTime)));
        // The delta of 1 allows the offset to be rounded.
        assertEquals(120, info().getDeviationTime(), 1);
        // A 120-second shift is four 30-second steps at the default OTP timestep, so the code
        // changes.
        assertNotEquals(before, stableOtp(6));
    }

    @Test
    public void blockThenUnblock() throws Exception {
        activate();
        String serial = info().getSerialNumber();
        assertEquals(0, sdk.block(blob, send(sdk::generatePacketBlock)));
        assertEquals(STATUS_BLOCKED, info().getStatus());
        assertEquals(STATUS_BLOCKED, backEnd.statusOf(serial));
        // A blocked token refuses OTPs with 1312; unblock gives them back.
        assertEquals(1312, otpCode());
        assertEquals(0, sdk.unblock(blob, send(sdk::generatePacketUnblock)));
        assertEquals(STATUS_ACTIVE, info().getStatus());
        assertEquals(STATUS_ACTIVE, backEnd.statusOf(serial));
        stableOtp(6);
    }

    @Test
    public void migrateEndsToken() throws Exception {
        activate();
        assertEquals(0, sdk.migrate(blob, send(sdk::generatePacketMigrate)));
        assertEquals(STATUS_MIGRATED, info().getStatus());
        // The back end marks the serial migrated as well, and the token then refuses OTPs with
        // 1313.
        assertEquals(STATUS_MIGRATED, backEnd.statusOf(info().getSerialNumber()));
        assertEquals(1313, otpCode());
    }

    @Test
    public void pushRegisterValidateAndPushData() throws Exception {
        activate();
        Info info = info();
        assertEquals(0, sdk.setPushId(blob, "push-1"));
        StringBuilder packet = new StringBuilder();
        assertEquals(0, sdk.generatePacketPushRegister(blob, "device-1", "push-1", "alice", packet));
        List<String> data = new ArrayList<>();
        assertEquals(0, sdk.parseResultPacketPushRegister(backEnd.receive(packet.toString()), data));
        assertEquals(Arrays.asList("alice", info.getSerialNumber(), "registered"), data);

        StringBuilder serial = new StringBuilder();
        packet.setLength(0);
        // The serial output is filled with the token's serial, which the validate answer echoes
        // back as the last field.
        assertEquals(0, sdk.generatePacketPushValidate(blob, true, "", serial, packet));
        assertEquals(info.getSerialNumber(), serial.toString());
        data.clear();
        assertEquals(0, sdk.parseResultPacketPushValidate(backEnd.receive(packet.toString()), data));
        assertEquals(Arrays.asList("alice", "validated", info.getSerialNumber()), data);

        // The back end builds a push for this installation id; parsePushData puts the user and
        // content in their own outputs and the remaining fields in data, in order.
        String push = backEnd.push(info.getInstallationId(), "alice", "login request", "ip=127.0.0.1", "geo=AR");
        StringBuilder user = new StringBuilder();
        StringBuilder content = new StringBuilder();
        data.clear();
        assertEquals(0, sdk.parsePushData(blob, push, user, content, data));
        assertEquals("alice", user.toString());
        assertEquals("login request", content.toString());
        assertEquals(Arrays.asList("ip=127.0.0.1", "geo=AR"), data);
    }

    @Test
    public void genericRequestAndSyncConfig() throws Exception {
        backEnd.publish("/status", "up");
        List<String> data = new ArrayList<>();
        assertEquals(0, sdk.parseGenericResponse(send(sdk::generatePacketGenericRequest, "/status"), data));
        // The generic answer gives the body and then the HTTP-style status; an unpublished path
        // gives an empty body and "404".
        assertEquals(Arrays.asList("up", "200"), data);
        data.clear();
        assertEquals(0, sdk.parseGenericResponse(send(sdk::generatePacketGenericRequest, "/other"), data));
        assertEquals(Arrays.asList("", "404"), data);
        backEnd.setConfig("otpSize", "8");
        data.clear();
        assertEquals(0, sdk.parseSyncConfigResponse(send(sdk::generatePacketSyncConfig, "alice", "org-1", "module-1"), data));
        // The sync config answer gives status "0" and the whole config as key:value pairs
        // separated by semicolons, already at version 2 with otpSize 8 after one setConfig.
        assertEquals(Arrays.asList("0", "configVersion:2;otpSize:8;otpTimestep:30;signatureSize:8;signatureTimestep:60;"
                + "responseSize:8;responseTimestep:60;maxPinErrors:3;pinMode:0"), data);
    }

    @Test
    public void qrCodes() {
        StringBuilder url = new StringBuilder();
        List<String> data = new ArrayList<>();
        // The first comma field is the URL and the rest go to data in order.
        assertEquals(0, sdk.parseQrCodeData(blob, "https://mcp.example/qr,ab70,a29edd44,issuer", url, data));
        assertEquals("https://mcp.example/qr", url.toString());
        assertEquals(Arrays.asList("ab70", "a29edd44", "issuer"), data);

        StringBuilder qr = new StringBuilder();
        assertEquals(0, sdk.generateActivationCredentialsQrCode(Arrays.asList("blob-7", "1234567890", "https://mcp.example"), qr));
        data.clear();
        assertEquals(0, sdk.getActivationCredentialsQrCode(qr.toString(), data));
        // Three inputs come back as four entries: URL, serial, URL again, then the blob.
        assertEquals(Arrays.asList("https://mcp.example", "1234567890", "https://mcp.example", "blob-7"), data);
        data.clear();
        assertEquals(0, sdk.extractAdditionalDataCommunication(qr + ",ca,127.0.0.1", data));
        assertEquals(Arrays.asList("https://mcp.example", "1234567890", "https://mcp.example", qr + "ca127.0.0.1"), data);
        data.clear();
        // An sdk with another serial still reads the QR, so it is not bound to the serial.
        assertEquals(0, newSdk("9876543210").getActivationCredentialsQrCode(qr.toString(), data));
        data.clear();
        assertEquals(1711, sdk.getActivationCredentialsQrCode(tamper(qr.toString()), data));
        // A refused QR leaves data empty.
        assertEquals(0, data.size());
    }

    @Test
    public void badAnswersAreRefused() throws Exception {
        activate();
        String answer = send(sdk::generatePacketBlock);
        // An empty answer gives 2116 and a null one 2117; a changed answer falls in the 1700s and
        // leaves the token active.
        assertEquals(2116, sdk.block(blob, ""));
        assertEquals(2117, sdk.block(blob, null));
        assertRange(1700, 1799, sdk.block(blob, tamper(answer)));
        assertEquals(STATUS_ACTIVE, info().getStatus());
        // An answer is bound to its job: the block answer given to unblock is refused with 1325
        // and changes nothing.
        assertEquals(1325, sdk.unblock(blob, answer));
        assertEquals(STATUS_ACTIVE, info().getStatus());
        assertEquals(0, sdk.block(blob, answer));
        assertEquals(STATUS_BLOCKED, info().getStatus());
        // Once applied, the same answer is refused with 1325, so it cannot be replayed.
        assertEquals(1325, sdk.block(blob, answer));
        assertEquals(STATUS_BLOCKED, info().getStatus());

        StringBuilder packet = new StringBuilder();
        assertEquals(0, sdk.generatePacketPushRegister(blob, "device-1", "push-1", "alice", packet));
        String register = backEnd.receive(packet.toString());
        assertRange(1800, 1899, sdk.parseResultPacketPushRegister(tamper(register), new ArrayList<>()));
        // A changed push register answer falls in the 1800s, and the untouched one still parses
        // afterwards.
        assertEquals(0, sdk.parseResultPacketPushRegister(register, new ArrayList<>()));
    }
}
