/*
 * Turns an HTTP reply to a CIM-XML request into a CimXmlResponse. On status 200 the body is parsed
 * as XML, and the IMETHODRESPONSE NAME attribute selects a method-specific
 * ICimXmlResponseMessageParser, with a METHODRESPONSE treated as extrinsic. Versions and the
 * message ID are copied from the CIM and MESSAGE elements. Then either the result node goes to
 * that parser or the ERROR element becomes the response error. Any other status yields an
 * error-only response built from the status code.
 */
package com.draritra.cimiql.protocols.cimxml;

import com.draritra.cimiql.CimException;
import com.draritra.cimiql.ErrorCode;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.request.MethodCall;
import com.draritra.cimiql.protocols.cimxml.parser.CimXmlAssociatorsParser;
import com.draritra.cimiql.protocols.cimxml.parser.CimXmlEnumerateInstancesParser;
import com.draritra.cimiql.protocols.cimxml.parser.CimXmlGetInstanceParser;
import com.draritra.cimiql.protocols.cimxml.parser.CimXmlMethodCallParser;
import com.draritra.cimiql.schema.CimObject;
import com.draritra.cimiql.util.Xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Parser for CIM-XML messages.</p>
 *
 */
public final class CimXmlResponseMessageParser {

  /**
   * Constructor.
   */
  public CimXmlResponseMessageParser() {
  }

  public CimXmlResponse parse(CimConnectionParameters parameters, CimXmlRequest request, CimXmlResponseMessage responseMessage) throws CimException {
    // Delegate to appropriate worker method
    if ( responseMessage.getStatusCode() == 200 ) {
      return successfulResponse(request, responseMessage);
    }
    else {
      // Any status other than 200, including other 2xx codes, counts as failure, and the body is
      // not read.
      return failedResponse(responseMessage);
    }
  }

  @SuppressWarnings({"squid:MethodCyclomaticComplexity", "squid:S3776"})
  private CimXmlResponse failedResponse(CimXmlResponseMessage responseMessage) {
    CimXmlResponse.Builder builder = new CimXmlResponse.Builder();
    builder.setHeaders(responseMessage.getHeaders());

    ErrorCode errorCode = null;
    switch ( responseMessage.getStatusCode() ) {
      case 401:
          errorCode = ErrorCode.ACCESS_DENIED;
          break;
      case 404:
          errorCode = ErrorCode.HTTP_NOT_FOUND;
          break;
      case 501:
          errorCode = ErrorCode.HTTP_NOT_IMPLEMENTED;
          break;
      case 503:
          errorCode = ErrorCode.HTTP_SERVICE_UNAVAILABLE;
          break;
      // Statuses not listed above, such as 500, fall through to HTTP_ERROR.
      default:
          errorCode = ErrorCode.HTTP_ERROR;
          break;
    }

    // Example: a 404 gives the HTTP_NOT_FOUND message followed by " (404)".
    String message = new StringBuilder(errorCode.getMessage()).append(" (").append(responseMessage.getStatusCode()).append(')').toString();
    builder.setError(errorCode, message);
    return builder.build();
  }

  @SuppressWarnings({"squid:MethodCyclomaticComplexity", "squid:S3776"})
  private CimXmlResponse successfulResponse(CimXmlRequest request, CimXmlResponseMessage responseMessage) throws CimException {
    Document doc = Xml.parse(responseMessage.getData());
    Element docXml = doc.getDocumentElement();

    ICimXmlResponseMessageParser parser = null;
    MethodCall methodCall = null;

    // Determine response type and appropriate parser to digest response
    Element rspXml = Xml.traverse(docXml, ICimXmlLang.XML_MESSAGE, "SIMPLERSP", ICimXmlLang.XML_IMETHODCALL.replace("CALL", "RESPONSE"));
    // An IMETHODRESPONSE element means an intrinsic call named by its NAME attribute; otherwise
    // the reply is read as a METHODRESPONSE to an extrinsic method.
    if ( rspXml != null ) {
      methodCall = MethodCall.parse(rspXml.getAttribute(ICimXmlLang.XML_NAME));
    }
    else {
      rspXml = Xml.traverse(docXml, ICimXmlLang.XML_MESSAGE, "SIMPLERSP", ICimXmlLang.XML_METHODCALL.replace("CALL", "RESPONSE"));
      methodCall = MethodCall.EXTRINSIC;
    }
    switch ( methodCall ) {
        case ENUMERATE_INSTANCES:
            parser = new CimXmlEnumerateInstancesParser();
            break;
        case GET_INSTANCE:
            parser = new CimXmlGetInstanceParser();
            break;
        case ASSOCIATORS:
            parser = new CimXmlAssociatorsParser();
            break;
        case EXTRINSIC:
            parser = new CimXmlMethodCallParser();
            break;
        default:
            // Any other MethodCall value aborts with CimException before headers or versions are
            // read.
            throw new CimException("Unsupported method call: " + methodCall);
    }

    // Parser method response
    CimXmlResponse.Builder builder = new CimXmlResponse.Builder();
    builder.setHeaders(responseMessage.getHeaders());

    // Versions
    Element cimXml = Xml.get(docXml, ICimXmlLang.SLASH + ICimXmlLang.XML_CIM);
    // A missing or non-numeric version attribute makes parseFloat throw NumberFormatException,
    // which escapes as an unchecked exception rather than CimException.
    builder.setCimVersion(Float.parseFloat(cimXml.getAttribute(ICimXmlLang.XML_CIMVERSION)));
    builder.setDtdVersion(Float.parseFloat(cimXml.getAttribute(ICimXmlLang.XML_DTDVERSION)));
    Element msgXml = Xml.traverse(docXml, ICimXmlLang.XML_MESSAGE);
    builder.setMessageId(Integer.parseInt(msgXml.getAttribute(ICimXmlLang.XML_ID)));
    builder.setProtocolVersion(Float.parseFloat(msgXml.getAttribute(ICimXmlLang.XML_PROTOCOLVERSION)));

    // Rebuilds the response tag name: IMETHODCALL becomes IMETHODRESPONSE and METHODCALL becomes
    // METHODRESPONSE. This keeps the ERROR lookup on the same branch chosen above.
    String responseTag = methodCall != MethodCall.EXTRINSIC ? ICimXmlLang.XML_IMETHODCALL : ICimXmlLang.XML_METHODCALL;
    responseTag = responseTag.replace("CALL", "RESPONSE");
    Element errorXml = Xml.traverse(docXml,
                                    ICimXmlLang.XML_MESSAGE, "SIMPLERSP", responseTag, "ERROR");
    if ( errorXml == null ) {
      // HttpResponse is valid, and response content is valid
      // Retrieve XML node that holds result data
      // Details of response content depends on the specific method call that generated the request;
      // an extrinsic reply has no IRETURNVALUE, so its parser reads the whole METHODRESPONSE
      Element nodeXml = methodCall != MethodCall.EXTRINSIC ? Xml.get(rspXml, "//IRETURNVALUE", false) : rspXml;
      // When no result node is found, the parser is skipped and the response carries no objects.
      if ( nodeXml != null ) {
        parser.parseMethodResults(request, builder, nodeXml);
      }

      // Post process result
      String requestNamespace = request.getNamespace();
      // Runs after parsing, so only objects the parser left without a namespace take the request's
      // namespace; if the request namespace is null, they stay null.
      for( CimObject.Builder objBuilder: builder.getObjects() ) {
        if ( objBuilder.getNamespace() == null ) {
          objBuilder.setNamespace(requestNamespace);
        }
      }
    }
    else {
      // HttpResponse is valid, but response content indicates error
      String errorCodeStr = errorXml.getAttribute(ICimXmlLang.XML_CODE);
      // The default is CIM_ERROR; a non-numeric CODE keeps it, because the parse exception is
      // caught and ignored.
      ErrorCode cimiqlErrorCode = ErrorCode.CIM_ERROR;
      try {
        int errorCode = Integer.parseInt(errorCodeStr);
        switch ( errorCode ) {
            // Only CIM error code 3 gets a specific mapping, to INVALID_NAMESPACE.
            case 3:
                cimiqlErrorCode = ErrorCode.INVALID_NAMESPACE;
                break;
            default:
                break;
        }
      }
      catch( Exception ex ) {}

      // Example: DESCRIPTION "Invalid namespace" with CODE "3" gives "Invalid namespace (3)".
      String errorMsg = new StringBuilder(errorXml.getAttribute(ICimXmlLang.XML_DESCRIPTION)).append(" (").append(errorCodeStr).append(")").toString();
      builder.setError(cimiqlErrorCode, errorMsg);
    }

    return builder.build();
  }
}
