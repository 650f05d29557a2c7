/*
 * Holds the HTTP headers and XML body of an outgoing CIM-XML request plus a numeric ID, and bases
 * hashing and equality on the body with its MESSAGE ID attribute removed.
 */
package com.draritra.cimiql.protocols.cimxml;

import com.google.gson.annotations.SerializedName;
import com.draritra.cimiql.request.message.IRequestMessage;
import com.draritra.cimiql.service.http.BaseHttpRequestMessage;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * <p>WBEM CIM-XML request message that is sent to server.</p>
 *
 */
public final class CimXmlRequestMessage extends BaseHttpRequestMessage {
  private static final long serialVersionUID = 1L;
  /**
   * Matches only the exact text MESSAGE ID="digits" with a single space before ID.
   */
  private static final Pattern MSG_ID_REGEX = Pattern.compile("MESSAGE ID=\"\\d+\"");

  @SerializedName("id")
  private final int fId;

  public CimXmlRequestMessage(int id, Map<String, String> headers, String xml) {
    super(headers, xml);
    fId = id;
  }

  @Override
  public int getId() {
    return fId;
  }

  @Override
  public int hashCode() {
    String xml = getData();
    if ( xml == null ) {
      // A message with no body always hashes to 1.
      return 1;
    }

    // Filter out message IDs when computing hash
    String filteredXml = MSG_ID_REGEX.matcher(xml).replaceAll("");
    // Example: bodies differing only in MESSAGE ID="5" versus MESSAGE ID="9" hash alike.
    return filteredXml.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    if ( (other == null) || !(other instanceof IRequestMessage) ) {
      return false;
    }

    // Equality reduces to comparing these hash values.
    return hashCode() == other.hashCode();
  }
}
