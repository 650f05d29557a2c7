/*
 * Wraps the results of several statements and answers whole-batch questions: whether every result
 * succeeded and whether any result carries a given error code.
 */
package com.draritra.cimiql.result;

import com.draritra.cimiql.ErrorCode;

import java.util.List;

public class CimResultList
{
    private List<CimResult> fList;

    public CimResultList(List<CimResult> list)
    {
        fList = list;
    }

    public boolean success()
    {
        // An empty list counts as success.
        for (CimResult r : fList)
        {
            if (!r.success())
            {
                return false;
            }
        }
        return true;
    }

    public boolean hasErrorCode(ErrorCode code)
    {
        for (CimResult r : fList)
        {
            // Codes are compared by reference, and results with no code are skipped, so a null
            // argument never matches.
            if (r.getErrorCode() != null && code == r.getErrorCode())
            {
                return true;
            }
        }

        return false;
    }

    public List<CimResult> getList()
    {
        return fList;
    }
}
