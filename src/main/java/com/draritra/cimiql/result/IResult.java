/*
 * Marker interface with no members.
 */
package com.draritra.cimiql.result;

public interface IResult
{
}
