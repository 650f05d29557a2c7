/*
 * Holds the outcome of one query statement: the objects found, class schema entries, and an
 * optional error message and code, with JSON names set by annotations. The nested Builder keeps
 * objects as CimObject.Builder entries so that repeated entries for the same object can be merged
 * before build turns them into CimObject values. Several results can be merged into one builder,
 * and only the first error message seen is kept.
 */
package com.draritra.cimiql.result;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.draritra.cimiql.ErrorCode;
import com.draritra.cimiql.schema.CimObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CimResult
{
    @SerializedName("name")
    private final String fName;

    @SerializedName("statement")
    private final String fStatement;

    @SerializedName("objects")
    private final CimObject[] fObjects;

    @SerializedName("classes")
    private final ClassResult[] fClasses;

    @SerializedName("error")
    private final String fError;

    @SerializedName("errorCode")
    private final ErrorCode fErrorCode;

    public static final class Builder
    {
        private String fName;
        private String fStatement;
        private ErrorCode fErrorCode;
        private String fError;
        private final List<CimObject.Builder> fObjects = Lists.newArrayList();
        private final List<ClassResult> fClasses = Lists.newArrayList();

        /**
         * Adds every object and class of the given result with the same duplicate handling as
         * addObject and addClass. The error and its code are copied only when this builder has no
         * message yet and the result has one, so the first failing result wins; a result that has
         * only an error code is not copied.
         */
        public Builder merge(CimResult result)
        {
            addObjects(result.getObjects());
            for (ClassResult classResult: result.getClasses())
            {
                addClass(classResult);
            }

            if (fError == null && result.fError != null)
            {
                fError = result.fError;
                fErrorCode = result.fErrorCode;
            }

            return this;
        }

        public Builder setErrorCode(ErrorCode code)
        {
            fErrorCode = code;
            return this;
        }

        public Builder setError(String errorMessage)
        {
            fError = errorMessage;
            return this;
        }

        /**
         * Keeps only the throwable's message, which can be null; the error code is left as it is.
         */
        public Builder setError(Throwable t)
        {
            fError = t.getMessage();
            return this;
        }

        public Builder setName(String name)
        {
            fName = name;
            return this;
        }

        public Builder setStatement(String statement)
        {
            fStatement = statement;
            return this;
        }

        /**
         * Same effect as setStatement, since both write the one statement field.
         */
        public Builder setQueryString(String queryString)
        {
            fStatement = queryString;
            return this;
        }

        /**
         * Skips a class that is already in the list by equals; ClassResult defines no equals of
         * its own, so only the very same instance counts as a duplicate.
         */
        public Builder addClass(ClassResult classResult)
        {
            if (!fClasses.contains(classResult))
            {
                fClasses.add(classResult);
            }
            return this;
        }

        public Builder removeClass(ClassResult classResult)
        {
            fClasses.remove(classResult);
            return this;
        }

        /**
         * Returns the live list, so changes made through it change what build produces.
         */
        public List<CimObject.Builder> getObjects()
        {
            return fObjects;
        }

        public Builder addObjects(CimObject.Builder[] objects)
        {
            // Appends directly, without the merge-by-equality step that addObject performs.
            Collections.addAll(fObjects, objects);
            return this;
        }

        public Builder addObjects(CimObject[] objects)
        {
            // The assertion runs only when assertions are enabled; otherwise a null array fails
            // with NullPointerException in the loop.
            assert objects != null;
            for (CimObject obj: objects)
            {
                addObject(new CimObject.Builder(obj));
            }
            return this;
        }

        public Builder addObject(CimObject.Builder object)
        {
            // A matching entry is found with CimObject.Builder.equals; if one exists, it receives
            // the new builder's associations and no second entry is added, so one object reached
            // twice stays one entry.
            int index = fObjects.indexOf(object);
            if (index == -1)
            {
                fObjects.add(object);
            }
            else
            {
                fObjects.get(index).addAssociations(object.getAssociations());
            }

            return this;
        }

        public Builder addObject(CimObject object)
        {
            addObject(new CimObject.Builder(object));
            return this;
        }

        public Builder removeObject(CimObject.Builder object)
        {
            // Removes the first entry equal to the given builder, if any.
            fObjects.remove(object);
            return this;
        }

        /**
         * Builds each object in insertion order; the arrays are new copies of the lists, so later
         * builder calls do not change the returned result.
         */
        public CimResult build()
        {
            List<CimObject> objects = new ArrayList<>();
            for (CimObject.Builder objBuilder: fObjects)
            {
                objects.add(objBuilder.build());
            }

            return new CimResult(fName, fStatement, objects.toArray(new CimObject[0]),
                    fClasses.toArray(new ClassResult[0]), fErrorCode, fError);
        }
    }

    public CimResult(String name, String statement, CimObject[] objects, ClassResult[] classes,
                     ErrorCode errorCode, String error)
    {
        fName = name;
        fStatement = statement;
        // Null arrays become empty ones, so getters and both transformers can loop without null
        // checks.
        fObjects = objects == null ? new CimObject[0] : objects;
        fClasses = classes == null ? new ClassResult[0] : classes;
        fErrorCode = errorCode;
        fError = error;
    }

    public String getStatement()
    {
        return fStatement;
    }

    public CimObject[] getObjects()
    {
        return fObjects;
    }

    public ClassResult[] getClasses()
    {
        return fClasses;
    }

    public ErrorCode getErrorCode()
    {
        return fErrorCode;
    }

    public String getError()
    {
        return fError;
    }

    /**
     * Success needs both the message and the code to be null; a code with no message still counts
     * as failure.
     */
    public boolean success()
    {
        return getError() == null && getErrorCode() == null;
    }
}
