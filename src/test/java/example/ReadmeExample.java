/*
 * Drives one EmbeddedSdk through its whole public API in a single Robolectric test, printing each
 * call's integer result code with its catalog message and any outputs. The order is fixed: init
 * must return 0 first, then a Blob is created and configured, activated against the back end, and
 * only then used for token calls. Each server exchange follows one pattern: the SDK writes a
 * request into the shared packet builder, backEnd.receive answers it, and that answer goes into
 * the matching SDK call. Nothing is asserted, so the test fails only if a call throws.
 */
package example;

import android.content.Context;

import app.crypto.core.BackEndStandIn;
import app.crypto.core.MessageCatalog;

import com.ralronia.mobile200.embeddedsdk.AppBlob;
import com.ralronia.mobile200.embeddedsdk.AppInfo;
import com.ralronia.mobile200.embeddedsdk.Blob;
import com.ralronia.mobile200.embeddedsdk.EmbeddedSdk;
import com.ralronia.mobile200.embeddedsdk.EmbeddedSdkFactory;
import com.ralronia.mobile200.embeddedsdk.Info;
import com.ralronia.mobile200.embeddedsdk.LifeTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The README's example: the calling app's part, run under Robolectric. Serial number and label
 * come from -Dserial and -Dlabel; the back end is the stand-in under stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    /**
     * Looks up the message for code in the MessageCatalog singleton and appends outputs only when
     * some are given, using Arrays.deepToString so a List or StringBuilder argument prints its
     * contents; show("x", 0, list) prints "x: 0 (message) [[a, b]]".
     */
    private static void show(String job, int code, Object... outputs) {
        System.out.println(job + ": " + code + " (" + MessageCatalog.getInstance().getMessage(code) + ")"
                + (outputs.length > 0 ? " " + Arrays.deepToString(outputs) : ""));
    }

    @Test
    public void run() throws Exception {
        // The Robolectric application context is the Context that isEmulator and init receive.
        Context context = RuntimeEnvironment.getApplication();
        // The argument is the back end's clock skew in milliseconds, so its answer to a time sync
        // reports System.currentTimeMillis() plus 90,000.
        BackEndStandIn backEnd = new BackEndStandIn(90_000);
        EmbeddedSdk sdk = EmbeddedSdkFactory.newInstance();
        System.out.println("version: " + sdk.getVersion() + ", rooted: " + sdk.isRooted() + ", emulator: " + sdk.isEmulator(context));
        // getBytes() uses the platform default charset, which encodes the default ASCII digits the
        // same way in common charsets.
        int init = sdk.init(System.getProperty("serial", "0123456789").getBytes(), context, System.getProperty("label", "demo"), false);
        show("init", init);
        // Any nonzero code ends the run here, and the test still passes because nothing is
        // asserted.
        if (init != 0) {
            return;
        }

        Blob blob = new Blob();
        show("generateNewBlob", sdk.generateNewBlob(blob));
        show("setAccessPasswordPin", sdk.setAccessPasswordPin(blob, "12345"));
        show("checkAccessPasswordPin right", sdk.checkAccessPasswordPin(blob, "12345"));
        show("checkAccessPasswordPin wrong", sdk.checkAccessPasswordPin(blob, "54321"));
        show("disableAccessPasswordPin", sdk.disableAccessPasswordPin(blob));
        show("setLabel", sdk.setLabel(blob, "My token"));
        show("setActivationUrl", sdk.setActivationUrl(blob, "https://mcp.example/activate"));
        show("setPushId", sdk.setPushId(blob, "push-1"));
        Info info = new Info();
        // Java evaluates arguments left to right, so getInfo fills info before the getters after
        // it are read.
        show("getInfo", sdk.getInfo(blob, info), info.getLabel(), info.getActivationUrl(), info.getPushId(), info.getStatus());

        List<String> data = new ArrayList<>();
        StringBuilder packet = new StringBuilder();
        // The back end answers step 1 with a ten-digit activation code, zero-padded by %010d,
        // which step 2 takes as its second argument.
        show("generatePacketActivateStep1", sdk.generatePacketActivateStep1(blob, data, packet), data);
        String activationCode = backEnd.receive(packet.toString());
        // The packet builder is emptied before every reuse so each generate call starts from an
        // empty buffer.
        packet.setLength(0);
        show("generatePacketActivateStep2", sdk.generatePacketActivateStep2(blob, activationCode, new ArrayList<>(), packet));
        show("activate", sdk.activate(blob, backEnd.receive(packet.toString())));
        // The same Info object is filled again so the serial number and status now reflect the
        // activation.
        sdk.getInfo(blob, info);
        System.out.println("serial number: " + info.getSerialNumber() + ", status: " + info.getStatus());

        StringBuilder out = new StringBuilder();
        show("generateOtp", sdk.generateOtp(blob, out), out);
        out.setLength(0);
        show("generateSignature", sdk.generateSignature(blob, Arrays.asList("knowledge", "pay 10 EUR", ""), out), out);
        out.setLength(0);
        show("generateChallengeResponse", sdk.generateChallengeResponse(blob, "123456", out), out);
        out.setLength(0);
        show("generateChallengeResponseByQrCode", sdk.generateChallengeResponseByQrCode(blob, "123456,a29edd44", out), out);
        out.setLength(0);
        // The serial number read after activation is embedded so the QR text names this token.
        show("generateSignatureByQrCode", sdk.generateSignatureByQrCode(blob, "fYw9hdt26glS,a29edd44," + info.getSerialNumber() + ",issuer", out), out);
        LifeTime lifeTime = new LifeTime();
        show("getLifeTimeOtp", sdk.getLifeTimeOtp(blob, lifeTime), lifeTime.getPercentage());
        show("getLifeTimeSignature", sdk.getLifeTimeSignature(blob, lifeTime), lifeTime.getPercentage());
        show("getLifeTimeChallengeResponse", sdk.getLifeTimeChallengeResponse(blob, lifeTime), lifeTime.getPercentage());

        // setConfig replaces the existing otpSize entry and keeps its position in the back end's
        // insertion-ordered map, so the SYNC answer still lists values in the same order, with 8
        // in second place.
        backEnd.setConfig("otpSize", "8");
        packet.setLength(0);
        show("generatePacketSyncAndUpdate", sdk.generatePacketSyncAndUpdate(blob, new ArrayList<>(), packet));
        show("syncAndUpdate", sdk.syncAndUpdate(blob, backEnd.receive(packet.toString())));
        packet.setLength(0);
        show("generatePacketSyncTime", sdk.generatePacketSyncTime(blob, new ArrayList<>(), packet));
        show("syncTime", sdk.syncTime(blob, backEnd.receive(packet.toString())));
        sdk.getInfo(blob, info);
        System.out.println("otp size: " + info.getOtpSize() + ", deviation: " + info.getDeviationTime());
        packet.setLength(0);
        show("generatePacketBlock", sdk.generatePacketBlock(blob, new ArrayList<>(), packet));
        // The back end sets the token's status to blocked here, so the next OTP attempt runs
        // against a blocked token, and unblock sets it back to active.
        show("block", sdk.block(blob, backEnd.receive(packet.toString())));
        out.setLength(0);
        show("generateOtp while blocked", sdk.generateOtp(blob, out));
        packet.setLength(0);
        show("generatePacketUnblock", sdk.generatePacketUnblock(blob, new ArrayList<>(), packet));
        show("unblock", sdk.unblock(blob, backEnd.receive(packet.toString())));

        packet.setLength(0);
        // The back end stores the push id from this packet and takes the user name after the '|'
        // in its nonce field, which the later validate step checks against.
        show("generatePacketPushRegister", sdk.generatePacketPushRegister(blob, "device-1", "push-1", "alice", packet));
        data = new ArrayList<>();
        show("parseResultPacketPushRegister", sdk.parseResultPacketPushRegister(backEnd.receive(packet.toString()), data), data);
        StringBuilder id = new StringBuilder();
        packet.setLength(0);
        show("generatePacketPushValidate", sdk.generatePacketPushValidate(blob, true, "", id, packet), id);
        data = new ArrayList<>();
        show("parseResultPacketPushValidate", sdk.parseResultPacketPushValidate(backEnd.receive(packet.toString()), data), data);
        StringBuilder user = new StringBuilder();
        out.setLength(0);
        data = new ArrayList<>();
        // push finds the token by this installation id, which must match the id the earlier
        // packets were keyed under; with an unknown id the token is null and the call throws.
        show("parsePushData", sdk.parsePushData(blob, backEnd.push(info.getInstallationId(), "alice", "login request", "ip=127.0.0.1"), user, out, data), user, out, data);

        data = new ArrayList<>();
        out.setLength(0);
        show("parseQrCodeData", sdk.parseQrCodeData(blob, "https://mcp.example/qr,ab70,a29edd44,issuer", out, data), out, data);
        StringBuilder qrCode = new StringBuilder();
        // The three strings are turned into QR text and then parsed back, so the next two calls
        // read what this one produced.
        show("generateActivationCredentialsQrCode", sdk.generateActivationCredentialsQrCode(Arrays.asList("blob-7", "1234567890", "https://mcp.example"), qrCode), qrCode);
        data = new ArrayList<>();
        show("getActivationCredentialsQrCode", sdk.getActivationCredentialsQrCode(qrCode.toString(), data), data);
        data = new ArrayList<>();
        // Extra comma-separated fields are appended after the generated QR text.
        show("extractAdditionalDataCommunication", sdk.extractAdditionalDataCommunication(qrCode + ",concat,challenge,127.0.0.1,nonce", data), data);

        // A generic request for "/status" is now answered with body "up" and "200"; an unpublished
        // URI gives an empty body and "404".
        backEnd.publish("/status", "up");
        packet.setLength(0);
        show("generatePacketGenericRequest", sdk.generatePacketGenericRequest(Arrays.asList("/status"), packet));
        data = new ArrayList<>();
        show("parseGenericResponse", sdk.parseGenericResponse(backEnd.receive(packet.toString()), data), data);
        packet.setLength(0);
        // The back end answers with every config entry as name:value pairs joined by ';',
        // including the otpSize of 8 set earlier.
        show("generatePacketSyncConfig", sdk.generatePacketSyncConfig(Arrays.asList("alice", "org-1", "module-1"), packet));
        data = new ArrayList<>();
        show("parseSyncConfigResponse", sdk.parseSyncConfigResponse(backEnd.receive(packet.toString()), data), data);
        out.setLength(0);
        show("genZta", sdk.genZta(blob, "knowledge", "response", out), out);

        packet.setLength(0);
        // After migrate the back end marks the token migrated and drops its key, so any later
        // token packet other than activation would throw; this is why it is the last exchange.
        show("generatePacketMigrate", sdk.generatePacketMigrate(blob, new ArrayList<>(), packet));
        show("migrate", sdk.migrate(blob, backEnd.receive(packet.toString())));
        sdk.getInfo(blob, info);
        System.out.println("status after migrate: " + info.getStatus());

        // The app blob calls need no back end and use their own blob and info objects.
        AppBlob appBlob = new AppBlob();
        AppInfo appInfo = new AppInfo();
        show("genNewAppBlob", sdk.genNewAppBlob(appBlob));
        show("setAccessPasswordPinApp", sdk.setAccessPasswordPinApp(appBlob, "24680"));
        show("checkAccessPasswordPinApp wrong", sdk.checkAccessPasswordPinApp(appBlob, "13579"));
        // The printed PIN error count follows the single wrong check just before.
        show("getInfoApp", sdk.getInfoApp(appBlob, appInfo), appInfo.getPinErrors(), appInfo.getDefinedPin());
    }
}
