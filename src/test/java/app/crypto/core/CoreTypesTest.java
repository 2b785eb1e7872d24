/*
 * Tests the helper types of app.crypto.core directly, without the sdk: field splitting, the JSON
 * body of ZTA results, the key material the worker serves, the codec and the per-device session
 * key. Two tests construct an EmbeddedSdkImpl and drop it. The key material test then reads the
 * KeyDeriver from ServiceLocator, so it relies on that constructor to put the worker there.
 */
package app.crypto.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/**
 * Rules of the joined types that the jobs rest on: splitting, the ZTA JSON body, the key
 * material handed to the worker, the codec the blob is sealed with, and the device session.
 */
public class CoreTypesTest {

    @Test
    public void splitKeepsEmptyFieldsAndLiteralSeparators() {
        // Empty fields are kept, including a trailing one, so "1&&a.b&" gives four parts; text
        // with no separator gives a single part.
        assertEquals(Arrays.asList("1", "", "a.b", ""), StringSplitter.split("1&&a.b&", "&"));
        assertEquals(Arrays.asList("x"), StringSplitter.split("x", ":"));
    }

    @Test
    public void jsonBodyCarriesCodeMessageAndDetail() {
        JsonRequestBuilder builder = new JsonRequestBuilder("3.8.0", RequestConstants.SALT_PREFIX);
        builder.setMessageForCode(3);
        // setMessageForCode(3) picks "Token inactive." for both message and detail, while the code
        // comes from buildJson; the salt is the SALT_PREFIX value.
        assertEquals("{\"version\":\"3.8.0\",\"salt\":\"EMB\",\"code\":1311,\"message\":\"Token inactive.\",\"detail\":\"Token inactive.\"}",
                builder.buildJson(1311));
        // Parsing the body with Gson checks that "<" reads back unchanged, whatever escaping the
        // builder uses.
        assertEquals("a<b", com.google.gson.JsonParser.parseString(builder.buildJsonWithExtra(0, "a<b")).getAsJsonObject().get("detail").getAsString());
    }

    @Test
    public void startupKeyMaterialReachesItsReaders() throws Exception {
        new EmbeddedSdkImpl();
        KeyDeriver keys = (KeyDeriver) ServiceLocator.getInstance().getService();
        assertArrayEquals(StartupKeys.getPrimaryPayload(), keys.derive(2));
        // Entry 4 is Base64 text of hex text that decodes to a 32-byte value.
        assertEquals(32, Hex.decode(Base64Text.decode(keys.derive(4))).length);
        new ActivationCredentials(new byte[32]);
        // Both constructors must accept 32-byte keys once the startup material is in place.
        new LicenseKeyManager(new byte[32]);

        // The codec's decrypt seals and its encrypt opens; a different secret makes encrypt throw
        // CryptoException.
        String sealed = new SecureCodec("secret".getBytes()).decrypt("1#label");
        assertEquals("1#label", new SecureCodec("secret".getBytes()).encrypt(sealed));
        try {
            new SecureCodec("other".getBytes()).encrypt(sealed);
            fail();
        } catch (CryptoException expected) {
            // another secret does not open it
        }
    }

    @Test
    public void sessionDependsOnDeviceKeyAndSerial() {
        new EmbeddedSdkImpl();
        byte[] key = new SecretKeyHolder("device".getBytes(), "serial".getBytes()).getKeyBytes();
        assertEquals(32, key.length);
        assertArrayEquals(key, new SecretKeyHolder("device".getBytes(), "serial".getBytes()).getKeyBytes());
        assertNotEquals(Arrays.toString(key), Arrays.toString(new SecretKeyHolder("device".getBytes(), "serial2".getBytes()).getKeyBytes()));
        // The key is 32 bytes, the same for the same inputs and different for another serial; an
        // empty device key is not valid.
        assertEquals(false, new SecretKeyHolder(new byte[0], "serial".getBytes()).isValid());
    }
}
