/*
 * Describes a WBEM connection: the schema kept here plus the common values held by the parent
 * class, one CIM-XML protocol shared by all instances, and a URL built from schema, host and port.
 * The constructor is private, so instances come only from the nested Builder, whose build() passes
 * its inherited fields on. A Builder can also start from existing parameters, so a caller can
 * change a few values and build a new set.
 */
package com.draritra.cimiql.wbem;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.connection.CimCredentialCollection;
import com.draritra.cimiql.protocol.IProtocol;
import com.draritra.cimiql.protocols.cimxml.CimXmlProtocol;

/**
 * Parameters for a WBEM server, which takes CIM-XML at /cimom over HTTP or HTTPS.
 */
public final class WbemConnectionParameters extends CimConnectionParameters {

    /**
     * The protocol keeps no state, so every set of parameters shares one.
     */
    private static final IProtocol sProtocol = new CimXmlProtocol();

    public static enum Schema {

        HTTP,
        HTTPS;

        /**
         * Only the two ports that WBEM registers have a known schema; any other port throws.
         */
        public static Schema forPort(final int port) {
            switch (port) {
                case 5988:
                    return HTTP;
                case 5989:
                    return HTTPS;
                default:
                    // A port such as 8080 throws IllegalArgumentException, so a caller using
                    // another port must choose the schema with setSchema instead.
                    throw new IllegalArgumentException("No schema known for port: " + port);
            }
        }
    }

    private final Schema fSchema;

    /**
     * The arguments are passed to the parent in the same order; many are adjacent ints, so two
     * swapped values still compile and go unnoticed.
     */
    private WbemConnectionParameters(final Schema schema, final String hostname, final int port,
            final String namespace, final String[] interopNamespaces, final CimCredentialCollection credentials,
            final int connectionRetries, final int connectionTimeout, final int socketTimeout,
            final int requestInterval, final int hostConnectionLimit, final int maxRequestsPerBatch,
            final int sessionTimeout) {
        super(hostname, port, namespace, interopNamespaces, credentials, connectionRetries, connectionTimeout,
            socketTimeout, requestInterval, hostConnectionLimit, maxRequestsPerBatch, sessionTimeout);
        fSchema = schema;
    }

    public Schema getSchema() {
        return fSchema;
    }

    @Override
    public IProtocol getProtocol() {
        return sProtocol;
    }

    @Override
    public String getUrl() {
        return new StringBuilder(fSchema.name().toLowerCase())
            .append("://").append(getHostname())
            .append(':').append(getPort())
            .append("/cimom").toString();
    }

    public static final class Builder extends CimConnectionParameters.Builder {

        /**
         * HTTPS unless set, so a builder that never calls setSchema produces https URLs.
         */
        private Schema fSchema = Schema.HTTPS;

        public Builder() {
        }

        /**
         * Copies every value, the schema too when the parameters are WBEM ones.
         */
        public Builder(final CimConnectionParameters params) {
            super(params);
            // Parameters of another type leave the schema at its HTTPS default.
            if (params instanceof WbemConnectionParameters) {
                fSchema = ((WbemConnectionParameters) params).getSchema();
            }
        }

        public Builder setSchema(final Schema schema) {
            fSchema = schema;
            return this;
        }

        @Override
        public WbemConnectionParameters build() {
            // The interop namespace list becomes an array here, while a null list is passed on as
            // null rather than as an empty array.
            return new WbemConnectionParameters(fSchema, fHostname, fPort, fNamespace,
                (fInteropNamespaces == null) ? null : fInteropNamespaces.toArray(new String[0]),
                fCredentials, fConnectionRetries, fConnectionTimeoutMs, fSocketTimeoutMs, fRequestIntervalMs,
                fHostConnectionLimit, fMaxRequestsPerBatch, fSessionTimeout);
        }
    }
}
