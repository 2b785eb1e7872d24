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

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Integer TRANSPORT_KEY = 2;
    private static final String SDK_LABEL = "SDK";
    private static final String POP_TEXT = "Registration Push Notifications";

    /**
     * One step on an opened blob; the state it leaves is sealed back into the holder.
     */
    private interface Step {
        int run( JSONObject state ) throws Exception;
    }

    // ---------- blob ----------

    private static String seal( JSONObject state, Crypter codec, boolean app ) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream( bytes );
        out.writeObject( app ? new AppBlob( state.toString() ) : new Blob( state.toString() ) );
        out.close();
        return codec.decrypt( Compression.compressToString( bytes.toByteArray() ) );
    }

    private static JSONObject open( String sealed, Crypter codec, boolean app ) throws Exception {
        String text = codec.encrypt( sealed );
        Object blob = new BlobInputStream( new ByteArrayInputStream( Compression.decompress( text.getBytes() ) ) ).readObject();
        return new JSONObject( app ? ( (AppBlob) blob ).getBlob() : ( (Blob) blob ).getBlob() );
    }

    /**
     * Checks the holder (base, base + 1, base + 2 for a null blob, null text, empty text), opens
     * it (1310 when it does not open under this session), runs the step and seals the state back.
     */
    private static int run( StringHolder holder, Transformer session, int base, boolean app, Step step ) {
        if ( holder == null ) {
            return base;
        }
        if ( holder.getValue() == null ) {
            return base + 1;
        }
        if ( holder.getValue().isEmpty() ) {
            return base + 2;
        }
        if ( session == null || !session.isReady() ) {
            return 1315;
        }
        Crypter codec;
        JSONObject state;
        try {
            codec = new SecureCodec( session.getOutput() );
            state = open( holder.getValue(), codec, app );
        } catch ( Exception e ) {
            return 1310;
        }
        try {
            int res = step.run( state );
            holder.setValue( seal( state, codec, app ) );
            return res;
        } catch ( Exception e ) {
            return 1300;
        }
    }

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

    private static String randomHex( int size ) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes( bytes );
        return new String( Hex.encode( bytes ) );
    }

    // ---------- token rules ----------

    private static int requireActive( JSONObject state ) {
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
        long counter = ( System.currentTimeMillis() / 1000 + state.getInt( "deviation" ) ) / state.getInt( stepName );
        byte[] text = data.getBytes( "UTF-8" );
        byte[] mac = Hashes.hmac( Hex.decodeText( state.getString( "seed" ) ), ByteBuffer.allocate( 8 + text.length ).putLong( counter ).put( text ).array() );
        int offset = mac[19] & 0x0f;
        long value = ( ( mac[offset] & 0x7fL ) << 24 ) | ( ( mac[offset + 1] & 0xffL ) << 16 ) | ( ( mac[offset + 2] & 0xffL ) << 8 ) | ( mac[offset + 3] & 0xffL );
        StringBuilder digits = new StringBuilder( Long.toString( value ) );
        int size = state.getInt( sizeName );
        while ( digits.length() < size ) {
            digits.insert( 0, '0' );
        }
        return digits.substring( digits.length() - size );
    }

    private static int emitCode( StringHolder holder, SecretKeyHolder session, int base, String stepName, String sizeName, String data, StringBuilder out ) {
        return run( holder, session, base, false, state -> emitCodeIn( state, stepName, sizeName, data, out ) );
    }

    private static int emitCodeIn( JSONObject state, String stepName, String sizeName, String data, StringBuilder out ) throws Exception {
        if ( out == null ) {
            return 1314;
        }
        int res = requireActive( state );
        if ( res == 0 ) {
            out.append( code( state, stepName, sizeName, data ) );
        }
        return res;
    }

    private static int lifeTime( StringHolder holder, SecretKeyHolder session, String stepName, StringBuilder out ) {
        return run( holder, session, 2050, false, state -> {
            if ( out == null ) {
                return 1314;
            }
            long step = state.getInt( stepName );
            long now = System.currentTimeMillis() / 1000 + state.getInt( "deviation" );
            out.append( 100f * ( step - now % step ) / step );
            return 0;
        } );
    }

    private static String pinHash( JSONObject state, String pin ) throws Exception {
        return new String( Hex.encode( Hashes.sha256( ( state.getString( "installationId" ) + ":" + pin ).getBytes( "UTF-8" ) ) ) );
    }

    private static int setPin( JSONObject state, String pin ) throws Exception {
        if ( pin == null || pin.length() < 5 || pin.length() > 16 ) {
            return 1434;
        }
        int type = state.optInt( "pinContentType" );
        if ( ( type == PIN_TYPE_NUMERIC && !pin.matches( "[0-9]+" ) ) || ( type == PIN_TYPE_ALPHANUMERIC && !pin.matches( "[0-9A-Za-z]+" ) ) ) {
            return 1442;
        }
        state.put( "pin", pinHash( state, pin ) );
        state.put( "pinSize", pin.length() );
        state.put( "pinDefined", PIN_DEFINED_AND_ENABLED );
        state.put( "pinErrors", 0 );
        return 0;
    }

    /**
     * Counts a wrong PIN; at the maximum the token is blocked automatically (1437), one attempt
     * before it 1438 warns. A right PIN clears the count.
     */
    private static int checkPin( JSONObject state, String pin ) throws Exception {
        if ( state.getInt( "pinDefined" ) != PIN_DEFINED_AND_ENABLED ) {
            return 1443;
        }
        int errors = state.getInt( "pinErrors" );
        int max = state.getInt( "maxPinErrors" );
        if ( errors >= max ) {
            return 1437;
        }
        if ( pin != null && pinHash( state, pin ).equals( state.getString( "pin" ) ) ) {
            state.put( "pinErrors", 0 );
            return 0;
        }
        state.put( "pinErrors", ++errors );
        if ( errors >= max ) {
            if ( state.has( "status" ) ) {
                state.put( "status", STATUS_BLOCKED_AUTOMATICALLY );
            }
            return 1437;
        }
        return ( max - errors == 1 ) ? 1438 : 1436;
    }

    // ---------- back-end packets ----------

    private static byte[] transportKey() {
        return ( (KeyDeriver) ServiceLocator.getInstance().getService() ).derive( TRANSPORT_KEY );
    }

    private static byte[] tokenKey( JSONObject state ) throws Exception {
        return state.has( "ak" ) ? Hex.decodeText( state.getString( "ak" ) ) : state.getString( "installationId" ).getBytes( "UTF-8" );
    }

    private static int request( JSONObject state, String command, String key, String nonce, StringBuilder packet ) throws Exception {
        if ( packet == null ) {
            return 1314;
        }
        String challenge = randomHex( 8 );
        String id = state.getString( "installationId" );
        state.put( "challenge", challenge );
        state.put( "command", command );
        LicenseInfo info = new LicenseInfo( id, command, key, challenge, nonce, state.getString( "status" ), Long.toString( System.currentTimeMillis() ) );
        StringBuilder sealed = new StringBuilder();
        int res = RequestSigner.appendEncryptedInfo( info, new SecureCodec( tokenKey( state ) ), sealed );
        if ( res == 0 ) {
            packet.append( id ).append( ':' ).append( sealed );
        }
        return res;
    }

    private static int request( String command, String key, String nonce, StringBuilder packet ) throws Exception {
        if ( packet == null ) {
            return 1314;
        }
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
        if ( !command.equals( state.optString( "command" ) ) || !state.has( "challenge" ) ) {
            return 1325;
        }
        LicenseInfo info = new LicenseInfo( state.getString( "installationId" ), command, "", state.getString( "challenge" ), "", "", "" );
        int res = ResponseDecoder.decodeResponse( info, key, response, new StringBuilder(), fields );
        if ( res == 0 ) {
            state.remove( "challenge" );
        }
        return res;
    }

    /**
     * 2117 for a null and 2116 for an empty answer, else 0.
     */
    private static int responseCheck( String response ) {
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
            byte[] key = Hashes.sha256( transportKey() );
            if ( !push ) {
                return ResponseDecoder.decodeResponse( info, key, response, new StringBuilder(), fields );
            }
            StringBuilder username = new StringBuilder();
            int res = ResponseDecoder.decodeResponseWithSecondary( info, key, response, new StringBuilder(), username, fields );
            fields.add( 0, username.toString() );
            return res;
        } catch ( Exception e ) {
            return 1300;
        }
    }

    private static int tokenPacket( StringHolder holder, SecretKeyHolder session, int base, String command, String key, String nonce, List<String> out, StringBuilder packet ) {
        return run( holder, session, base, false, state -> {
            if ( !state.has( "ak" ) ) {
                return 1311;
            }
            int res = request( state, command, key, nonce, packet );
            if ( res == 0 && out != null ) {
                out.add( state.getString( "serial" ) );
            }
            return res;
        } );
    }

    private interface Apply {
        void run( JSONObject state, List<String> fields ) throws Exception;
    }

    private static int tokenAnswer( StringHolder holder, SecretKeyHolder session, int base, String command, String response, int minFields, Apply apply ) {
        return run( holder, session, base, false, state -> {
            if ( !state.has( "ak" ) ) {
                return 1311;
            }
            List<String> fields = new ArrayList<>();
            int res = answer( state, command, Hex.decodeText( state.getString( "ak" ) ), response, fields );
            if ( res != 0 ) {
                return res;
            }
            if ( fields.size() < minFields ) {
                return 1411;
            }
            apply.run( state, fields );
            return 0;
        } );
    }

    // ---------- the token's own operations ----------

    @Override
    public int sendHello( StringHolder response, SecretKeyHolder buffer ) {
        JSONObject state = new JSONObject();
        try {
            state.put( "serial", "" ).put( "label", "" ).put( "status", STATUS_INACTIVE ).put( "pinMode", PIN_MODE_OPTIONAL )
                .put( "pinSize", 0 ).put( "pinContentType", PIN_TYPE_ANY ).put( "pinValidationType", PIN_TYPE_ANY )
                .put( "otpSize", 6 ).put( "otpTimestep", 30 ).put( "signatureSize", 8 ).put( "signatureTimestep", 60 )
                .put( "responseSize", 8 ).put( "responseTimestep", 60 ).put( "deviation", 0 ).put( "url", "" ).put( "pushId", "" )
                .put( "configVersion", "" );
        } catch ( Exception e ) {
            return 1300;
        }
        return create( response, buffer, state, false );
    }

    @Override
    public int sendWithConfig( StringHolder response, SecretKeyHolder buffer, DeviceInfoData config ) {
        return run( response, buffer, 2084, false, state -> {
            if ( config == null ) {
                return 1314;
            }
            config.setSerialNumber( state.getString( "serial" ) );
            config.setLabel( state.getString( "label" ) );
            config.setStatus( state.getInt( "status" ) );
            config.setPinMode( state.getInt( "pinMode" ) );
            config.setPinDefined( state.getInt( "pinDefined" ) );
            config.setPinSize( state.getInt( "pinSize" ) );
            config.setPinErrors( state.getInt( "pinErrors" ) );
            config.setMaxPinErrors( state.getInt( "maxPinErrors" ) );
            config.setPinContentType( state.getInt( "pinContentType" ) );
            config.setPinValidationType( state.getInt( "pinValidationType" ) );
            config.setOtpSize( state.getInt( "otpSize" ) );
            config.setOtpTimestep( state.getInt( "otpTimestep" ) );
            config.setSignatureSize( state.getInt( "signatureSize" ) );
            config.setSignatureTimestep( state.getInt( "signatureTimestep" ) );
            config.setResponseSize( state.getInt( "responseSize" ) );
            config.setResponseTimestep( state.getInt( "responseTimestep" ) );
            config.setDeviationTime( state.getInt( "deviation" ) );
            config.setActivationUrl( state.getString( "url" ) );
            config.setPushId( state.getString( "pushId" ) );
            config.setConfigVersion( state.getString( "configVersion" ) );
            config.setInstallationId( state.getString( "installationId" ) );
            return 0;
        } );
    }

    @Override
    public int sendNotice( StringHolder response, SecretKeyHolder buffer, String action ) {
        return run( response, buffer, 2041, false, state -> {
            if ( action == null || action.length() > 50 ) {
                return 1440;
            }
            state.put( "label", action );
            return 0;
        } );
    }

    @Override
    public int sendHold( StringHolder holder, SecretKeyHolder buffer, String data ) {
        return run( holder, buffer, 2038, false, state -> {
            if ( data == null || !data.matches( "(?i)https?://[^\\s,#&]+" ) ) {
                return 1452;
            }
            state.put( "url", data );
            return 0;
        } );
    }

    @Override
    public int sendEnd( StringHolder holder, SecretKeyHolder buffer, String data ) {
        return run( holder, buffer, 2078, false, state -> {
            if ( data == null || data.isEmpty() ) {
                return 1720;
            }
            state.put( "pushId", data );
            return 0;
        } );
    }

    @Override
    public int sendJoin( StringHolder response, SecretKeyHolder buffer, String applicationLicense ) {
        return run( response, buffer, 2087, false, state -> {
            if ( state.getInt( "pinMode" ) == PIN_MODE_WITHOUT_PIN ) {
                return 1439;
            }
            if ( state.getInt( "status" ) == STATUS_BLOCKED_AUTOMATICALLY ) {
                return 1437;
            }
            return setPin( state, applicationLicense );
        } );
    }

    @Override
    public int sendCheck( StringHolder response, SecretKeyHolder handshakeSessionBuffer, String licenceLabel ) {
        return run( response, handshakeSessionBuffer, 2090, false, state -> checkPin( state, licenceLabel ) );
    }

    @Override
    public int sendPing( StringHolder holder, SecretKeyHolder handshakeSessionBuffer ) {
        return run( holder, handshakeSessionBuffer, 2044, false, state -> {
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
    public int readNamedValue( StringHolder response, SecretKeyHolder handshakeSessionBuffer, String level, StringBuilder pErrorMessage ) {
        return emitCode( response, handshakeSessionBuffer, 2002, "otpTimestep", "otpSize", "", pErrorMessage );
    }

    @Override
    public int readFinalList( StringHolder holder, SecretKeyHolder secretKeyHolder, List<String> list, StringBuilder pErrorMessage ) {
        if ( list == null || list.size() < 2 ) {
            return 1446;
        }
        return emitCode( holder, secretKeyHolder, 2005, "signatureTimestep", "signatureSize", "SIG" + String.join( "|", list ), pErrorMessage );
    }

    @Override
    public int readValue( StringHolder response, SecretKeyHolder handshakeSessionBuffer, String level, StringBuilder pErrorMessage ) {
        int checked = qrCheck( level );
        if ( checked != 0 ) {
            return checked;
        }
        List<String> parts = StringSplitter.split( level, "," );
        if ( parts.size() != 4 ) {
            return 1710;
        }
        return run( response, handshakeSessionBuffer, 2011, false, state -> {
            if ( !parts.get( 2 ).trim().equals( state.getString( "serial" ) ) ) {
                return 1711;
            }
            return emitCodeIn( state, "signatureTimestep", "signatureSize", "SIG" + parts.get( 0 ).trim() + "|" + parts.get( 1 ).trim(), pErrorMessage );
        } );
    }

    /**
     * 2120 for null and 2121 for empty QR code data, else 0.
     */
    private static int qrCheck( String data ) {
        return data == null ? 2120 : data.isEmpty() ? 2121 : 0;
    }

    @Override
    public int readPairCheck( StringHolder holder, SecretKeyHolder secretKeyHolder, String label, StringBuilder errorHolder ) {
        if ( label == null || label.isEmpty() ) {
            return 1446;
        }
        return emitCode( holder, secretKeyHolder, 2097, "responseTimestep", "responseSize", "CR" + label, errorHolder );
    }

    @Override
    public int readPairBuffer( StringHolder holder, SecretKeyHolder secretKeyHolder, String message, StringBuilder expiryDateHolder ) {
        int checked = qrCheck( message );
        if ( checked != 0 ) {
            return checked;
        }
        List<String> parts = StringSplitter.split( message, "," );
        if ( parts.size() < 2 ) {
            return 1710;
        }
        return emitCode( holder, secretKeyHolder, 2014, "responseTimestep", "responseSize", "CR" + String.join( "|", parts ), expiryDateHolder );
    }

    @Override
    public int readBuffer( StringHolder response, SecretKeyHolder buffer, StringBuilder abpmLicense ) {
        return lifeTime( response, buffer, "otpTimestep", abpmLicense );
    }

    @Override
    public int readCount( StringHolder response, SecretKeyHolder buffer, StringBuilder expiryDate ) {
        return lifeTime( response, buffer, "signatureTimestep", expiryDate );
    }

    @Override
    public int readLength( StringHolder StringHolder, SecretKeyHolder handshakeSessionBuffer, StringBuilder rtLicence ) {
        return lifeTime( StringHolder, handshakeSessionBuffer, "responseTimestep", rtLicence );
    }

    // ---------- the app blob ----------

    @Override
    public int sendStart( StringHolder request, SecretKeyHolder buffer ) {
        return create( request, buffer, new JSONObject(), true );
    }

    @Override
    public int sendLock( StringHolder request, SecretKeyHolder buffer, String connectionId ) {
        return run( request, buffer, 2053, true, state -> setPin( state, connectionId ) );
    }

    @Override
    public int sendFinish( StringHolder request, SecretKeyHolder buffer, String connectionId ) {
        return run( request, buffer, 2053, true, state -> checkPin( state, connectionId ) );
    }

    @Override
    public int sendOption( StringHolder request, SecretKeyHolder buffer, Snapshot session ) {
        return run( request, buffer, 2053, true, state -> {
            if ( session == null ) {
                return 1314;
            }
            session.setKeyIndexValue( state.getInt( "pinErrors" ) );
            session.setDelayValue( state.getInt( "pinDefined" ) );
            return 0;
        } );
    }

    // ---------- activation ----------

    @Override
    public int readListBuffer( StringHolder response, SecretKeyHolder handshakeSessionBuffer, List<String> auth, StringBuilder pErrorMessage ) {
        return run( response, handshakeSessionBuffer, 2032, false, state -> {
            if ( state.getInt( "status" ) != STATUS_INACTIVE ) {
                return 1404;
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance( "EC" );
            generator.initialize( 256 );
            KeyPair pair = generator.generateKeyPair();
            String publicKey = new String( Hex.encode( pair.getPublic().getEncoded() ) );
            int res = request( state, "ACT1", publicKey, "", pErrorMessage );
            if ( res != 0 ) {
                return res;
            }
            state.put( "pending", new String( Hex.encode( pair.getPrivate().getEncoded() ) ) );
            state.put( "publicKey", publicKey );
            if ( auth != null ) {
                auth.add( publicKey );
                auth.add( state.getString( "installationId" ) );
            }
            return 0;
        } );
    }

    @Override
    public int readNamedList( StringHolder response, SecretKeyHolder handshakeSessionBuffer, String level, List<String> list, StringBuilder pErrorMessage ) {
        if ( level == null ) {
            return 2118;
        }
        if ( !level.matches( "[0-9]{10}" ) ) {
            return level.isEmpty() ? 2119 : 1446;
        }
        return run( response, handshakeSessionBuffer, 2035, false, state -> {
            if ( !state.has( "pending" ) ) {
                return 1703;
            }
            String publicKey = state.getString( "publicKey" );
            String proof = new String( Hex.encode( Hashes.hmac( level.getBytes( "UTF-8" ), Hex.decodeText( publicKey ) ) ) );
            int res = request( state, "ACT2", publicKey, proof, pErrorMessage );
            if ( res != 0 ) {
                return res;
            }
            state.put( "code", level );
            if ( list != null ) {
                list.add( publicKey );
                list.add( proof );
                list.add( state.getString( "installationId" ) );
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
    public int sendKey( StringHolder response, SecretKeyHolder handshakeSessionBuffer, String key ) {
        return run( response, handshakeSessionBuffer, 2094, false, state -> {
            if ( !state.has( "code" ) ) {
                return 1408;
            }
            List<String> fields = new ArrayList<>();
            byte[] answerKey = Hashes.sha256( ( state.getString( "installationId" ) + state.getString( "publicKey" ) ).getBytes( "UTF-8" ) );
            int res = answer( state, "ACT2", answerKey, key, fields );
            if ( res != 0 ) {
                return res;
            }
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
            byte[] activationKey = Hashes.sha256( secret.toByteArray() );
            byte[] seed = new BlockCipher( activationKey ).decrypt( Hex.decodeText( fields.get( 2 ) ) );
            state.put( "serial", fields.get( 0 ) );
            state.put( "ak", new String( Hex.encode( activationKey ) ) );
            state.put( "seed", new String( Hex.encode( seed ) ) );
            state.put( "status", STATUS_ACTIVE );
            state.remove( "pending" );
            state.remove( "publicKey" );
            state.remove( "code" );
            return 0;
        } );
    }

    // ---------- management ----------

    @Override
    public int readFirstList( StringHolder response, SecretKeyHolder handshakeSessionBuffer, List<String> auth, StringBuilder pErrorMessage ) {
        return tokenPacket( response, handshakeSessionBuffer, 2023, "SYNC", "", "", auth, pErrorMessage );
    }

    /**
     * Applies the configuration: version, OTP, signature and response sizes and time steps, the
     * PIN error maximum, the PIN mode and the status.
     */
    @Override
    public int sendGroup( StringHolder holder, SecretKeyHolder secretKeyHolder, String hash ) {
        return tokenAnswer( holder, secretKeyHolder, 2020, "SYNC", hash, 10, ( state, fields ) -> {
            String[] names = { "configVersion", "otpSize", "otpTimestep", "signatureSize", "signatureTimestep", "responseSize", "responseTimestep", "maxPinErrors", "pinMode", "status" };
            state.put( names[0], fields.get( 0 ) );
            for ( int i = 1; i < names.length; i++ ) {
                state.put( names[i], Integer.parseInt( fields.get( i ) ) );
            }
        } );
    }

    @Override
    public int readSecondList( StringHolder response, SecretKeyHolder handshakeSessionBuffer, List<String> overdraft, StringBuilder pErrorMessage ) {
        return tokenPacket( response, handshakeSessionBuffer, 2026, "TIME", "", "", overdraft, pErrorMessage );
    }

    @Override
    public int sendIdentity( StringHolder response, SecretKeyHolder handshakeSessionBuffer, String deviceId ) {
        return tokenAnswer( response, handshakeSessionBuffer, 2020, "TIME", deviceId, 1, ( state, fields ) ->
            state.put( "deviation", Math.round( ( Long.parseLong( fields.get( 0 ) ) - System.currentTimeMillis() ) / 1000.0 ) ) );
    }

    @Override
    public int readThirdList( StringHolder response, SecretKeyHolder handshakeSessionBuffer, List<String> auth, StringBuilder pErrorMessage ) {
        return tokenPacket( response, handshakeSessionBuffer, 2072, "MIGR", "", "", auth, pErrorMessage );
    }

    @Override
    public int sendName( StringHolder response, SecretKeyHolder handshakeSessionBuffer, String pin ) {
        return tokenAnswer( response, handshakeSessionBuffer, 2100, "MIGR", pin, 0, ( state, fields ) -> {
            state.put( "status", STATUS_MIGRATED );
            state.remove( "seed" );
            state.remove( "ak" );
        } );
    }

    @Override
    public int readFourthList( StringHolder holder, SecretKeyHolder handshakeSessionBuffer, List<String> list, StringBuilder pErrorMessage ) {
        return tokenPacket( holder, handshakeSessionBuffer, 2069, "BLCK", "", "", list, pErrorMessage );
    }

    @Override
    public int sendMark( StringHolder holder, SecretKeyHolder handshakeSessionBuffer, String pin ) {
        return tokenAnswer( holder, handshakeSessionBuffer, 2103, "BLCK", pin, 0, ( state, fields ) -> state.put( "status", STATUS_BLOCKED ) );
    }

    @Override
    public int readFifthList( StringHolder holder, SecretKeyHolder handshakeSessionBuffer, List<String> list, StringBuilder pErrorMessage ) {
        return tokenPacket( holder, handshakeSessionBuffer, 2066, "UNBL", "", "", list, pErrorMessage );
    }

    @Override
    public int sendToken( StringHolder holder, SecretKeyHolder secretKeyHolder, String token ) {
        return tokenAnswer( holder, secretKeyHolder, 2106, "UNBL", token, 0, ( state, fields ) -> {
            state.put( "status", STATUS_ACTIVE );
            state.put( "pinErrors", 0 );
        } );
    }

    // ---------- push ----------

    @Override
    public int readTriple( StringHolder response, SecretKeyHolder handshakeSessionBuffer, String hash, String abpmLicense, String schemaName, StringBuilder pErrorMessage ) {
        if ( abpmLicense == null || abpmLicense.isEmpty() ) {
            return 1720;
        }
        return tokenPacket( response, handshakeSessionBuffer, 2060, "PREG", abpmLicense, hash + "|" + schemaName, null, pErrorMessage );
    }

    /**
     * The proof of possession is the HMAC of the token key over the fixed text, the serial number
     * and the push id; a submitted validation adds the current OTP. A defined PIN must be given.
     */
    @Override
    public int readFlagged( StringHolder holder, SecretKeyHolder secretKeyHolder, boolean label, String email, StringBuilder messageHolder, StringBuilder aliasHolder ) {
        return run( holder, secretKeyHolder, 2057, false, state -> {
            int res = requireActive( state );
            if ( res != 0 ) {
                return res;
            }
            if ( state.getInt( "pinDefined" ) == PIN_DEFINED_AND_ENABLED && ( res = checkPin( state, email ) ) != 0 ) {
                return res;
            }
            if ( messageHolder == null ) {
                return 1314;
            }
            String serial = state.getString( "serial" );
            byte[] proof = Hashes.hmac( Hex.decodeText( state.getString( "seed" ) ), ( POP_TEXT + serial + state.getString( "pushId" ) ).getBytes( "UTF-8" ) );
            String otp = label ? code( state, "otpTimestep", "otpSize", "" ) : "";
            res = request( state, "PVAL", new String( Hex.encode( proof ) ), otp, aliasHolder );
            if ( res == 0 ) {
                messageHolder.append( serial );
            }
            return res;
        } );
    }

    @Override
    public int fetchFlagList( SecretKeyHolder pArray, String respuesta, List<String> bufferList ) {
        return answer( "PREG", respuesta, bufferList, true );
    }

    @Override
    public int fetchNamedList( SecretKeyHolder pArray, String respuesta, List<String> bufferList ) {
        return answer( "PVAL", respuesta, bufferList, true );
    }

    /**
     * A push from the back end, under the activation key: the user name, the content and its
     * extended data.
     */
    @Override
    public int readComplex( StringHolder holder, SecretKeyHolder secretKeyHolder, String label, StringBuilder messageHolder, StringBuilder keyHolder, List<String> convenioList ) {
        if ( label == null ) {
            return 2120;
        }
        if ( label.isEmpty() ) {
            return 1810;
        }
        return run( holder, secretKeyHolder, 2063, false, state -> {
            if ( messageHolder == null || keyHolder == null || convenioList == null ) {
                return 1819;
            }
            if ( !state.has( "ak" ) ) {
                return 1311;
            }
            List<String> fields = new ArrayList<>();
            LicenseInfo info = new LicenseInfo( state.getString( "installationId" ), "PUSH", "", state.getString( "serial" ), "", "", "" );
            int res = ResponseDecoder.decodeResponseWithSecondary( info, Hex.decodeText( state.getString( "ak" ) ), label, new StringBuilder(), messageHolder, fields );
            if ( res != 0 ) {
                return res;
            }
            if ( fields.isEmpty() ) {
                return 1811;
            }
            keyHolder.append( fields.remove( 0 ) );
            convenioList.addAll( fields );
            return 0;
        } );
    }

    // ---------- requests without a blob ----------

    @Override
    public int readSessionBuffer( SecretKeyHolder pArray, List<String> sessionBuffer, StringBuilder pErrorMessage ) {
        if ( sessionBuffer == null || sessionBuffer.isEmpty() || sessionBuffer.get( 0 ) == null || sessionBuffer.get( 0 ).isEmpty() ) {
            return 1446;
        }
        try {
            return request( "GREQ", sessionBuffer.get( 0 ), String.join( "|", sessionBuffer.subList( 1, sessionBuffer.size() ) ), pErrorMessage );
        } catch ( Exception e ) {
            return 1722;
        }
    }

    @Override
    public int fetchTaggedList( SecretKeyHolder pArray, String respuesta, List<String> bufferList ) {
        return answer( "GREQ", respuesta, bufferList, false );
    }

    @Override
    public int readSessionCount( SecretKeyHolder pArray, List<String> sessionCount, StringBuilder pErrorMessage ) {
        if ( sessionCount == null || sessionCount.size() < 3 ) {
            return 1446;
        }
        try {
            return request( "SCFG", sessionCount.get( 0 ), sessionCount.get( 1 ) + "|" + sessionCount.get( 2 ), pErrorMessage );
        } catch ( Exception e ) {
            return 1722;
        }
    }

    @Override
    public int fetchDefaultList( SecretKeyHolder pArray, String label, List<String> bufferData ) {
        return answer( "SCFG", label, bufferData, false );
    }

    // ---------- QR codes and activation credentials ----------

    @Override
    public int readProfileList( StringHolder target, Transformer converter, String level, StringBuilder pErrorMessage, List<String> profileIds ) {
        int checked = qrCheck( level );
        if ( checked != 0 ) {
            return checked;
        }
        List<String> parts = StringSplitter.split( level, "," );
        if ( parts.size() != 4 ) {
            return 1710;
        }
        return run( target, converter, 2017, false, state -> {
            if ( pErrorMessage == null || profileIds == null ) {
                return 1314;
            }
            if ( !parts.get( 0 ).trim().matches( "(?i)https?://\\S+" ) ) {
                return 1711;
            }
            pErrorMessage.append( parts.get( 0 ).trim() );
            for ( int i = 1; i < 4; i++ ) {
                profileIds.add( parts.get( i ).trim() );
            }
            return 0;
        } );
    }

    /**
     * Seals id, activation code and URL with ActivationCredentials, under the SDK's credential key.
     */
    @Override
    public int fetchSessionList( SecretKeyHolder pArray, List<String> list, StringBuilder pErrorMessage ) {
        if ( list == null || list.size() < 3 ) {
            return 1446;
        }
        if ( pErrorMessage == null ) {
            return 1314;
        }
        try {
            Info info = new Info();
            info.setSerialNumber( list.get( 0 ) );
            pErrorMessage.append( new ActivationCredentials( pArray.getKeyBytes() ).createCredentials( String.join( "&", list.subList( 0, 3 ) ), info ) );
            return 0;
        } catch ( Exception e ) {
            return 1714;
        }
    }

    /**
     * Gives URL, activation code, token service URL and the id as additional data.
     */
    @Override
    public int fetchOptionList( SecretKeyHolder pArray, String label, List<String> bufferData ) {
        int checked = qrCheck( label );
        if ( checked != 0 ) {
            return checked;
        }
        if ( bufferData == null ) {
            return 1314;
        }
        try {
            List<String> fields = new ArrayList<>();
            if ( new ActivationCredentials( pArray.getKeyBytes() ).unpackCredentials( label.trim(), fields ) != 0 || fields.size() != 3 ) {
                return 1711;
            }
            bufferData.add( fields.get( 2 ) );
            bufferData.add( fields.get( 1 ) );
            bufferData.add( fields.get( 2 ) );
            bufferData.add( fields.get( 0 ) );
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
    public int fetchChoiceList( SecretKeyHolder pArray, String label, List<String> bufferData ) {
        if ( label == null ) {
            return 2120;
        }
        List<String> parts = StringSplitter.split( label, "," );
        List<String> fields = new ArrayList<>();
        int res = fetchOptionList( pArray, parts.get( 0 ), fields );
        if ( res != 0 ) {
            return res;
        }
        if ( bufferData == null ) {
            return 1314;
        }
        bufferData.addAll( fields.subList( 0, 3 ) );
        bufferData.add( String.join( "", parts ) );
        return 0;
    }

    // ---------- ZTA ----------

    /**
     * Writes the ZTA body: code 0 with the ZTA PIN as detail, or the error code with its message.
     */
    @Override
    public int sendWithBody( StringHolder response, SecretKeyHolder buffer, String command, String sessionCount, StringBuilder transactionHash, JsonRequestBuilder requestBuilder ) {
        int res;
        if ( command == null || command.isEmpty() ) {
            requestBuilder.setMessageForCode( 1 );
            res = 1446;
        } else if ( sessionCount == null || sessionCount.isEmpty() ) {
            requestBuilder.setMessageForCode( 2 );
            res = 1446;
        } else {
            StringBuilder zta = new StringBuilder();
            res = emitCode( response, buffer, 2002, "otpTimestep", "otpSize", "ZTA" + command + "|" + sessionCount, zta );
            if ( res == 0 ) {
                transactionHash.append( requestBuilder.buildJsonWithExtra( 0, zta.toString() ) );
                return 0;
            }
            requestBuilder.setMessageForCode( res == 1311 ? 3 : res == 1312 ? 4 : res >= 2002 && res <= 2004 ? 5 : res == 1310 ? 6 : 7 );
        }
        transactionHash.append( requestBuilder.buildJson( res ) );
        return res;
    }

    // ---------- not used by any operation ----------

    @Override
    public int readStatus( StringHolder response, SecretKeyHolder buffer, StringBuilder pErrorMessage ) {
        return 1301;
    }

    @Override
    public int readTwoValues( StringHolder response, SecretKeyHolder handshakeSessionBuffer, String value, String level, StringBuilder pErrorMessage ) {
        return 1301;
    }

    @Override
    public int sendCode( StringHolder response, SecretKeyHolder handshakeSessionBuffer, int pArray ) {
        return 1301;
    }

    @Override
    public int sendLabel( StringHolder holder, SecretKeyHolder secretKeyHolder, String label ) {
        return 1301;
    }
}
