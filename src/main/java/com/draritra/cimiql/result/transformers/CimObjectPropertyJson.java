/*
 * Gson serializer that writes a property as the string form of its value alone, leaving out its
 * name.
 */
package com.draritra.cimiql.result.transformers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.draritra.cimiql.schema.CimObjectProperty;

import java.lang.reflect.Type;

public final class CimObjectPropertyJson implements JsonSerializer<CimObjectProperty>
{
    @Override
    public JsonElement serialize(CimObjectProperty obj, Type type, JsonSerializationContext context)
    {
        return new JsonPrimitive(obj.getValue().toString());
    }
}
