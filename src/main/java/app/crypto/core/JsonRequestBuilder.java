/*
 * Builds JSON status strings around a single RequestBody created from a version and a salt. The
 * body is mutable and reused, so a code, detail or message set by one call stays in place for
 * later calls on the same instance. buildJsonWithExtra fills the code and message from
 * MessageCatalog and serializes with Gson, while setMessageForCode only changes the detail, taken
 * from ErrorMessages constants.
 */
package app.crypto.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonRequestBuilder {

  private static final MessageCatalog messageCatalog = MessageCatalog.getInstance();
  private final RequestBody body;

  public JsonRequestBuilder(String version, String salt) {

    body = new RequestBody(version, salt);
  }

  public String buildJsonWithExtra(int statusCode, String extraMessage) {

    // The message text comes from the shared MessageCatalog instance; when extraMessage is null
    // the detail is not touched, so a detail from an earlier call still appears in the output.
    String message = messageCatalog.getMessage(statusCode);
    body.setCode(statusCode);

    if (extraMessage != null) {
      body.setDetail(extraMessage);
    }

    body.setMessage(message);

    // HTML escaping is turned off so characters such as < > & = are written literally rather than
    // as unicode escapes.
    Gson gson = new GsonBuilder()
        .disableHtmlEscaping()
        .create();

    return gson.toJson(body);
  }

  public String buildJson(int statusCode) {
    return buildJsonWithExtra(statusCode, null);
  }

  public void setMessageForCode(int code) {
    // A code outside the listed cases leaves aux empty, so the detail is overwritten with an empty
    // string rather than kept.
    String aux = "";
    switch (code) {
      case 1:
        aux = ErrorMessages.MESSAGE_CODE_1;
        break;
      case 2:
        aux = ErrorMessages.MESSAGE_CODE_2;
        break;
      case 3:
        aux = ErrorMessages.MESSAGE_CODE_3;
        break;
      case 4:
        aux = ErrorMessages.MESSAGE_CODE_4;
        break;
      case 5:
        aux = ErrorMessages.MESSAGE_CODE_5;
        break;
      case 6:
        aux = ErrorMessages.MESSAGE_CODE_6;
        break;
      case 7:
        aux = ErrorMessages.MESSAGE_CODE_7;
        break;
      case 1315:
        aux = ErrorMessages.MESSAGE_CODE_1315;
        break;
      case 2151:
        aux = ErrorMessages.MESSAGE_CODE_2151;
        break;
      case 1446:
        aux = ErrorMessages.MESSAGE_CODE_1446;
        break;
      case 1314:
        aux = ErrorMessages.MESSAGE_CODE_1314;
        break;
      case 1421:
        aux = ErrorMessages.MESSAGE_CODE_1421;
        break;
      case 1200:
        aux = ErrorMessages.MESSAGE_CODE_1200;
        break;
    }
    body.setDetail(aux);
  }

  public RequestBody getBody() {
    return body;
  }
}
