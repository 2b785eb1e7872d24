/*
 * STAND-IN for the token management back end, a server this project cannot have. It keeps its
 * tokens in memory, reads each packet the SDK makes (RequestSigner's sealed fields) and answers in
 * the form ResponseDecoder reads, computed from the packet and its own state. It lives in the
 * SDK's package only to reach the package-private SecureCodec that both sides share.
 */
package app.crypto.core;

import com.ralronia.mobile200.embeddedsdk.Constants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.KeyAgreement;

/**
 * Keeps tokens, published resources and configuration in memory and answers each SDK packet from
 * that state in the form of answer. receive routes a packet with no colon to receiveWithoutToken,
 * opened under key material 2, and otherwise takes the text before the colon as the token id,
 * creating a token on first sight and opening the rest under its ak, or the id bytes before
 * activation. ACT1 must precede ACT2: it stores the public key and makes the code that activate
 * checks before deriving ak from ECDH plus that code. MIGR clears ak, so later non-ACT packets for
 * that id throw.
 */
public class BackEndStandIn {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static class Token {
        String code;
        String publicKey;
        String serial;
        byte[] ak;
        byte[] seed;
        int status = Constants.STATUS_INACTIVE;
        String pushId;
        String username;
    }

    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> resources = new HashMap<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    private final long clockSkewMillis;
    private int nextSerial = 1;

    /**
     * clockSkewMillis: how far this server's clock runs ahead of the device's.
     */
    public BackEndStandIn( long clockSkewMillis ) {
        this.clockSkewMillis = clockSkewMillis;
        String[] names = { "configVersion", "otpSize", "otpTimestep", "signatureSize", "signatureTimestep", "responseSize", "responseTimestep", "maxPinErrors", "pinMode" };
        String[] values = { "2", "6", "30", "8", "60", "8", "60", "3", "0" };
        for ( int i = 0; i < names.length; i++ ) {
            config.put( names[i], values[i] );
        }
    }

    /** Sets a configuration value that sync and sync config hand out. */
    public void setConfig( String name, String value ) {
        config.put( name, value );
    }

    /** Publishes a body that generic requests for this URI get. */
    public void publish( String uri, String body ) {
        resources.put( uri, body );
    }

    /** The status this server keeps for the token with that serial number. */
    public int statusOf( String serial ) {
        for ( Token token : tokens.values() ) {
            if ( serial.equals( token.serial ) ) {
                return token.status;
            }
        }
        return -1;
    }

    /**
     * Answers a packet. For activation step 1 the answer is the activation code that reaches the
     * user out of band. A packet it cannot open or that names no known token throws.
     */
    public String receive( String packet ) throws Exception {
        int colon = packet.indexOf( ':' );
        if ( colon < 0 ) {
            return receiveWithoutToken( packet );
        }
        String id = packet.substring( 0, colon );
        Token token = tokens.computeIfAbsent( id, key -> new Token() );
        byte[] key = token.ak != null ? token.ak : id.getBytes( StandardCharsets.UTF_8 );
        List<String> fields = StringSplitter.split( new SecureCodec( key ).encrypt( packet.substring( colon + 1 ) ), "#" );
        String command = fields.get( 2 );
        String data = fields.get( 3 );
        String challenge = fields.get( 4 );
        String nonce = fields.get( 5 );
        if ( !id.equals( fields.get( 1 ) ) || ( token.ak == null && !command.startsWith( "ACT" ) ) ) {
            throw new IllegalArgumentException( "foreign packet" );
        }
        switch ( command ) {
            case "ACT1":
                token.publicKey = data;
                token.code = String.format( Locale.ROOT, "%010d", (long) ( RANDOM.nextDouble() * 1e10 ) );
                return token.code;
            case "ACT2":
                return activate( id, token, challenge, nonce );
            case "SYNC":
                return answer( id, command, challenge, token.ak, "1", String.join( "&", config.values() ), Integer.toString( token.status ) );
            case "TIME":
                return answer( id, command, challenge, token.ak, "1", Long.toString( System.currentTimeMillis() + clockSkewMillis ) );
            case "BLCK":
                token.status = Constants.STATUS_BLOCKED;
                return answer( id, command, challenge, token.ak, "1", token.serial );
            case "UNBL":
                token.status = Constants.STATUS_ACTIVE;
                return answer( id, command, challenge, token.ak, "1", token.serial );
            case "MIGR":
                token.status = Constants.STATUS_MIGRATED;
                String migrated = answer( id, command, challenge, token.ak, "1", token.serial );
                token.ak = null;
                return migrated;
            case "PREG":
                token.pushId = data;
                token.username = nonce.substring( nonce.indexOf( '|' ) + 1 );
                return answer( "SDK", command, "", transportKey(), "1", token.username, token.serial, "registered" );
            case "PVAL":
                byte[] proof = Hashes.hmac( token.seed, ( "Registration Push Notifications" + token.serial + token.pushId ).getBytes( StandardCharsets.UTF_8 ) );
                boolean valid = data.equals( new String( Hex.encode( proof ) ) );
                return answer( "SDK", command, "", transportKey(), valid ? "1" : "9", String.valueOf( token.username ), "validated", token.serial );
            default:
                throw new IllegalArgumentException( "unknown command " + command );
        }
    }

    /**
     * A push for the token with that installation id: the user name, the content and extra data.
     */
    public String push( String installationId, String username, String content, String... extra ) throws Exception {
        Token token = tokens.get( installationId );
        return answer( installationId, "PUSH", token.serial, token.ak, "1", username, content, String.join( "&", extra ) );
    }

    private String activate( String id, Token token, String challenge, String proof ) throws Exception {
        byte[] answerKey = Hashes.sha256( ( id + token.publicKey ).getBytes( StandardCharsets.UTF_8 ) );
        String expected = new String( Hex.encode( Hashes.hmac( token.code.getBytes( StandardCharsets.UTF_8 ), Hex.decodeText( token.publicKey ) ) ) );
        if ( !expected.equals( proof ) ) {
            return answer( id, "ACT2", challenge, answerKey, "9", "wrong activation code" );
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance( "EC" );
        generator.initialize( 256 );
        KeyPair pair = generator.generateKeyPair();
        KeyAgreement agreement = KeyAgreement.getInstance( "ECDH" );
        agreement.init( pair.getPrivate() );
        agreement.doPhase( KeyFactory.getInstance( "EC" ).generatePublic( new X509EncodedKeySpec( Hex.decodeText( token.publicKey ) ) ), true );
        ByteArrayOutputStream secret = new ByteArrayOutputStream();
        secret.write( agreement.generateSecret() );
        secret.write( token.code.getBytes( StandardCharsets.UTF_8 ) );
        token.ak = Hashes.sha256( secret.toByteArray() );
        token.seed = new byte[20];
        RANDOM.nextBytes( token.seed );
        token.serial = String.format( Locale.ROOT, "%010d", nextSerial++ );
        token.status = Constants.STATUS_ACTIVE;
        String serverKey = new String( Hex.encode( pair.getPublic().getEncoded() ) );
        String encryptedSeed = new String( Hex.encode( new BlockCipher( token.ak ).encrypt( token.seed ) ) );
        return answer( id, "ACT2", challenge, answerKey, "1", token.serial, serverKey, encryptedSeed );
    }

    private String receiveWithoutToken( String packet ) throws Exception {
        List<String> fields = StringSplitter.split( new SecureCodec( transportSecret() ).encrypt( packet ), "#" );
        String command = fields.get( 2 );
        String data = fields.get( 3 );
        if ( "GREQ".equals( command ) ) {
            String body = resources.get( data );
            return answer( "SDK", command, "", transportKey(), "1", body == null ? "" : body, body == null ? "404" : "200" );
        }
        if ( "SCFG".equals( command ) ) {
            StringBuilder map = new StringBuilder();
            for ( Map.Entry<String, String> entry : config.entrySet() ) {
                map.append( map.length() > 0 ? ";" : "" ).append( entry.getKey() ).append( ':' ).append( entry.getValue() );
            }
            return answer( "SDK", command, "", transportKey(), "1", "0", map.toString() );
        }
        throw new IllegalArgumentException( "unknown command " + command );
    }

    private static byte[] transportSecret() {
        return ( (KeyDeriver) ServiceLocator.getInstance().getService() ).derive( 2 );
    }

    private static byte[] transportKey() throws Exception {
        return Hashes.sha256( transportSecret() );
    }

    /**
     * The answer ResponseDecoder reads: an initial buffer sealed under the challenge, command,
     * label and key, then the JSON payload sealed under the keys derived from that buffer.
     */
    private static String answer( String label, String command, String challenge, byte[] key, String... values ) throws Exception {
        JSONObject json = new JSONObject();
        json.put( "", String.join( "&", values ) );
        byte[] initial = Checksum.appendChecksum( new String( Hex.encode( randomBytes() ) ) ).getBytes( StandardCharsets.UTF_8 );
        byte[] tempKey = ( challenge + command + label + new String( Hex.encode( key ) ) ).toLowerCase( Locale.getDefault() ).substring( 0, 32 ).getBytes();
        byte[] keys = new BlockCipher( new BlockCipher( key ).encrypt( new byte[0] ) ).encrypt( key );
        byte[] second = new byte[32];
        System.arraycopy( initial, 0, second, 0, 16 );
        for ( int i = 16; i < 32; i++ ) {
            second[i] = (byte) ( key[i - 16] ^ key[i] );
        }
        keys = new BlockCipher( second ).encrypt( keys );
        return Base64Text.encode( new BlockCipher( tempKey ).encrypt( initial ) ) + ":"
            + Base64Text.encode( new BlockCipher( keys ).encrypt( json.toString().getBytes( StandardCharsets.UTF_8 ) ) );
    }

    private static byte[] randomBytes() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes( bytes );
        return bytes;
    }
}
