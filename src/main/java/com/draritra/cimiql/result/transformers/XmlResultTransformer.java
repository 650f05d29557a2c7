/*
 * Renders results as a DOM document rooted at a cimqueryset element, with one cimquery element per
 * result that holds the statement, an optional warning, and a result element. Inside result, each
 * object becomes an instance element with its namespace, class name, path, a _key group, one
 * _association element per association and its properties, followed by one schema element per
 * class. Property and key names are used directly as element names.
 */
package com.draritra.cimiql.result.transformers;

import com.draritra.cimiql.result.CimObjectAssociation;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.result.ClassResult;
import com.draritra.cimiql.result.IResultTransformer;
import com.draritra.cimiql.schema.CimObject;
import com.draritra.cimiql.schema.CimObjectProperty;
import com.draritra.cimiql.util.Xml;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class XmlResultTransformer implements IResultTransformer
{
    private static final String CIM_QUERY_SET = "cimqueryset";
    private static final String CIM_QUERY = "cimquery";
    private static final String QUERY = "query";
    private static final String WARNING = "warning";
    private static final String RESULT = "result";
    private static final String INSTANCE = "instance";
    private static final String NAMESPACE = "_namespace";
    private static final String CLASS_NAME = "_classname";
    private static final String PATH = "_path";
    private static final String ASSOCIATION = "_association";
    private static final String ORIGIN_PATH = "originPath";
    private static final String KEY = "_key";
    private static final String SCHEMA = "schema";
    private static final String PARENT_CLASSNAME = "_parentClassname";

    @Override
    public Document transform(List<CimResult> results)
    {
        // The root element is returned, and the document is reached through its owner.
        Element querysetXml = Xml.create(CIM_QUERY_SET);
        for (CimResult result : results)
        {
            transformResult(querysetXml, result);
        }

        return querysetXml.getOwnerDocument();
    }

    private void transformResult(Element querysetXml, CimResult result)
    {
        Element cimqueryXml = Xml.append(querysetXml, CIM_QUERY);
        Xml.appendCdata(cimqueryXml, QUERY, result.getStatement());
        // A result with only an error code also takes this branch, and the warning is given its
        // null message.
        if (!result.success())
        {
            Xml.appendCdata(cimqueryXml, WARNING, result.getError());
        }

        // The result element is written even when there are no objects or classes.
        Element resultXml = Xml.append(cimqueryXml, RESULT);
        for (CimObject objectResult : result.getObjects())
        {
            transformObjectResult(resultXml, objectResult);
        }
        for (ClassResult classResult: result.getClasses())
        {
            transformClassResult(resultXml, classResult);
        }
    }

    private void transformObjectResult(Element resultXml, CimObject objectResult)
    {
        Element instanceXml = Xml.append(resultXml, INSTANCE);
        // Metadata is written as text nodes, while keys and property values use CDATA sections.
        Xml.appendText(instanceXml, NAMESPACE, objectResult.getNamespace());
        Xml.appendText(instanceXml, CLASS_NAME, objectResult.getClassName());
        Xml.appendText(instanceXml, PATH, objectResult.getPath());

        // The _key element is added even when the object has no keys.
        Element keyXml = Xml.append(instanceXml, KEY);
        for (CimObjectProperty keyResult : objectResult.getKeys())
        {
            Xml.appendCdata(keyXml, keyResult.getName(), keyResult.getScalarValue());
        }

        for (CimObjectAssociation association : objectResult.getAssociations())
        {
            Element associationsXml = Xml.append(instanceXml, ASSOCIATION);
            Xml.appendCdata(associationsXml, ORIGIN_PATH, association.getOriginObjectPath());
        }

        for (CimObjectProperty property : objectResult.getProperties())
        {
            // A non-scalar property repeats its element once per value, so values "a" and "b" for
            // one property give two sibling elements with the same name.
            if (property.isScalar())
            {
                Xml.appendCdata(instanceXml, property.getName(), property.getScalarValue());
            }
            else
            {
                String name = property.getName();
                for (String value : property.getScalarValues())
                {
                    Xml.appendCdata(instanceXml, name, value);
                }
            }
        }
    }

    private Element transformClassResult(Element resultXml, ClassResult classResult)
    {
        // Each class gives one schema element with its own name and its parent's name.
        Element schemaXml = Xml.append(resultXml, SCHEMA);
        Xml.appendText(schemaXml, CLASS_NAME, classResult.getClassName());
        Xml.appendText(schemaXml, PARENT_CLASSNAME, classResult.getParentClassName());
        return schemaXml;
    }

    /**
     * Same layout as the list form, but with a single cimquery child.
     */
    @Override
    public Object transform(CimResult result)
    {
        Element querysetXml = Xml.create(CIM_QUERY_SET);
        transformResult(querysetXml, result);
        return querysetXml.getOwnerDocument();
    }
}
