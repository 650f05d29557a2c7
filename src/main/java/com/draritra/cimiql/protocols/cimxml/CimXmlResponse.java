package com.draritra.cimiql.protocols.cimxml;

import com.google.common.collect.Lists;
import com.draritra.cimiql.ErrorCode;
import com.draritra.cimiql.protocol.request.MethodCall;
import com.draritra.cimiql.protocol.response.IResponse;
import com.draritra.cimiql.schema.CimObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <p>CIM-XML response.</p>
 *
 */
public final class CimXmlResponse implements IResponse {
  private final Map<String,String> fHeaders;
  private final float fCimVersion;
  private final float fDtdVersion;
  private final float fProtocolVersion;
  private final int fMessageId;
  private final MethodCall fMethodCall;
  private final ErrorCode fErrorCode;
  private final String fError;
  private final CimObject[] fObjects;

  /**
   * Build object for {@link CimXmlResponse}.
   */
  public static final class Builder {
    protected final List<CimObject.Builder> fObjects = Lists.newArrayList();
    protected MethodCall fMethodCall;
    protected Map<String,String> fHeaders;
    protected float fCimVersion;
    protected float fDtdVersion;
    protected float fProtocolVersion;
    protected int fMessageId;
    protected ErrorCode fErrorCode;
    protected String fError;

    public Builder setMethodCall(MethodCall methodCall) {
      fMethodCall = methodCall;
      return this;
    }

    public Builder setCimVersion(float cimVersion) {
      fCimVersion = cimVersion;
      return this;
    }

    public Builder setDtdVersion(float dtdVersion) {
      fDtdVersion = dtdVersion;
      return this;
    }

    public Builder setProtocolVersion(float protocolVersion) {
      fProtocolVersion = protocolVersion;
      return this;
    }

    public Builder setMessageId(int messageId) {
      fMessageId = messageId;
      return this;
    }

    public Builder setErrorCode(ErrorCode errorCode) {
      fErrorCode = errorCode;
      return this;
    }

    public Builder setError(String error) {
      fError = error;
      return this;
    }

    /**
     * Add HTTP headers to response.
     *
     * @param headers HTTP headers
     * @return This object
     */
    public final Builder setHeaders(Map<String,String> headers) {
      fHeaders = headers;
      return this;
    }

    public final Builder setError(ErrorCode code, String error) {
      fErrorCode = code;
      fError = error;
      return this;
    }

    /**
     * Add CIM object to response.
     *
     * @param object CIM object
     * @return This object
     */
    public Builder addObject(CimObject.Builder object) {
      // Uses the object builders' own equals; a match found here is merged into the existing entry
      // instead of being added twice.
      int index = fObjects.indexOf(object);
      if ( index == -1 ) {
        fObjects.add(object);
      }
      else {
        // The duplicate's associations are folded into the first entry, and the duplicate builder
        // itself is dropped.
        fObjects.get(index).addAssociations(object.getAssociations());
      }
      return this;
    }

    /**
     * Remove specified object.
     *
     * @param object Object to remove
     * @return This object.
     */
    public Builder removeObject(CimObject.Builder object) {
      fObjects.remove(object);
      return this;
    }

    /**
     * @return List of objects tracked by this response builder. This is an unmodifiable list.
     */
    public List<CimObject.Builder> getObjects() {
      return Collections.unmodifiableList(fObjects);
    }

    /**
     * Each call rebuilds every object from its builder; build may be called more than once.
     */
    public CimXmlResponse build() {
      List<CimObject> objects = Lists.newArrayList();
      for( CimObject.Builder builder: fObjects ) {
        objects.add(builder.build());
      }
      return new CimXmlResponse(fHeaders, fCimVersion, fDtdVersion, fProtocolVersion,
                                fMessageId, fMethodCall, fErrorCode, fError,
                                objects.toArray(new CimObject[0]));
    }
  }

  /**
   * Constructor using source data.
   *
   * @param headers          Response headers
   * @param cimVersion       CIM-XML version
   * @param dtdVersion       DTD version
   * @param protocolVersion  Protocol version
   * @param messageId        Message Id
   * @param methodCall       CIM-XML Method call
   * @param errorCode        {@link ErrorCode} associated with error
   * @param error            Error
   * @param objects          CIM Objects in response
   */
  public CimXmlResponse(Map<String,String> headers, float cimVersion, float dtdVersion, float protocolVersion, int messageId,
                        MethodCall methodCall, ErrorCode errorCode, String error, CimObject[] objects) {
    fHeaders = headers;
    // The array is kept as given and getObjects hands out the same array, not a copy.
    fObjects = objects;
    fCimVersion = cimVersion;
    fDtdVersion = dtdVersion;
    fProtocolVersion = protocolVersion;
    fMessageId = messageId;
    fMethodCall = methodCall;
    fErrorCode = errorCode;
    fError = error;
  }

  public Map<String,String> getHeaders() {
    return fHeaders;
  }

  public float getCimVersion() {
    return fCimVersion;
  }

  public float getDtdVersion() {
    return fDtdVersion;
  }

  public float getProtocolVersion() {
    return fProtocolVersion;
  }

  public int getMessageId() {
    return fMessageId;
  }

  @Override
  public ErrorCode getErrorCode() {
    return fErrorCode;
  }

  @Override
  public String getError() {
    return fError;
  }

  public MethodCall getMethodCall() {
    return fMethodCall;
  }

  @Override
  public boolean hasError() {
    // Either an error code or an error text alone is enough to mark an error.
    return (fErrorCode != null) || (fError != null);
  }

  @Override
  public CimObject[] getObjects() {
    return fObjects;
  }
}
