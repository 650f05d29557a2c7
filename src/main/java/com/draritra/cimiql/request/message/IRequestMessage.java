/*
 * Serializable message that pairs an integer id with an untyped data payload.
 */
package com.draritra.cimiql.request.message;

import java.io.Serializable;

public interface IRequestMessage extends Serializable
{
    public int getId();

    public Object getData();
}
