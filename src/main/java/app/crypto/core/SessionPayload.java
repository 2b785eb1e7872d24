/*
 * Supplies byte values selected by numeric type codes, and a list of combined entries, through the
 * ByteStorage interface. init or initWithList sets the data source and ids that getValue and
 * getValues later read; each request builds its result on demand from those ids, the
 * DeviceDataSource and key bytes derived for SESSION_VERSION by the KeyDeriver that ServiceLocator
 * returns. The five key fields, the key list and the debug flag are static, so they are shared by
 * all instances and the last setter or init call wins.
 */
package app.crypto.core;

import java.util.List;

public class SessionPayload implements ByteStorage {
  private static byte[] keyOne;
  private static byte[] keyTwo;
  private static byte[] keyThree;
  private static byte[] keyFour;
  private static byte[] keyFive;
  private static List<byte[]> keyList;

  static final int TYPE_PROVIDER_PAYLOAD = 100;
  static final int TYPE_DEVICE_ID = 101;
  static final int TYPE_ANDROID_ID = 102;
  static final int TYPE_HASHED_ID = 103;
  static final int TYPE_HASHED_DATA = 104;
  static final int TYPE_LIST = 105;

  public static final int SESSION_VERSION = 6;

  private static boolean debugEnabled = false;

  private static final byte[] EMPTY_KEY = {};

  private String appId = null;
  private String secondaryId = null;
  private List<String> idList = null;
  private DeviceDataSource provider;

  public static boolean isDebugEnabled() {
    return debugEnabled;
  }

  public static byte[] getEmptyKey() {
    return EMPTY_KEY;
  }

  public static byte[] getKeyOne() {
    return keyOne;
  }

  public static void setKeyOne(byte[] key) {
    keyOne = key;
  }

  public static byte[] getKeyTwo() {
    return keyTwo;
  }

  public static void setKeyTwo(byte[] key) {
    keyTwo = key;
  }

  public static byte[] getKeyThree() {
    return keyThree;
  }

  public static void setKeyThree(byte[] key) {
    keyThree = key;
  }

  public static byte[] getKeyFour() {
    return keyFour;
  }

  public static void setKeyFour(byte[] key) {
    keyFour = key;
  }

  public static byte[] getKeyFive() {
    return keyFive;
  }

  public static void setKeyFive(byte[] key) {
    keyFive = key;
  }

  public static List<byte[]> getKeyList() {
    return keyList;
  }

  public static void setKeyList(List<byte[]> key) {
    keyList = key;
  }

  /**
   * The located service is cast to KeyDeriver, so registering a service of another type makes this
   * throw ClassCastException.
   */
  private static byte[] createKeyBytes(Integer version) {
    return ((KeyDeriver) ServiceLocator.getInstance().getService()).derive(version);
  }

  /**
   * Metodo de inicializacion
   *
   * @param provider    proveedor de datos
   * @param appId       id de la app
   * @param secondaryId id secundario de la app
   * @param debugEnabled true para activar modo debug
   */
  public void init(DeviceDataSource provider, String appId, String secondaryId, boolean debugEnabled) {
    this.provider = provider;
    this.appId = appId;
    this.secondaryId = secondaryId;
    SessionPayload.debugEnabled = debugEnabled;
  }

  public void initWithList(DeviceDataSource provider, String appId, List<String> idList, boolean debugEnabled) {
    this.provider = provider;
    this.appId = appId;
    // The first id of a non-empty list becomes secondaryId, so getValue cases that read
    // secondaryId behave as after init; a null or empty list leaves it null.
    if (idList != null && !idList.isEmpty()) {
      this.secondaryId = idList.get(0);
    } else {
      this.secondaryId = null;
    }
    this.idList = idList;
    SessionPayload.debugEnabled = debugEnabled;
  }

  @Override
  public byte[] getValue(Integer id) {
    // Switching on the Integer unboxes it, so a null id throws NullPointerException; key bytes are
    // derived again on every call.
    switch (id) {
      case TYPE_PROVIDER_PAYLOAD:
        return new ConfiguredPayload(provider, createKeyBytes(SESSION_VERSION)).compute();
      case TYPE_DEVICE_ID:
        return new PrefixedPayload(provider.getDeviceId(), appId, createKeyBytes(SESSION_VERSION)).compute();
      case TYPE_ANDROID_ID:
        return new PrefixedPayload(secondaryId, provider.getAndroidId(), createKeyBytes(SESSION_VERSION)).compute();
      case TYPE_HASHED_ID:
        return new PrefixedPayload(secondaryId, appId, createKeyBytes(SESSION_VERSION)).compute();
      case TYPE_HASHED_DATA:
        return provider.getDeviceDataHash();
      // TYPE_LIST and any unknown code return an empty array; list entries come from getValues
      // instead.
      case TYPE_LIST:
      default:
        return new byte[0];
    }
  }

  @Override
  public List<byte[]> getValues() {
    // idList is set only by initWithList; plain init leaves it unchanged, so on a fresh instance
    // initialised with init it is null here.
    return new KeyCombiner(provider, idList, appId, createKeyBytes(SESSION_VERSION)).buildEntries();
  }
}
