/*
 * Serializes results to JSON strings with Gson, using CimObjectJson for each CimObject and the
 * @SerializedName names for result fields. The flags given at construction choose the formatting,
 * and each call builds a new Gson from them.
 */
package com.draritra.cimiql.result.transformers;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.result.IResultTransformer;
import com.draritra.cimiql.schema.CimObject;

import java.util.List;

public final class JsonResultTransformer implements IResultTransformer
{
    public enum Flag
    {
        PRETTY
    }

    /**
     * Only PRETTY is checked when building Gson.
     */
    private final List<Flag> fFlags;

    public JsonResultTransformer()
    {
        fFlags = Lists.newArrayList();
    }

    public JsonResultTransformer(Flag... flags)
    {
        fFlags = Lists.newArrayList(flags);
    }

    @Override
    public String transform(List<CimResult> results)
    {
        Gson gson = createGson();
        return gson.toJson(results);
    }

    @Override
    public String transform(CimResult result)
    {
        Gson gson = createGson();
        return gson.toJson(result);
    }

    private Gson createGson()
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(CimObject.class, new CimObjectJson());

        // PRETTY also turns off HTML escaping, so characters such as < and = stay literal; compact
        // output keeps Gson's default escaping of them.
        if (fFlags.contains(Flag.PRETTY))
        {
            gsonBuilder.setPrettyPrinting();
            gsonBuilder.disableHtmlEscaping();
        }
        return gsonBuilder.create();
    }
}
