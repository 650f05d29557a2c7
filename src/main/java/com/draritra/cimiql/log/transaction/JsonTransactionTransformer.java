package com.draritra.cimiql.log.transaction;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * A {@link JsonTransactionTransformer} transforms a {@link Transaction} into a
 * Json-formatted string.
 */
public final class JsonTransactionTransformer {

	/**
	 * Transformer flag options.
	 */
	public enum Flag {
		
		/**
		 * Pretty-prints the JSON.
		 */
		PRETTY
		
	}
		
	/**
	 * Flags are only checked for presence; passing PRETTY twice behaves the same as once.
	 */
	private final List<Flag> fFlags;

	/**
	 * Default Constructor.
	 */
	public JsonTransactionTransformer() {
		fFlags = Lists.newArrayList();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param flags Transformer flags.
	 */
	public JsonTransactionTransformer( final Flag... flags ) {
		fFlags = Lists.newArrayList(flags);
	}

	/**
	 * Transforms the request and response portions of a Transaction
	 * into a JSON-formatted string.
	 * 
	 * @param transaction Transaction to transform.
	 * @return JSON-formatted transaction.
	 */
	public String transform( final Transaction transaction ) {
		// A new Gson is built on every call, so flags are read fresh each time and the transformer
		// holds no Gson state between calls.
		final GsonBuilder builder = new GsonBuilder();
		if ( fFlags.contains(Flag.PRETTY) ) {
			builder.setPrettyPrinting();
			// HTML escaping is turned off only together with pretty printing; compact output keeps
			// the Gson default escaping.
			builder.disableHtmlEscaping();
		}
		final Gson gson = builder.create();
		return gson.toJson(transaction);
	}
	
}
