/*
 * Runs every blob operation through run: the holder's text is checked, opened into a JSONObject
 * under the session output, changed by a Step lambda and sealed back into the same holder. Packet
 * builders store a fresh challenge and the command name in that state, and the matching answer
 * method accepts a response only for the stored command and removes the challenge once it decodes,
 * so each packet's answer is taken once. A token must go through generateNewBlob, both activation
 * packet steps and activate, in that order, before the management, push and code methods succeed.
 * Requests without a blob use the transport key instead.
 */
package app.crypto.core;

import com.ralronia.mobile200.embeddedsdk.AppBlob;
import com.ralronia.mobile200.embeddedsdk.Blob;
import com.ralronia.mobile200.embeddedsdk.Constants;
import com.ralronia.mobile200.embeddedsdk.Info;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyAgreement;

/**
 * The engine behind EmbeddedSdkImpl. A blob holds the token's whole state as JSON inside a
 * serialized Blob or AppBlob, sealed with SecureCodec under the session key. Back-end packets
 * are "installationId:" followed by RequestSigner's sealed fields (command as sign, challenge,
 * nonce, status, time window), under the activation key once the token has one and under its
 * installation id before; packets that need no blob carry the sealed fields alone, under the
 * SDK's transport key. Answers are read with ResponseDecoder.
 */
class TokenEngine implements ProtocolCommands, Constants {

    /**
     * One shared generator for installation ids and challenges, both made by randomHex.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Same index that SecretKeyHolder passes to derive, so the transport key and the session key
     * start from the same derived material.
     */
    private static final Integer TRANSPORT_KEY = 2;
    /**
     * Stands in the id slot of LicenseInfo for requests and answers that have no blob, in place of
     * an installation id.
     */
    private static final String SDK_LABEL = "SDK";
    /**
     * Fixed prefix hashed into the push validation proof together with the serial number and the
     * push id.
     */
    private static final String POP_TEXT = "Registration Push Notifications";

    /**
     * One step on an opened blob; the state it leaves is sealed back into the holder.
     */
    private interface Step {
        /**
         * The returned value becomes the operation's result; a throw makes run return 1300 and
         * leaves the holder's text unchanged.
         */
        int run( JSONObject state ) throws Exception;
    }

    // ---------- blob ----------

    private static String seal( JSONObject state, Crypter codec, boolean app ) throws Exception {
        // The Blob or AppBlob wrapper is serialized with Java serialization, Base64 encoded, then
        // passed through the codec; open undoes these steps in reverse order.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream( bytes );
        out.writeObject( app ? new AppBlob( state.toString() ) : new Blob( state.toString() ) );
        out.close();
        return codec.decrypt( Base64Text.encode( bytes.toByteArray() ) );
    }

    private static JSONObject open( String sealed, Crypter codec, boolean app ) throws Exception {
        String text = codec.encrypt( sealed );
        // The cast picks the class from the app flag, so a token blob opened as an app blob, or
        // the reverse, throws here and run reports 1310.
        Object blob = new BlobInputStream( new ByteArrayInputStream( Base64Text.decode( text.getBytes() ) ) ).readObject();
        return new JSONObject( app ? ( (AppBlob) blob ).getBlob() : ( (Blob) blob ).getBlob() );
    }

    /**
     * Checks the holder (base, base + 1, base + 2 for a null blob, null text, empty text), opens
     * it (1310 when it does not open under this session), runs the step and seals the state back.
     */
    private static int run( StringHolder holder, Transformer session, int base, boolean app, Step step ) {
        // The three null and empty checks map to the catalog's triples, for example base 2002
        // gives 2002, 2003 or 2004 for generateOtp.
        if ( holder == null ) {
            return base;
        }
        if ( holder.getValue() == null ) {
            return base + 1;
        }
        if ( holder.getValue().isEmpty() ) {
            return base + 2;
        }
        // Checked only after the holder checks, so a null holder reports its own code even when
        // the session is missing too.
        if ( session == null || !session.isReady() ) {
            return 1315;
        }
        Crypter codec;
        JSONObject state;
        // A wrong session key, damaged text or a class mismatch all give 1310, and the holder
        // keeps its old text.
        try {
            codec = new SecureCodec( session.getOutput() );
            state = open( holder.getValue(), codec, app );
        } catch ( Exception e ) {
            return 1310;
        }
        try {
            // The state is sealed back whatever code the step returns, so a counted wrong PIN or a
            // replaced challenge persists; only an exception from the step or from sealing skips
            // the write.
            int res = step.run( state );
            holder.setValue( seal( state, codec, app ) );
            return res;
        } catch ( Exception e ) {
            return 1300;
        }
    }

    /**
     * The check is reversed here: the holder must have a null or empty text, and any existing blob
     * gives 2093, so a blob is never overwritten.
     */
    private static int create( StringHolder holder, SecretKeyHolder session, JSONObject state, boolean app ) {
        if ( holder == null ) {
            return 2115;
        }
        if ( holder.getValue() != null && !holder.getValue().isEmpty() ) {
            return 2093;
        }
        if ( session == null || !session.isValid() ) {
            return 1315;
        }
        try {
            // An 8-byte random value gives a 16-character hex id; the PIN starts undefined with no
            // errors and a maximum of three.
            state.put( "installationId", randomHex( 8 ) );
            state.put( "pin", "" );
            state.put( "pinDefined", PIN_NOT_DEFINED );
            state.put( "pinErrors", 0 );
            state.put( "maxPinErrors", 3 );
            holder.setValue( seal( state, new SecureCodec( session.getKeyBytes() ), app ) );
            return 0;
        } catch ( Exception e ) {
            return 1300;
        }
    }

    /**
     * Each byte becomes two hex characters, so size 8 yields 16 characters.
     */
    private static String randomHex( int size ) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes( bytes );
        return new String( Hex.encode( bytes ) );
    }

    // ---------- token rules ----------

    private static int requireActive( JSONObject state ) {
        // optInt gives 0 for a missing or non-numeric status; the three blocked states share 1312
        // and any value outside the listed cases gives 1313.
        switch ( state.optInt( "status" ) ) {
            case STATUS_ACTIVE:
                return 0;
            case STATUS_INACTIVE:
                return 1311;
            case STATUS_BLOCKED:
            case STATUS_BLOCKED_AUTOMATICALLY:
            case STATUS_BLOCKING:
                return 1312;
            default:
                return 1313;
        }
    }

    /**
     * A time-based code of the given size: HMAC-SHA1 of the token key over the time step counter
     * (with the deviation time) and the data, truncated as in RFC 4226.
     */
    private static String code( JSONObject state, String stepName, String sizeName, String data ) throws Exception {
        // Example: at 1,000,000,000 seconds with deviation 0 and a step of 30, the counter is
        // 33,333,333 for the whole 30-second window.
        long counter = ( System.currentTimeMillis() / 1000 + state.getInt( "deviation" ) ) / state.getInt( stepName );
        byte[] text = data.getBytes( "UTF-8" );
        // The MAC input is the 8-byte big-endian counter followed by the data bytes, keyed with
        // the hex-decoded seed.
        byte[] mac = Hashes.hmac( Hex.decodeText( state.getString( "seed" ) ), ByteBuffer.allocate( 8 + text.length ).putLong( counter ).put( text ).array() );
        // The low nibble of the 20th byte picks an offset from 0 to 15, so offset + 3 stays within
        // the 20-byte SHA-1 MAC.
        int offset = mac[19] & 0x0f;
        // Masking the top byte with 0x7f drops the sign bit, leaving a 31-bit value from 0 to
        // 2,147,483,647.
        long value = ( ( mac[offset] & 0x7fL ) << 24 ) | ( ( mac[offset + 1] & 0xffL ) << 16 ) | ( ( mac[offset + 2] & 0xffL ) << 8 ) | ( mac[offset + 3] & 0xffL );
        StringBuilder digits = new StringBuilder( Long.toString( value ) );
        int size = state.getInt( sizeName );
        // Left zero padding then keeping the last size digits: 42 with size 6 gives "000042",
        // 123456789 with size 6 gives "456789".
        while ( digits.length() < size ) {
            digits.insert( 0, '0' );
        }
        return digits.substring( digits.length() - size );
    }

    private static int emitCode( StringHolder holder, SecretKeyHolder session, int base, String stepName, String sizeName, String data, StringBuilder out ) {
        return run( holder, session, base, false, state -> emitCodeIn( state, stepName, sizeName, data, out ) );
    }

    private static int emitCodeIn( JSONObject state, String stepName, String sizeName, String data, StringBuilder out ) throws Exception {
        // Checked before the status, so an inactive token with a null output still reports 1314.
        if ( out == null ) {
            return 1314;
        }
        int res = requireActive( state );
        // Only an active token gets a code; for every other status the output is left untouched.
        if ( res == 0 ) {
            out.append( code( state, stepName, sizeName, data ) );
        }
        return res;
    }

    /**
     * All three lifetime methods share base 2050, so a null holder gives 2050 whichever time step
     * was asked for.
     */
    private static int lifeTime( StringHolder holder, SecretKeyHolder session, String stepName, StringBuilder out ) {
        return run( holder, session, 2050, false, state -> {
            if ( out == null ) {
                return 1314;
            }
            long step = state.getInt( stepName );
            long now = System.currentTimeMillis() / 1000 + state.getInt( "deviation" );
            // Remaining share of the current window as a float: step 30 and now % 30 = 12 give 100
            // * 18 / 30, appended as "60.0".
            out.append( 100f * ( step - now % step ) / step );
            return 0;
        } );
    }

    /**
     * The hash covers "installationId:pin", so the same PIN stores a different 64-character hex
     * hash in each blob.
     */
    private static String pinHash( JSONObject state, String pin ) throws Exception {
        return new String( Hex.encode( Hashes.sha256( ( state.getString( "installationId" ) + ":" + pin ).getBytes( "UTF-8" ) ) ) );
    }

    private static int setPin( JSONObject state, String pin ) throws Exception {
        // Lengths 5 to 16 inclusive pass; the length is checked before the character rules, so
        // "12" gives 1434 even on a numeric token.
        if ( pin == null || pin.length() < 5 || pin.length() > 16 ) {
            return 1434;
        }
        int type = state.optInt( "pinContentType" );
        // Only the numeric and alphanumeric content types restrict characters; any other type
        // value accepts every character.
        if ( ( type == PIN_TYPE_NUMERIC && !pin.matches( "[0-9]+" ) ) || ( type == PIN_TYPE_ALPHANUMERIC && !pin.matches( "[0-9A-Za-z]+" ) ) ) {
            return 1442;
        }
        state.put( "pin", pinHash( state, pin ) );
        state.put( "pinSize", pin.length() );
        state.put( "pinDefined", PIN_DEFINED_AND_ENABLED );
        // Setting a PIN clears the error count but not the status, so an automatic block stays in
        // place.
        state.put( "pinErrors", 0 );
        return 0;
    }

    /**
     * Counts a wrong PIN; at the maximum the token is blocked automatically (1437), one attempt
     * before it 1438 warns. A right PIN clears the count.
     */
    private static int checkPin( JSONObject state, String pin ) throws Exception {
        // A disabled or never registered PIN gives 1443 before the counter is read.
        if ( state.getInt( "pinDefined" ) != PIN_DEFINED_AND_ENABLED ) {
            return 1443;
        }
        int errors = state.getInt( "pinErrors" );
        int max = state.getInt( "maxPinErrors" );
        // Once the count has reached the maximum, even the right PIN is refused until setPin or
        // unblock resets the count.
        if ( errors >= max ) {
            return 1437;
        }
        // A null PIN is counted as a wrong one.
        if ( pin != null && pinHash( state, pin ).equals( state.getString( "pin" ) ) ) {
            state.put( "pinErrors", 0 );
            return 0;
        }
        // With a maximum of 3: the first wrong PIN gives 1436, the second 1438, and the third 1437
        // and the automatic block.
        state.put( "pinErrors", ++errors );
        if ( errors >= max ) {
            // The app blob has no status key, so for it only the counter refuses further checks.
            if ( state.has( "status" ) ) {
                state.put( "status", STATUS_BLOCKED_AUTOMATICALLY );
            }
            return 1437;
        }
        return ( max - errors == 1 ) ? 1438 : 1436;
    }

    // ---------- back-end packets ----------

    private static byte[] transportKey() {
        // The cast requires the located service to be a KeyDeriver; callers turn any throw into
        // their own error code.
        return ( (KeyDeriver) ServiceLocator.getInstance().getService() ).derive( TRANSPORT_KEY );
    }

    private static byte[] tokenKey( JSONObject state ) throws Exception {
        // Before activation the installation id's UTF-8 bytes key the packet; once "ak" exists,
        // the decoded activation key does.
        return state.has( "ak" ) ? Hex.decodeText( state.getString( "ak" ) ) : state.getString( "installationId" ).getBytes( "UTF-8" );
    }

    private static int request( JSONObject state, String command, String key, String nonce, StringBuilder packet ) throws Exception {
        if ( packet == null ) {
            return 1314;
        }
        // A new challenge is made for every packet and overwrites the stored one, so an answer to
        // an earlier packet no longer matches.
        String challenge = randomHex( 8 );
        String id = state.getString( "installationId" );
        // Challenge and command are written before signing, and run seals them back even if
        // signing fails.
        state.put( "challenge", challenge );
        state.put( "command", command );
        LicenseInfo info = new LicenseInfo( id, command, key, challenge, nonce, state.getString( "status" ), Long.toString( System.currentTimeMillis() ) );
        StringBuilder sealed = new StringBuilder();
        int res = RequestSigner.appendEncryptedInfo( info, new SecureCodec( tokenKey( state ) ), sealed );
        if ( res == 0 ) {
            // The packet is written only on success, as "installationId:" followed by the sealed
            // fields.
            packet.append( id ).append( ':' ).append( sealed );
        }
        return res;
    }

    private static int request( String command, String key, String nonce, StringBuilder packet ) throws Exception {
        if ( packet == null ) {
            return 1314;
        }
        // Without a blob the challenge and status are empty and no id prefix is added to the
        // packet.
        LicenseInfo info = new LicenseInfo( SDK_LABEL, command, key, "", nonce, "", Long.toString( System.currentTimeMillis() ) );
        return RequestSigner.appendEncryptedInfo( info, new SecureCodec( transportKey() ), packet );
    }

    /**
     * Reads the answer to the last packet of this command; a spent or other command's answer is
     * refused with 1325.
     */
    private static int answer( JSONObject state, String command, byte[] key, String response, List<String> fields ) throws Exception {
        int checked = responseCheck( response );
        if ( checked != 0 ) {
            return checked;
        }
        // A missing challenge means the last answer was already taken or no packet was made, so a
        // replayed answer gets 1325.
        if ( !command.equals( state.optString( "command" ) ) || !state.has( "challenge" ) ) {
            return 1325;
        }
        // The expected challenge and the command travel to ResponseDecoder inside this
        // LicenseInfo.
        LicenseInfo info = new LicenseInfo( state.getString( "installationId" ), command, "", state.getString( "challenge" ), "", "", "" );
        int res = ResponseDecoder.decodeResponse( info, key, response, new StringBuilder(), fields );
        if ( res == 0 ) {
            // Removed only on success, so a failed decode can be retried with another response.
            state.remove( "challenge" );
        }
        return res;
    }

    /**
     * 2117 for a null and 2116 for an empty answer, else 0.
     */
    private static int responseCheck( String response ) {
        // The null check runs first, so a null answer reports 2117 and an empty one 2116.
        return response == null ? 2117 : response.isEmpty() ? 2116 : 0;
    }

    private static int answer( String command, String response, List<String> fields, boolean push ) {
        int checked = responseCheck( response );
        if ( checked != 0 ) {
            return checked;
        }
        if ( fields == null ) {
            return 1314;
        }
        try {
            LicenseInfo info = new LicenseInfo( SDK_LABEL, command, "", "", "", "", "" );
            // Answers without a blob are read under the SHA-256 of the transport key, while their
            // requests are sealed under the transport key itself.
            byte[] key = Hashes.sha256( transportKey() );
            if ( !push ) {
                return ResponseDecoder.decodeResponse( info, key, response, new StringBuilder(), fields );
            }
            StringBuilder username = new StringBuilder();
            int res = ResponseDecoder.decodeResponseWithSecondary( info, key, response, new StringBuilder(), username, fields );
            // The user name is put in front of the fields even when decoding failed, so out's
            // first element is always the user name text.
            fields.add( 0, username.toString() );
            return res;
        } catch ( Exception e ) {
            return 1300;
        }
    }

    private static int tokenPacket( StringHolder holder, SecretKeyHolder session, int base, String command, String key, String nonce, List<String> out, StringBuilder packet ) {
        return run( holder, session, base, false, state -> {
            // Only an activated token holds "ak"; before activation or after migrate, packets are
            // refused with 1311.
            if ( !state.has( "ak" ) ) {
                return 1311;
            }
            int res = request( state, command, key, nonce, packet );
            // The serial number is returned only on success and only when a list was given.
            if ( res == 0 && out != null ) {
                out.add( state.getString( "serial" ) );
            }
            return res;
        } );
    }

    /**
     * Applies the decoded fields to the state; it runs only after the command, challenge and field
     * count have all been checked.
     */
    private interface Apply {
        void run( JSONObject state, List<String> fields ) throws Exception;
    }

    private static int tokenAnswer( StringHolder holder, SecretKeyHolder session, int base, String command, String response, int minFields, Apply apply ) {
        return run( holder, session, base, false, state -> {
            if ( !state.has( "ak" ) ) {
                return 1311;
            }
            List<String> fields = new ArrayList<>();
            // Management answers are read under the activation key, the same key tokenKey uses for
            // their packets.
            int res = answer( state, command, Hex.decodeText( state.getString( "ak" ) ), response, fields );
            if ( res != 0 ) {
                return res;
            }
            // By this point answer has already removed the challenge and run seals that change, so
            // a short answer cannot be retried: for example a SYNC answer with 9 fields gives
            // 1411.
            if ( fields.size() < minFields ) {
                return 1411;
            }
            apply.run( state, fields );
            return 0;
        } );
    }

    // ---------- the token's own operations ----------

    @Override
    public int generateNewBlob( StringHolder holder, SecretKeyHolder session ) {
        JSONObject state = new JSONObject();
        try {
            // A new token starts inactive with a 6-digit OTP every 30 seconds, 8-digit signatures
            // and responses every 60 seconds and no clock deviation.
            state.put( "serial", "" ).put( "label", "" ).put( "status", STATUS_INACTIVE ).put( "pinMode", PIN_MODE_OPTIONAL )
                .put( "pinSize", 0 ).put( "pinContentType", PIN_TYPE_ANY ).put( "pinValidationType", PIN_TYPE_ANY )
                .put( "otpSize", 6 ).put( "otpTimestep", 30 ).put( "signatureSize", 8 ).put( "signatureTimestep", 60 )
                .put( "responseSize", 8 ).put( "responseTimestep", 60 ).put( "deviation", 0 ).put( "url", "" ).put( "pushId", "" )
                .put( "configVersion", "" );
        } catch ( Exception e ) {
            return 1300;
        }
        // create adds the installation id and the PIN fields before sealing.
        return create( holder, session, state, false );
    }

    @Override
    public int getInfo( StringHolder holder, SecretKeyHolder session, DeviceInfoData info ) {
        // Every field is read with getInt or getString, so a missing key throws and run returns
        // 1300 without rewriting the blob.
        return run( holder, session, 2084, false, state -> {
            if ( info == null ) {
                return 1314;
            }
            info.setSerialNumber( state.getString( "serial" ) );
            info.setLabel( state.getString( "label" ) );
            info.setStatus( state.getInt( "status" ) );
            info.setPinMode( state.getInt( "pinMode" ) );
            info.setPinDefined( state.getInt( "pinDefined" ) );
            info.setPinSize( state.getInt( "pinSize" ) );
            info.setPinErrors( state.getInt( "pinErrors" ) );
            info.setMaxPinErrors( state.getInt( "maxPinErrors" ) );
            info.setPinContentType( state.getInt( "pinContentType" ) );
            info.setPinValidationType( state.getInt( "pinValidationType" ) );
            info.setOtpSize( state.getInt( "otpSize" ) );
            info.setOtpTimestep( state.getInt( "otpTimestep" ) );
            info.setSignatureSize( state.getInt( "signatureSize" ) );
            info.setSignatureTimestep( state.getInt( "signatureTimestep" ) );
            info.setResponseSize( state.getInt( "responseSize" ) );
            info.setResponseTimestep( state.getInt( "responseTimestep" ) );
            info.setDeviationTime( state.getInt( "deviation" ) );
            info.setActivationUrl( state.getString( "url" ) );
            info.setPushId( state.getString( "pushId" ) );
            info.setConfigVersion( state.getString( "configVersion" ) );
            info.setInstallationId( state.getString( "installationId" ) );
            return 0;
        } );
    }

    @Override
    public int setLabel( StringHolder holder, SecretKeyHolder session, String label ) {
        return run( holder, session, 2041, false, state -> {
            // An empty label is accepted; anything over 50 characters gives 1440.
            if ( label == null || label.length() > 50 ) {
                return 1440;
            }
            state.put( "label", label );
            return 0;
        } );
    }

    @Override
    public int setActivationUrl( StringHolder holder, SecretKeyHolder session, String url ) {
        return run( holder, session, 2038, false, state -> {
            if ( url == null || !url.matches( "(?i)https?://[^\\s,#&]+" ) ) {
                return 1452;
            }
            state.put( "url", url );
            return 0;
        } );
    }

    @Override
    public int setPushId( StringHolder holder, SecretKeyHolder session, String pushId ) {
        return run( holder, session, 2078, false, state -> {
            if ( pushId == null || pushId.isEmpty() ) {
                return 1720;
            }
            state.put( "pushId", pushId );
            return 0;
        } );
    }

    @Override
    public int setAccessPasswordPin( StringHolder holder, SecretKeyHolder session, String pin ) {
        return run( holder, session, 2087, false, state -> {
            // Refused when the mode forbids a PIN or the PIN counter blocked the token, so a new
            // PIN cannot lift an automatic block; inactive and server-blocked tokens may still set
            // one.
            if ( state.getInt( "pinMode" ) == PIN_MODE_WITHOUT_PIN ) {
                return 1439;
            }
            if ( state.getInt( "status" ) == STATUS_BLOCKED_AUTOMATICALLY ) {
                return 1437;
            }
            return setPin( state, pin );
        } );
    }

    @Override
    public int checkAccessPasswordPin( StringHolder holder, SecretKeyHolder session, String pin ) {
        // A wrong PIN's higher count is sealed back by run, so repeated calls move toward the
        // automatic block.
        return run( holder, session, 2090, false, state -> checkPin( state, pin ) );
    }

    @Override
    public int disableAccessPasswordPin( StringHolder holder, SecretKeyHolder session ) {
        return run( holder, session, 2044, false, state -> {
            // Disabling is refused when the mode requires a PIN; the error count and PIN size stay
            // as they were.
            if ( state.getInt( "pinMode" ) == PIN_MODE_WITH_PIN ) {
                return 1439;
            }
            if ( state.getInt( "pinDefined" ) != PIN_DEFINED_AND_ENABLED ) {
                return 1443;
            }
            state.put( "pin", "" );
            state.put( "pinDefined", PIN_DISABLED );
            return 0;
        } );
    }

    @Override
    public int generateOtp( StringHolder holder, SecretKeyHolder session, String sessionKeyHex, StringBuilder out ) {
        // The OTP's MAC data is empty, so the counter alone goes into the code.
        return emitCode( holder, session, 2002, "otpTimestep", "otpSize", "", out );
    }

    @Override
    public int generateSignature( StringHolder holder, SecretKeyHolder session, List<String> input, StringBuilder output ) {
        // At least two items are needed; ["100", "ACC1"] becomes the data "SIG100|ACC1".
        if ( input == null || input.size() < 2 ) {
            return 1446;
        }
        return emitCode( holder, session, 2005, "signatureTimestep", "signatureSize", "SIG" + String.join( "|", input ), output );
    }

    @Override
    public int generateSignatureByQrCode( StringHolder holder, SecretKeyHolder session, String input, StringBuilder signaturePacket ) {
        // The QR data is checked before the holder, so null or empty data gives 2120 or 2121
        // whatever the blob state.
        int checked = qrCheck( input );
        if ( checked != 0 ) {
            return checked;
        }
        List<String> parts = StringSplitter.split( input, "," );
        if ( parts.size() != 4 ) {
            return 1710;
        }
        return run( holder, session, 2011, false, state -> {
            // The third field must equal the token's serial number; the first two, trimmed, give
            // the same data as generateSignature, so "a,b,SERIAL,x" signs like ["a","b"].
            if ( !parts.get( 2 ).trim().equals( state.getString( "serial" ) ) ) {
                return 1711;
            }
            return emitCodeIn( state, "signatureTimestep", "signatureSize", "SIG" + parts.get( 0 ).trim() + "|" + parts.get( 1 ).trim(), signaturePacket );
        } );
    }

    /**
     * 2120 for null and 2121 for empty QR code data, else 0.
     */
    private static int qrCheck( String data ) {
        return data == null ? 2120 : data.isEmpty() ? 2121 : 0;
    }

    @Override
    public int generateChallengeResponse( StringHolder holder, SecretKeyHolder session, String input, StringBuilder outPacket ) {
        // An empty challenge gives 1446; the data is "CR" followed by the input text.
        if ( input == null || input.isEmpty() ) {
            return 1446;
        }
        return emitCode( holder, session, 2097, "responseTimestep", "responseSize", "CR" + input, outPacket );
    }

    @Override
    public int generateChallengeResponseByQrCode( StringHolder holder, SecretKeyHolder session, String qrCode, StringBuilder out ) {
        int checked = qrCheck( qrCode );
        if ( checked != 0 ) {
            return checked;
        }
        List<String> parts = StringSplitter.split( qrCode, "," );
        // All fields are joined untrimmed, so "12,34" gives "CR12|34", the same code as
        // generateChallengeResponse with "12|34".
        if ( parts.size() < 2 ) {
            return 1710;
        }
        return emitCode( holder, session, 2014, "responseTimestep", "responseSize", "CR" + String.join( "|", parts ), out );
    }

    @Override
    public int getLifeTimeOtp( StringHolder holder, SecretKeyHolder session, StringBuilder lifeTime ) {
        return lifeTime( holder, session, "otpTimestep", lifeTime );
    }

    @Override
    public int getLifeTimeSignature( StringHolder holder, SecretKeyHolder session, StringBuilder lifeTime ) {
        return lifeTime( holder, session, "signatureTimestep", lifeTime );
    }

    @Override
    public int getLifeTimeChallengeResponse( StringHolder holder, SecretKeyHolder session, StringBuilder lifeTime ) {
        return lifeTime( holder, session, "responseTimestep", lifeTime );
    }

    // ---------- the app blob ----------

    @Override
    public int genNewAppBlob( StringHolder holder, SecretKeyHolder session ) {
        // The app blob starts with no status or code settings; create adds only the installation
        // id and the PIN fields.
        return create( holder, session, new JSONObject(), true );
    }

    @Override
    public int setAccessPasswordPinApp( StringHolder holder, SecretKeyHolder session, String pin ) {
        // The three app blob operations share base 2053, so their null and empty holder codes are
        // the same.
        return run( holder, session, 2053, true, state -> setPin( state, pin ) );
    }

    @Override
    public int checkAccessPasswordPinApp( StringHolder holder, SecretKeyHolder session, String pin ) {
        return run( holder, session, 2053, true, state -> checkPin( state, pin ) );
    }

    @Override
    public int getInfoApp( StringHolder holder, SecretKeyHolder session, AppInfoData info ) {
        return run( holder, session, 2053, true, state -> {
            if ( info == null ) {
                return 1314;
            }
            info.setPinErrors( state.getInt( "pinErrors" ) );
            info.setPinDefined( state.getInt( "pinDefined" ) );
            return 0;
        } );
    }

    // ---------- activation ----------

    @Override
    public int generatePacketActivateStep1( StringHolder holder, SecretKeyHolder session, List<String> out, StringBuilder packet ) {
        return run( holder, session, 2032, false, state -> {
            // Only an inactive token may start activation; any other status gives 1404.
            if ( state.getInt( "status" ) != STATUS_INACTIVE ) {
                return 1404;
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance( "EC" );
            // A 256-bit EC key pair: the public key, X.509 encoded as hex, is sent as the packet's
            // key field.
            generator.initialize( 256 );
            KeyPair pair = generator.generateKeyPair();
            String publicKey = new String( Hex.encode( pair.getPublic().getEncoded() ) );
            int res = request( state, "ACT1", publicKey, "", packet );
            if ( res != 0 ) {
                return res;
            }
            // The private key is stored only after the packet was built, and a repeated step 1
            // replaces both stored keys.
            state.put( "pending", new String( Hex.encode( pair.getPrivate().getEncoded() ) ) );
            state.put( "publicKey", publicKey );
            if ( out != null ) {
                out.add( publicKey );
                out.add( state.getString( "installationId" ) );
            }
            return 0;
        } );
    }

    @Override
    public int generatePacketActivateStep2( StringHolder holder, SecretKeyHolder session, String activationCode, List<String> out, StringBuilder packet ) {
        if ( activationCode == null ) {
            return 2118;
        }
        // Exactly ten digits: null gives 2118, an empty code 2119 and any other text 1446, all
        // before the blob is opened.
        if ( !activationCode.matches( "[0-9]{10}" ) ) {
            return activationCode.isEmpty() ? 2119 : 1446;
        }
        return run( holder, session, 2035, false, state -> {
            // Without step 1's stored private key the step gives 1703.
            if ( !state.has( "pending" ) ) {
                return 1703;
            }
            String publicKey = state.getString( "publicKey" );
            // The proof is an HMAC keyed with the activation code over the public key bytes and is
            // sent as the nonce.
            String proof = new String( Hex.encode( Hashes.hmac( activationCode.getBytes( "UTF-8" ), Hex.decodeText( publicKey ) ) ) );
            int res = request( state, "ACT2", publicKey, proof, packet );
            if ( res != 0 ) {
                return res;
            }
            // The code is kept in the blob because activate mixes it into the activation key.
            state.put( "code", activationCode );
            if ( out != null ) {
                out.add( publicKey );
                out.add( proof );
                out.add( state.getString( "installationId" ) );
            }
            return 0;
        } );
    }

    /**
     * The step-2 answer, read under the SHA-256 of installation id and public key: serial number,
     * the server's EC public key and the token key encrypted under the activation key, the
     * SHA-256 of the agreed secret and the activation code.
     */
    @Override
    public int activate( StringHolder holder, SecretKeyHolder session, String activateResult ) {
        return run( holder, session, 2094, false, state -> {
            // activate requires step 2's stored code, and answer requires the stored command to be
            // ACT2.
            if ( !state.has( "code" ) ) {
                return 1408;
            }
            List<String> fields = new ArrayList<>();
            // No activation key exists yet, so the answer key is the SHA-256 of the installation
            // id followed by the public key's hex text.
            byte[] answerKey = Hashes.sha256( ( state.getString( "installationId" ) + state.getString( "publicKey" ) ).getBytes( "UTF-8" ) );
            int res = answer( state, "ACT2", answerKey, activateResult, fields );
            if ( res != 0 ) {
                return res;
            }
            // Three fields: serial number, the server's X.509 public key in hex and the encrypted
            // seed in hex.
            if ( fields.size() < 3 ) {
                return 1411;
            }
            KeyFactory factory = KeyFactory.getInstance( "EC" );
            KeyAgreement agreement = KeyAgreement.getInstance( "ECDH" );
            agreement.init( factory.generatePrivate( new PKCS8EncodedKeySpec( Hex.decodeText( state.getString( "pending" ) ) ) ) );
            agreement.doPhase( factory.generatePublic( new X509EncodedKeySpec( Hex.decodeText( fields.get( 1 ) ) ) ), true );
            ByteArrayOutputStream secret = new ByteArrayOutputStream();
            secret.write( agreement.generateSecret() );
            secret.write( state.getString( "code" ).getBytes( "UTF-8" ) );
            // The activation key is the SHA-256 of the ECDH secret followed by the activation
            // code, so a party without the code cannot derive it.
            byte[] activationKey = Hashes.sha256( secret.toByteArray() );
            byte[] seed = new BlockCipher( activationKey ).decrypt( Hex.decodeText( fields.get( 2 ) ) );
            state.put( "serial", fields.get( 0 ) );
            state.put( "ak", new String( Hex.encode( activationKey ) ) );
            state.put( "seed", new String( Hex.encode( seed ) ) );
            state.put( "status", STATUS_ACTIVE );
            // Removing the private key, public key and code makes a second activate give 1408.
            state.remove( "pending" );
            state.remove( "publicKey" );
            state.remove( "code" );
            return 0;
        } );
    }

    // ---------- management ----------

    @Override
    public int generatePacketSyncAndUpdate( StringHolder holder, SecretKeyHolder session, List<String> out, StringBuilder packet ) {
        return tokenPacket( holder, session, 2023, "SYNC", "", "", out, packet );
    }

    /**
     * Applies the configuration: version, OTP, signature and response sizes and time steps, the
     * PIN error maximum, the PIN mode and the status.
     */
    @Override
    public int syncAndUpdate( StringHolder holder, SecretKeyHolder session, String getTimeResult ) {
        // syncTime uses the same base 2020, so both report the same codes for a null or empty
        // holder.
        return tokenAnswer( holder, session, 2020, "SYNC", getTimeResult, 10, ( state, fields ) -> {
            String[] names = { "configVersion", "otpSize", "otpTimestep", "signatureSize", "signatureTimestep", "responseSize", "responseTimestep", "maxPinErrors", "pinMode", "status" };
            state.put( names[0], fields.get( 0 ) );
            for ( int i = 1; i < names.length; i++ ) {
                // A non-numeric field throws, run then returns 1300 and the state is not sealed,
                // so the challenge survives and the answer can be retried.
                state.put( names[i], Integer.parseInt( fields.get( i ) ) );
            }
        } );
    }

    @Override
    public int generatePacketSyncTime( StringHolder holder, SecretKeyHolder session, List<String> out, StringBuilder packet ) {
        return tokenPacket( holder, session, 2026, "TIME", "", "", out, packet );
    }

    @Override
    public int syncTime( StringHolder holder, SecretKeyHolder session, String getTimeResult ) {
        return tokenAnswer( holder, session, 2020, "TIME", getTimeResult, 1, ( state, fields ) ->
            state.put( "deviation", Math.round( ( Long.parseLong( fields.get( 0 ) ) - System.currentTimeMillis() ) / 1000.0 ) ) );
    }

    @Override
    public int generatePacketMigrate( StringHolder holder, SecretKeyHolder session, List<String> out, StringBuilder packet ) {
        return tokenPacket( holder, session, 2072, "MIGR", "", "", out, packet );
    }

    @Override
    public int migrate( StringHolder holder, SecretKeyHolder session, String result ) {
        return tokenAnswer( holder, session, 2100, "MIGR", result, 0, ( state, fields ) -> {
            state.put( "status", STATUS_MIGRATED );
            // Without seed and activation key, later packets and answers for this blob give 1311.
            state.remove( "seed" );
            state.remove( "ak" );
        } );
    }

    @Override
    public int generatePacketBlock( StringHolder holder, SecretKeyHolder session, List<String> out, StringBuilder packet ) {
        return tokenPacket( holder, session, 2069, "BLCK", "", "", out, packet );
    }

    @Override
    public int block( StringHolder holder, SecretKeyHolder session, String packetResult ) {
        return tokenAnswer( holder, session, 2103, "BLCK", packetResult, 0, ( state, fields ) -> state.put( "status", STATUS_BLOCKED ) );
    }

    @Override
    public int generatePacketUnblock( StringHolder holder, SecretKeyHolder session, List<String> out, StringBuilder packet ) {
        return tokenPacket( holder, session, 2066, "UNBL", "", "", out, packet );
    }

    @Override
    public int unblock( StringHolder holder, SecretKeyHolder session, String packetResult ) {
        return tokenAnswer( holder, session, 2106, "UNBL", packetResult, 0, ( state, fields ) -> {
            state.put( "status", STATUS_ACTIVE );
            // Clearing the count also lets checkPin accept the PIN again after a 1437 lockout.
            state.put( "pinErrors", 0 );
        } );
    }

    // ---------- push ----------

    @Override
    public int generatePacketPushRegister( StringHolder holder, SecretKeyHolder session, String input, String pushId, String username, StringBuilder output ) {
        if ( pushId == null || pushId.isEmpty() ) {
            return 1720;
        }
        // The push id is the key field and the nonce is input, '|' and username, for example
        // "abc|user"; no serial number is returned.
        return tokenPacket( holder, session, 2060, "PREG", pushId, input + "|" + username, null, output );
    }

    /**
     * The proof of possession is the HMAC of the token key over the fixed text, the serial number
     * and the push id; a submitted validation adds the current OTP. A defined PIN must be given.
     */
    @Override
    public int generatePacketPushValidate( StringHolder holder, SecretKeyHolder session, boolean isSubmitted, String password, StringBuilder username, StringBuilder out ) {
        return run( holder, session, 2057, false, state -> {
            int res = requireActive( state );
            if ( res != 0 ) {
                return res;
            }
            // The PIN is checked only when one is enabled; a wrong or null password is counted and
            // the count is sealed.
            if ( state.getInt( "pinDefined" ) == PIN_DEFINED_AND_ENABLED && ( res = checkPin( state, password ) ) != 0 ) {
                return res;
            }
            // Checked after the PIN, so a wrong PIN is still counted when username is null.
            if ( username == null ) {
                return 1314;
            }
            String serial = state.getString( "serial" );
            // The proof uses the push id stored by setPushId, not one passed in here.
            byte[] proof = Hashes.hmac( Hex.decodeText( state.getString( "seed" ) ), ( POP_TEXT + serial + state.getString( "pushId" ) ).getBytes( "UTF-8" ) );
            // A submitted validation carries the current OTP as the nonce; otherwise the nonce is
            // empty.
            String otp = isSubmitted ? code( state, "otpTimestep", "otpSize", "" ) : "";
            res = request( state, "PVAL", new String( Hex.encode( proof ) ), otp, out );
            if ( res == 0 ) {
                username.append( serial );
            }
            return res;
        } );
    }

    @Override
    public int parseResultPacketPushRegister( SecretKeyHolder session, String packet, List<String> out ) {
        // Both push parse methods decode without a blob, and out's first element is the user name.
        return answer( "PREG", packet, out, true );
    }

    @Override
    public int parseResultPacketPushValidate( SecretKeyHolder session, String packet, List<String> out ) {
        return answer( "PVAL", packet, out, true );
    }

    /**
     * A push from the back end, under the activation key: the user name, the content and its
     * extended data.
     */
    @Override
    public int parsePushData( StringHolder holder, SecretKeyHolder session, String incomingPush, StringBuilder username, StringBuilder output, List<String> extended ) {
        // These input checks run before the holder checks, so a null push gives 2120 even with a
        // null holder.
        if ( incomingPush == null ) {
            return 2120;
        }
        if ( incomingPush.isEmpty() ) {
            return 1810;
        }
        return run( holder, session, 2063, false, state -> {
            if ( username == null || output == null || extended == null ) {
                return 1819;
            }
            if ( !state.has( "ak" ) ) {
                return 1311;
            }
            List<String> fields = new ArrayList<>();
            // The serial number sits in the challenge slot, so a push decodes without any stored
            // challenge and at any time.
            LicenseInfo info = new LicenseInfo( state.getString( "installationId" ), "PUSH", "", state.getString( "serial" ), "", "", "" );
            int res = ResponseDecoder.decodeResponseWithSecondary( info, Hex.decodeText( state.getString( "ak" ) ), incomingPush, new StringBuilder(), username, fields );
            if ( res != 0 ) {
                return res;
            }
            if ( fields.isEmpty() ) {
                return 1811;
            }
            // The first field is the content and the rest are extended data; no fields at all
            // gives 1811.
            output.append( fields.remove( 0 ) );
            extended.addAll( fields );
            return 0;
        } );
    }

    // ---------- requests without a blob ----------

    @Override
    public int generatePacketGenericRequest( SecretKeyHolder session, List<String> input, StringBuilder outputPacket ) {
        // The first item is the key and must be non-empty; ["K","a","b"] gives key "K" and nonce
        // "a|b", and ["K"] an empty nonce.
        if ( input == null || input.isEmpty() || input.get( 0 ) == null || input.get( 0 ).isEmpty() ) {
            return 1446;
        }
        try {
            return request( "GREQ", input.get( 0 ), String.join( "|", input.subList( 1, input.size() ) ), outputPacket );
        } catch ( Exception e ) {
            // Any throw while sealing, such as key derivation failing, gives 1722.
            return 1722;
        }
    }

    @Override
    public int parseGenericResponse( SecretKeyHolder session, String response, List<String> outputData ) {
        return answer( "GREQ", response, outputData, false );
    }

    @Override
    public int generatePacketSyncConfig( SecretKeyHolder session, List<String> input, StringBuilder output ) {
        // Only the first three items are used: key, then the nonce "second|third".
        if ( input == null || input.size() < 3 ) {
            return 1446;
        }
        try {
            return request( "SCFG", input.get( 0 ), input.get( 1 ) + "|" + input.get( 2 ), output );
        } catch ( Exception e ) {
            return 1722;
        }
    }

    @Override
    public int parseSyncConfigResponse( SecretKeyHolder session, String response, List<String> out ) {
        return answer( "SCFG", response, out, false );
    }

    // ---------- QR codes and activation credentials ----------

    @Override
    public int parseQrCodeData( StringHolder holder, Transformer session, String qrCode, StringBuilder activationUrl, List<String> out ) {
        int checked = qrCheck( qrCode );
        if ( checked != 0 ) {
            return checked;
        }
        List<String> parts = StringSplitter.split( qrCode, "," );
        if ( parts.size() != 4 ) {
            return 1710;
        }
        // The blob is opened only to check the session; the state is sealed back unchanged.
        return run( holder, session, 2017, false, state -> {
            if ( activationUrl == null || out == null ) {
                return 1314;
            }
            // The first field, trimmed, must be an http or https URL without whitespace; the other
            // three go to out trimmed.
            if ( !parts.get( 0 ).trim().matches( "(?i)https?://\\S+" ) ) {
                return 1711;
            }
            activationUrl.append( parts.get( 0 ).trim() );
            for ( int i = 1; i < 4; i++ ) {
                out.add( parts.get( i ).trim() );
            }
            return 0;
        } );
    }

    /**
     * Seals id, activation code and URL with ActivationCredentials, under the SDK's credential key.
     */
    @Override
    public int generateActivationCredentialsQrCode( SecretKeyHolder session, List<String> input, StringBuilder qrCode ) {
        if ( input == null || input.size() < 3 ) {
            return 1446;
        }
        if ( qrCode == null ) {
            return 1314;
        }
        try {
            Info info = new Info();
            info.setSerialNumber( input.get( 0 ) );
            // The id, code and URL are joined with '&', and the key bytes come from the session; a
            // null session throws and gives 1714.
            qrCode.append( new ActivationCredentials( session.getKeyBytes() ).createCredentials( String.join( "&", input.subList( 0, 3 ) ), info ) );
            return 0;
        } catch ( Exception e ) {
            return 1714;
        }
    }

    /**
     * Gives URL, activation code, token service URL and the id as additional data.
     */
    @Override
    public int getActivationCredentialsQrCode( SecretKeyHolder session, String uri, List<String> out ) {
        int checked = qrCheck( uri );
        if ( checked != 0 ) {
            return checked;
        }
        if ( out == null ) {
            return 1314;
        }
        try {
            List<String> fields = new ArrayList<>();
            // Exactly three decoded fields are required; the third one is written out twice, as
            // URL and as token service URL.
            if ( new ActivationCredentials( session.getKeyBytes() ).unpackCredentials( uri.trim(), fields ) != 0 || fields.size() != 3 ) {
                return 1711;
            }
            out.add( fields.get( 2 ) );
            out.add( fields.get( 1 ) );
            out.add( fields.get( 2 ) );
            out.add( fields.get( 0 ) );
            return 0;
        } catch ( Exception e ) {
            return 1711;
        }
    }

    /**
     * The input is the additional data (activation credentials) followed by comma-separated
     * values; gives URL, activation code, token service URL and the concatenation of all values.
     */
    @Override
    public int extractAdditionalDataCommunication( SecretKeyHolder session, String input, List<String> extractData ) {
        if ( input == null ) {
            return 2120;
        }
        List<String> parts = StringSplitter.split( input, "," );
        List<String> fields = new ArrayList<>();
        // split always returns at least one part, so the first comma field is always present and
        // is read as the credentials.
        int res = getActivationCredentialsQrCode( session, parts.get( 0 ), fields );
        if ( res != 0 ) {
            return res;
        }
        // extractData is checked only after decoding, so bad credentials report their code even
        // when it is null.
        if ( extractData == null ) {
            return 1314;
        }
        extractData.addAll( fields.subList( 0, 3 ) );
        // The last value joins every part without a separator, credentials included: "C,x,y" gives
        // "Cxy".
        extractData.add( String.join( "", parts ) );
        return 0;
    }

    // ---------- ZTA ----------

    /**
     * Writes the ZTA body: code 0 with the ZTA PIN as detail, or the error code with its message.
     */
    @Override
    public int genZta( StringHolder holder, SecretKeyHolder session, String knowledgeId, String response, StringBuilder output, JsonRequestBuilder requestBuilder ) {
        int res;
        if ( knowledgeId == null || knowledgeId.isEmpty() ) {
            // An empty knowledge id selects message 1 and an empty response message 2; both return
            // 1446 and write an error body.
            requestBuilder.setMessageForCode( 1 );
            res = 1446;
        } else if ( response == null || response.isEmpty() ) {
            requestBuilder.setMessageForCode( 2 );
            res = 1446;
        } else {
            StringBuilder zta = new StringBuilder();
            // The ZTA PIN uses the OTP step and size, with base 2002 so holder errors fall in the
            // 2002–2004 range.
            res = emitCode( holder, session, 2002, "otpTimestep", "otpSize", "ZTA" + knowledgeId + "|" + response, zta );
            if ( res == 0 ) {
                output.append( requestBuilder.buildJsonWithExtra( 0, zta.toString() ) );
                return 0;
            }
            // Message index by result: 1311 gives 3, 1312 gives 4, 2002–2004 give 5, 1310 gives 6
            // and any other code 7.
            requestBuilder.setMessageForCode( res == 1311 ? 3 : res == 1312 ? 4 : res >= 2002 && res <= 2004 ? 5 : res == 1310 ? 6 : 7 );
        }
        // Every failure path writes an error body and returns its code; success returned earlier
        // with the PIN as detail.
        output.append( requestBuilder.buildJson( res ) );
        return res;
    }

    // ---------- not used by any operation ----------

    @Override
    public int readStatus( StringHolder holder, SecretKeyHolder session, StringBuilder pErrorMessage ) {
        // These four methods return 1301 without opening the blob, whatever arguments they get.
        return 1301;
    }

    @Override
    public int readTwoValues( StringHolder holder, SecretKeyHolder session, String value, String level, StringBuilder pErrorMessage ) {
        return 1301;
    }

    @Override
    public int sendCode( StringHolder holder, SecretKeyHolder session, int pArray ) {
        return 1301;
    }

    @Override
    public int sendLabel( StringHolder holder, SecretKeyHolder session, String label ) {
        return 1301;
    }
}
