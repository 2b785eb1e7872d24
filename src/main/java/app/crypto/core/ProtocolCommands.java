package app.crypto.core;

import com.ralronia.mobile200.embeddedsdk.EmbeddedSdkException;

import java.util.List;

public interface ProtocolCommands {
  int fetchSessionList(SecretKeyHolder pArray, List<String> list, StringBuilder pErrorMessage);

  int sendHello(StringHolder response, SecretKeyHolder buffer);

  int sendWithConfig(StringHolder response, SecretKeyHolder buffer, DeviceInfoData config);

  int readStatus(StringHolder response, SecretKeyHolder buffer, StringBuilder pErrorMessage);

  int readTwoValues(StringHolder response, SecretKeyHolder handshakeSessionBuffer, String value, String level, StringBuilder pErrorMessage);

  int readValue(StringHolder response, SecretKeyHolder handshakeSessionBuffer, String level, StringBuilder pErrorMessage);

  int readProfileList(StringHolder target, Transformer converter, String level, StringBuilder pErrorMessage, List<String> profileIds);

  int sendIdentity(StringHolder response, SecretKeyHolder handshakeSessionBuffer, String deviceId) throws EmbeddedSdkException;

  int readNamedValue(StringHolder response, SecretKeyHolder handshakeSessionBuffer, String level, StringBuilder pErrorMessage);

  int sendNotice(StringHolder response, SecretKeyHolder buffer, String action);

  int sendJoin(StringHolder response, SecretKeyHolder buffer, String applicationLicense);

  int readCount(StringHolder response, SecretKeyHolder buffer, StringBuilder expiryDate);

  int readBuffer(StringHolder response, SecretKeyHolder buffer, StringBuilder abpmLicense);

  int sendCheck(StringHolder response, SecretKeyHolder handshakeSessionBuffer, String licenceLabel);

  int sendCode(StringHolder response, SecretKeyHolder handshakeSessionBuffer, int pArray);

  int readListBuffer(StringHolder response, SecretKeyHolder handshakeSessionBuffer, List<String> auth, StringBuilder pErrorMessage);

  int readNamedList(StringHolder response, SecretKeyHolder handshakeSessionBuffer, String level, List<String> list, StringBuilder pErrorMessage) throws EmbeddedSdkException;

  int sendKey(StringHolder response, SecretKeyHolder handshakeSessionBuffer, String key) throws EmbeddedSdkException;

  int readFirstList(StringHolder response, SecretKeyHolder handshakeSessionBuffer, List<String> auth, StringBuilder pErrorMessage);

  int readSecondList(StringHolder response, SecretKeyHolder handshakeSessionBuffer, List<String> overdraft, StringBuilder pErrorMessage);

  int sendGroup(StringHolder holder, SecretKeyHolder secretKeyHolder, String hash) throws EmbeddedSdkException;

  int readThirdList(StringHolder response, SecretKeyHolder handshakeSessionBuffer, List<String> auth, StringBuilder pErrorMessage);

  int sendName(StringHolder response, SecretKeyHolder handshakeSessionBuffer, String pin) throws EmbeddedSdkException;

  int readFourthList(StringHolder holder, SecretKeyHolder handshakeSessionBuffer, List<String> list, StringBuilder pErrorMessage);

  int sendMark(StringHolder holder, SecretKeyHolder handshakeSessionBuffer, String pin) throws EmbeddedSdkException;

  int readFifthList(StringHolder holder, SecretKeyHolder handshakeSessionBuffer, List<String> list, StringBuilder pErrorMessage);

  int sendToken(StringHolder holder, SecretKeyHolder secretKeyHolder, String token) throws EmbeddedSdkException;

  int readComplex(StringHolder holder, SecretKeyHolder secretKeyHolder, String label, StringBuilder messageHolder, StringBuilder keyHolder, List<String> convenioList);


  int readFlagged(StringHolder holder, SecretKeyHolder secretKeyHolder, boolean label, String email, StringBuilder messageHolder, StringBuilder aliasHolder);

  int readTriple(StringHolder response, SecretKeyHolder handshakeSessionBuffer, String hash, String abpmLicense, String schemaName, StringBuilder pErrorMessage);

  int readPairBuffer(StringHolder holder, SecretKeyHolder secretKeyHolder, String message, StringBuilder expiryDateHolder);

  int readPairCheck(StringHolder holder, SecretKeyHolder secretKeyHolder, String label, StringBuilder errorHolder);

  int sendPing(StringHolder holder, SecretKeyHolder handshakeSessionBuffer);

  int sendLabel(StringHolder holder, SecretKeyHolder secretKeyHolder, String label);

  int readLength(StringHolder StringHolder, SecretKeyHolder handshakeSessionBuffer, StringBuilder rtLicence);

  int fetchNamedList(SecretKeyHolder pArray, String respuesta, List<String> bufferList) throws EmbeddedSdkException;

  int fetchFlagList(SecretKeyHolder pArray, String respuesta, List<String> bufferList) throws EmbeddedSdkException;

  int fetchOptionList(SecretKeyHolder pArray, String label, List<String> bufferData);

  int fetchChoiceList(SecretKeyHolder pArray, String label, List<String> bufferData);

  int sendStart(StringHolder request, SecretKeyHolder buffer);

  int sendFinish(StringHolder request, SecretKeyHolder buffer, String connectionId);

  int sendLock(StringHolder request, SecretKeyHolder buffer, String connectionId);

  int sendOption(StringHolder request, SecretKeyHolder buffer, Snapshot session);

  int readSessionBuffer(SecretKeyHolder pArray, List<String> sessionBuffer, StringBuilder pErrorMessage);

  int fetchTaggedList(SecretKeyHolder pArray, String respuesta, List<String> bufferList) throws EmbeddedSdkException;

  int sendHold(StringHolder holder, SecretKeyHolder buffer, String data);

  int sendEnd(StringHolder holder, SecretKeyHolder buffer, String data);

  int readSessionCount(SecretKeyHolder pArray, List<String> sessionCount, StringBuilder pErrorMessage);

  int fetchDefaultList(SecretKeyHolder pArray, String label, List<String> bufferData);

  int sendWithBody(StringHolder response, SecretKeyHolder buffer, String command, String sessionCount, StringBuilder transactionHash, JsonRequestBuilder requestBuilder);

  int readFinalList(StringHolder holder, SecretKeyHolder secretKeyHolder, List<String> list, StringBuilder pErrorMessage);
}
