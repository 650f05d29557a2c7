/*
 * Unless a subclass overrides hashCode, any two requests of the same concrete class compare equal,
 * because hashCode uses only the class.
 */
package com.draritra.cimiql.protocol.request;

public abstract class BaseRequest implements IRequest {

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) return false;
        else return (hashCode() == other.hashCode());
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
