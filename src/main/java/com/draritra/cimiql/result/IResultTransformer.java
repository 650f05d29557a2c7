/*
 * Turns one or several query results into an output form chosen by each implementation.
 */
package com.draritra.cimiql.result;

import java.util.List;

public interface IResultTransformer
{
    public Object transform(List<CimResult> results);
    public Object transform(CimResult result);
}
