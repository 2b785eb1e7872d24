package app.crypto.core;

import java.util.List;

/**
 * Source of the device values that a session is built from.
 */
public interface ConfigSource {

    String getSecretKey();

    List<String> getHeaderList();

    String getSignature();

    int getTimestamp();

    byte[] getPayloadBytes();
}
