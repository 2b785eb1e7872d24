package app.crypto.core;

import java.util.List;

/**
 * Source of the device values that a session is built from.
 */
public interface DeviceDataSource {

    String getDeviceId();

    List<String> getImeiList();

    String getAndroidId();

    int getSdkVersion();

    byte[] getDeviceDataHash();
}
