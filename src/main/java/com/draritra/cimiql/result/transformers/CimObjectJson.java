/*
 * Gson serializer that writes a CimObject as one flat JSON object: the path, namespace and class
 * name under underscore-prefixed keys, an _associations array of originPath entries, then one
 * member per property. Key properties get no separate group here.
 */
package com.draritra.cimiql.result.transformers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.draritra.cimiql.result.CimObjectAssociation;
import com.draritra.cimiql.schema.CimObject;
import com.draritra.cimiql.schema.CimObjectProperty;

import java.lang.reflect.Type;

public final class CimObjectJson implements JsonSerializer<CimObject>
{
    @Override
    public JsonElement serialize(CimObject obj, Type type, JsonSerializationContext context)
    {
        JsonObject jobj = new JsonObject();
        jobj.addProperty("_path", obj.getPath());
        jobj.addProperty("_namespace", obj.getNamespace());
        jobj.addProperty("_classname", obj.getClassName());

        JsonArray jassociations = new JsonArray();
        for (CimObjectAssociation association : obj.getAssociations())
        {
            JsonObject assocObj = new JsonObject();
            assocObj.addProperty("originPath", association.getOriginObjectPath());
            jassociations.add(assocObj);
        }
        jobj.add("_associations", jassociations);

        // Every value is written through toString, so numbers and arrays appear as strings; a
        // property whose name matches an earlier key replaces that member, because JsonObject
        // keeps one value per name.
        for (CimObjectProperty property : obj.getProperties())
        {
            jobj.addProperty(property.getName(), property.getValue().toString());
        }
        return jobj;
    }
}
