/*
 * Declares the operations of a request/response protocol: activation, time and config sync, OTP,
 * signature and challenge-response generation, block, unblock and migrate, push registration and
 * validation, labels, PIN handling and generic requests. Every method returns an int status and
 * passes results back through caller-supplied StringBuilder and List arguments, which the caller
 * reads after the call. Most operations take a StringHolder and a SecretKeyHolder session; many
 * come as a generatePacket method that fills an outgoing packet and a matching method that takes
 * the server's reply string.
 */
package app.crypto.core;

import com.ralronia.mobile200.embeddedsdk.EmbeddedSdkException;

import java.util.List;

public interface ProtocolCommands {
  /**
   * Unlike most methods, this takes no StringHolder; only the session and an input list, writing
   * the QR text into qrCode.
   */
  int generateActivationCredentialsQrCode(SecretKeyHolder session, List<String> input, StringBuilder qrCode);

  int generateNewBlob(StringHolder holder, SecretKeyHolder session);

  int getInfo(StringHolder holder, SecretKeyHolder session, DeviceInfoData info);

  int readStatus(StringHolder holder, SecretKeyHolder session, StringBuilder pErrorMessage);

  int readTwoValues(StringHolder holder, SecretKeyHolder session, String value, String level, StringBuilder pErrorMessage);

  int generateSignatureByQrCode(StringHolder holder, SecretKeyHolder session, String input, StringBuilder signaturePacket);

  /**
   * The only method that takes a Transformer in place of a SecretKeyHolder; it fills both
   * activationUrl and the out list.
   */
  int parseQrCodeData(StringHolder holder, Transformer session, String qrCode, StringBuilder activationUrl, List<String> out);

  /**
   * Reply-consuming methods such as this one declare EmbeddedSdkException, while the packet
   * generators beside them return only a status.
   */
  int syncTime(StringHolder holder, SecretKeyHolder session, String getTimeResult) throws EmbeddedSdkException;

  int generateOtp(StringHolder holder, SecretKeyHolder session, String sessionKeyHex, StringBuilder out);

  int setLabel(StringHolder holder, SecretKeyHolder session, String label);

  int setAccessPasswordPin(StringHolder holder, SecretKeyHolder session, String pin);

  int getLifeTimeSignature(StringHolder holder, SecretKeyHolder session, StringBuilder lifeTime);

  int getLifeTimeOtp(StringHolder holder, SecretKeyHolder session, StringBuilder lifeTime);

  int checkAccessPasswordPin(StringHolder holder, SecretKeyHolder session, String pin);

  int sendCode(StringHolder holder, SecretKeyHolder session, int pArray);

  /**
   * Activation is split across generatePacketActivateStep1, generatePacketActivateStep2, which
   * also takes an activationCode, and activate, which takes the reply text; each step writes its
   * packet into packet and extra values into out.
   */
  int generatePacketActivateStep1(StringHolder holder, SecretKeyHolder session, List<String> out, StringBuilder packet);

  int generatePacketActivateStep2(StringHolder holder, SecretKeyHolder session, String activationCode, List<String> out, StringBuilder packet) throws EmbeddedSdkException;

  int activate(StringHolder holder, SecretKeyHolder session, String activateResult) throws EmbeddedSdkException;

  /**
   * Sync and update follows the same shape: a generator fills out and packet, and syncAndUpdate
   * consumes the reply string.
   */
  int generatePacketSyncAndUpdate(StringHolder holder, SecretKeyHolder session, List<String> out, StringBuilder packet);

  int generatePacketSyncTime(StringHolder holder, SecretKeyHolder session, List<String> out, StringBuilder packet);

  int syncAndUpdate(StringHolder holder, SecretKeyHolder session, String getTimeResult) throws EmbeddedSdkException;

  int generatePacketMigrate(StringHolder holder, SecretKeyHolder session, List<String> out, StringBuilder packet);

  int migrate(StringHolder holder, SecretKeyHolder session, String result) throws EmbeddedSdkException;

  int generatePacketBlock(StringHolder holder, SecretKeyHolder session, List<String> out, StringBuilder packet);

  int block(StringHolder holder, SecretKeyHolder session, String packetResult) throws EmbeddedSdkException;

  int generatePacketUnblock(StringHolder holder, SecretKeyHolder session, List<String> out, StringBuilder packet);

  int unblock(StringHolder holder, SecretKeyHolder session, String packetResult) throws EmbeddedSdkException;

  /**
   * Splits an incoming push message into three outputs: username, output and the extended list.
   */
  int parsePushData(StringHolder holder, SecretKeyHolder session, String incomingPush, StringBuilder username, StringBuilder output, List<String> extended);


  /**
   * isSubmitted and password are passed alongside username, which is a StringBuilder here although
   * generatePacketPushRegister takes it as a String.
   */
  int generatePacketPushValidate(StringHolder holder, SecretKeyHolder session, boolean isSubmitted, String password, StringBuilder username, StringBuilder out);

  int generatePacketPushRegister(StringHolder holder, SecretKeyHolder session, String input, String pushId, String username, StringBuilder output);

  int generateChallengeResponseByQrCode(StringHolder holder, SecretKeyHolder session, String qrCode, StringBuilder out);

  int generateChallengeResponse(StringHolder holder, SecretKeyHolder session, String input, StringBuilder outPacket);

  int disableAccessPasswordPin(StringHolder holder, SecretKeyHolder session);

  int sendLabel(StringHolder holder, SecretKeyHolder session, String label);

  int getLifeTimeChallengeResponse(StringHolder holder, SecretKeyHolder session, StringBuilder lifeTime);

  /**
   * The two push result parsers take no StringHolder and write parsed fields into out.
   */
  int parseResultPacketPushValidate(SecretKeyHolder session, String packet, List<String> out) throws EmbeddedSdkException;

  int parseResultPacketPushRegister(SecretKeyHolder session, String packet, List<String> out) throws EmbeddedSdkException;

  int getActivationCredentialsQrCode(SecretKeyHolder session, String uri, List<String> out);

  int extractAdditionalDataCommunication(SecretKeyHolder session, String input, List<String> extractData);

  /**
   * The methods ending in App mirror the blob, PIN and info operations but use AppInfoData instead
   * of DeviceInfoData for info.
   */
  int genNewAppBlob(StringHolder holder, SecretKeyHolder session);

  int checkAccessPasswordPinApp(StringHolder holder, SecretKeyHolder session, String pin);

  int setAccessPasswordPinApp(StringHolder holder, SecretKeyHolder session, String pin);

  int getInfoApp(StringHolder holder, SecretKeyHolder session, AppInfoData info);

  /**
   * Generic request and response work on the session alone, with lists for input and output data.
   */
  int generatePacketGenericRequest(SecretKeyHolder session, List<String> input, StringBuilder outputPacket);

  int parseGenericResponse(SecretKeyHolder session, String response, List<String> outputData) throws EmbeddedSdkException;

  int setActivationUrl(StringHolder holder, SecretKeyHolder session, String url);

  int setPushId(StringHolder holder, SecretKeyHolder session, String pushId);

  /**
   * Config sync pairs a packet builder that writes into output with a parser that writes into out.
   */
  int generatePacketSyncConfig(SecretKeyHolder session, List<String> input, StringBuilder output);

  int parseSyncConfigResponse(SecretKeyHolder session, String response, List<String> out);

  /**
   * The only method that receives a JsonRequestBuilder, together with a knowledgeId and a response
   * string.
   */
  int genZta(StringHolder holder, SecretKeyHolder session, String knowledgeId, String response, StringBuilder output, JsonRequestBuilder requestBuilder);

  int generateSignature(StringHolder holder, SecretKeyHolder session, List<String> input, StringBuilder output);
}
