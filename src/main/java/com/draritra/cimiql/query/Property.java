/*
 * Immutable property name and value, where the name "*" marks a wildcard.
 */
package com.draritra.cimiql.query;

/**
 * A property name/value pair; the name may be the wildcard.
 */
public final class Property {

    public static final String WILDCARD = "*";

    private final String fName;
    private final String fValue;

    public Property(String name, String value) {
        // Replacing any name equal to "*" with the WILDCARD constant lets isWildcard compare by
        // reference.
        fName = (WILDCARD.equals(name)) ? WILDCARD : name;
        fValue = value;
    }

    public String getName() {
        return fName;
    }

    public String getValue() {
        return fValue;
    }

    public boolean isWildcard() {
        return fName == WILDCARD;
    }
}
