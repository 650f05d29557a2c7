/*
 * Mutable holder of a class name and its parent class name, used as schema entries in results;
 * toString gives the class name alone.
 */
package com.draritra.cimiql.result;

public final class ClassResult
{
    private String fClassName;
    private String fParentClassName;

    public void setClassName(String className)
    {
        fClassName = className;
    }

    public String getClassName()
    {
        return fClassName;
    }

    public void setParentClassName(String className)
    {
        fParentClassName = className;
    }

    public String getParentClassName()
    {
        return fParentClassName;
    }

    public final String toString()
    {
        return fClassName;
    }
}
