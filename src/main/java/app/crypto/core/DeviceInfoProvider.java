/*
 * Reads identifiers of the Android device it runs on and exposes them through the DeviceDataSource
 * interface. Public getters delegate to private static readers, most of which receive the stored
 * Context, so each call queries the system again and nothing is cached. The readers catch
 * exceptions, such as a refused permission or a null system service, and fall back to an empty
 * string or list instead of failing.
 */
package app.crypto.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementacion que obtiene los datos del dispositivo
 */
public class DeviceInfoProvider implements DeviceDataSource {

  private Context context;

  public DeviceInfoProvider(Context context) {
    this.context = context;
  }

  private static int readSdkVersion() {
    return Build.VERSION.SDK_INT;
  }

  @SuppressLint("MissingPermission")
  private static String readDeviceId(Context mContext) {
    // Any failure yields an empty string, as does a null id, so callers of getDeviceId never
    // receive null.
    try {
      TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
      String deviceId = mTelephonyManager.getDeviceId();
      return deviceId != null ? deviceId : "";
    } catch (Exception ex) {
      return "";
    }
  }

  @SuppressLint("MissingPermission")
  private static List<String> readImeiList(Context mContext) {
    List<String> retorno = new ArrayList<>();
    // An exception at any point ends collection, but entries gathered before it are still
    // returned.
    try {
      TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
      // On API 26 and later each phone slot is queried by index; getImei results are added as they
      // come, so the list can hold null entries.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        int phoneCount = telMgr.getPhoneCount();
        for (int i = 0; i < phoneCount; i++) {
          String imei = telMgr.getImei(i);
          retorno.add(imei);
        }
      }
      // When nothing was collected, because the version is older or the slot count was zero, the
      // single legacy device id is used instead and skipped if null.
      if (retorno.isEmpty()) {
        String imei = telMgr.getDeviceId();
        if (imei != null) {
          retorno.add(imei);
        }
      }
    } catch (Exception ignored) {
    }

    return retorno;
  }

  private static String readAndroidId(Context mContext) {
    // Null results and exceptions both become an empty string, matching readDeviceId.
    try {
      String androidId = Settings.Secure.getString(
          mContext.getContentResolver(),
          Settings.Secure.ANDROID_ID);
      return androidId != null ? androidId : "";
    } catch (Exception ex) {
      return "";
    }
  }

  private byte[] hashDeviceData(Context context) {
    return new DeviceFingerprint().compute(context);
  }

  /**
   * Recupera el device id del dispositivo
   */
  @Override
  public String getDeviceId() {
    return readDeviceId(context);
  }

  @Override
  public List<String> getImeiList() {
    return readImeiList(context);
  }

  /**
   * Recupera el android id del dispositivo
   */
  @Override
  public String getAndroidId() {
    return readAndroidId(context);
  }

  /**
   * Recupera la version del SDK
   */
  @Override
  public int getSdkVersion() {
    return readSdkVersion();
  }

  /**
   * Recupera los datos del dispositivo
   */
  @Override
  public byte[] getDeviceDataHash() {
    return hashDeviceData(context);
  }
}
