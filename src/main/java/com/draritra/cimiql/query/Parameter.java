/*
 * Immutable pair of a parameter name and its value, as carried by a name:'value' query token.
 */
package com.draritra.cimiql.query;

/**
 * A named parameter value.
 */
public final class Parameter {

    private final String fName;
    private final String fValue;

    public Parameter(String name, String value) {
        fName = name;
        fValue = value;
    }

    public String getName() {
        return fName;
    }

    public String getValue() {
        return fValue;
    }

    @Override
    public int hashCode() {
        int hash = 11;
        // Null-safe, so a pair with a missing name or value still hashes.
        hash = hash * 13 + ((fName == null) ? 0 : fName.hashCode());
        hash = hash * 17 + ((fValue == null) ? 0 : fValue.hashCode());

        return hash;
    }

    @Override
    public String toString() {
        // Renders Name:'value', the same form the query syntax uses.
        return new StringBuilder(fName).append(":'").append(fValue).append('\'').toString();
    }

}
