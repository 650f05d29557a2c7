/*
 * Request method call kinds; toString gives each one's wire name, which may differ from the
 * constant name.
 */
package com.draritra.cimiql.protocol.request;

///////////////////////////////////////////////////////////////////////////////////////////////////
//
/// Enumeration of valid method call names.
//
///////////////////////////////////////////////////////////////////////////////////////////////////

public enum MethodCall {
    ENUMERATE_INSTANCES("EnumerateInstances"),
    GET_INSTANCE("GetInstance"),

    ASSOCIATORS("Associators"),
    ASSOCIATOR_NAMES("AssociatorNames"),
    REFERENCES("References"),
    REFERENCE_NAMES("ReferenceNames"),

    GET_CLASS("GetClass"),
    /**
     * The empty wire name means parse("") returns EXTRINSIC; the real name of an extrinsic call is
     * set separately on the message builder.
     */
    EXTRINSIC(""),
    ;

    private final String fNameAttribute;

    /**
     * Tries the wire name, then the constant name, so both "GetInstance" and "GET_INSTANCE" give
     * GET_INSTANCE; unknown input, null included, throws IllegalArgumentException.
     */
    public static MethodCall parse(String value) {
        for (MethodCall methodCall : MethodCall.values()) {
            if (methodCall.toString().equals(value) || methodCall.name().equals(value)) return methodCall;
        }
        throw new IllegalArgumentException("Unknown MethodCall: " + value);
    }

    private MethodCall(String nameAttribute) {
        fNameAttribute = nameAttribute;
    }

    @Override
    public String toString() {
        return fNameAttribute;
    }

};
