package app.crypto.core;

/**
 * Fields of a back-end packet: the token id as label, the command as sign, its data as key, the
 * challenge that keys the answer, nonce, status and time window.
 */
public class LicenseInfo {

    private final String label;
    private final String sign;
    private final String key;
    private final String challenge;
    private final String nonce;
    private final String status;
    private final String window;

    public LicenseInfo( String label, String sign, String key, String challenge, String nonce, String status, String window ) {
        this.label = label;
        this.sign = sign;
        this.key = key;
        this.challenge = challenge;
        this.nonce = nonce;
        this.status = status;
        this.window = window;
    }

    public String getLabel() {
        return label;
    }

    public String getSign() {
        return sign;
    }

    public String getKey() {
        return key;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getNonce() {
        return nonce;
    }

    public String getStatus() {
        return status;
    }

    public String getWindow() {
        return window;
    }
}
