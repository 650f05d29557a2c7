/*
 * Immutable value holding one origin object path, which Gson writes under "originPath". Equality
 * and hash depend only on that path, so results can spot a repeated association with list lookups.
 */
package com.draritra.cimiql.result;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public final class CimObjectAssociation
{
    @SerializedName("originPath")
    private final String fOriginObjectPath;

    public CimObjectAssociation(String originObjectPath)
    {
        fOriginObjectPath = originObjectPath;
    }

    public String getOriginObjectPath()
    {
        return fOriginObjectPath;
    }

    public String toString()
    {
        return fOriginObjectPath;
    }

    public int hashCode()
    {
        return fOriginObjectPath == null ? 0 : fOriginObjectPath.hashCode();
    }

    /**
     * StringUtils.equals treats two null paths as equal, which matches hashCode returning 0 for a
     * null path.
     */
    public boolean equals(Object rh)
    {
        if (rh == null || !(rh instanceof CimObjectAssociation))
        {
            return false;
        }

        CimObjectAssociation other = (CimObjectAssociation) rh;
        if (!StringUtils.equals(fOriginObjectPath, other.fOriginObjectPath))
        {
            return false;
        }

        return true;
    }
}
