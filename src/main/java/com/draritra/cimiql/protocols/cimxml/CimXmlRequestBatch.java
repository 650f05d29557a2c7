/*
 * Collects CIM-XML requests and turns them into one combined request message. Each request
 * contributes its own message builder, and those builders are wrapped in one outer builder that
 * takes a fresh message ID.
 */
package com.draritra.cimiql.protocols.cimxml;

import com.draritra.cimiql.MessageId;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.request.IRequest;
import com.draritra.cimiql.request.message.IRequestBatch;
import com.draritra.cimiql.request.message.IRequestMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>WBEM CIM-XML batch request.</p>
 *
 */
public final class CimXmlRequestBatch implements IRequestBatch {
  private final List<CimXmlRequest> fRequests = new ArrayList<>();
  private final int fMaxRequests;

  /**
   * Constructor.
   *
   * @param connectionParameters Connection parameters
   */
  public CimXmlRequestBatch(CimConnectionParameters connectionParameters) {
    // The limit is copied once at construction; it is only stored and returned, and addRequest
    // does not consult it.
    fMaxRequests = connectionParameters.getMaxRequestsPerBatch();
  }

  @Override
  public CimXmlRequestBatch addRequest(IRequest request) {
    assert request instanceof CimXmlRequest;
    // Requests keep insertion order; with assertions off, anything other than a CimXmlRequest
    // fails this cast with ClassCastException.
    fRequests.add((CimXmlRequest) request);
    return this;
  }

  @Override
  public List<CimXmlRequest> getRequests() {
    return Collections.unmodifiableList(fRequests);
  }

  /**
   * @return Maximum number of requests per batch.
   */
  public int getMaxRequests() {
    return fMaxRequests;
  }

  @Override
  public IRequestMessage createRequestMessage() {
    List<CimXmlMessageBuilder> builders = new ArrayList<>();
    for( CimXmlRequest request: fRequests ) {
      // createRequestBuilder draws its own MessageId.next(), so a batch of two requests uses three
      // IDs counting the outer one.
      builders.add(request.createRequestBuilder());
    }
    CimXmlMessageBuilder builder = new CimXmlMessageBuilder(builders);
    builder.setMessageId(MessageId.next());
    return builder.build();
  }
}
