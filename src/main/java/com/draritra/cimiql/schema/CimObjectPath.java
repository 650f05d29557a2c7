/*
 * Formats or parses the text path that identifies a CIM object, in the form
 * namespace/Class{key='v',...}. One constructor formats the path from its parts with createPath;
 * the other splits a given string with two regular expressions. Either way the same four fields
 * are filled, and toString returns the path.
 */
package com.draritra.cimiql.schema;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CimObjectPath
{
	/**
	 * Group 1 is the namespace (word segments joined by '/'), group 2 is the last segment before
	 * '{' (the class), and group 3 is everything inside the braces. Example:
	 * "root/cimv2/CIM_Foo{Name='x'}" gives "root/cimv2", "CIM_Foo" and "Name='x'".
	 */
	private static final Pattern PATH_REGEX = Pattern.compile("^((?:\\w+\\/)*\\w+)\\/(\\w+)\\{(.*?)\\}$");
	/**
	 * Matches name='value' pairs with an optional trailing comma. The lazy value stops at the
	 * first closing quote.
	 */
	private static final Pattern KEYS_REGEX = Pattern.compile("(\\w+)='(.*?)',?");

	private final String fPath;
	private final String fNamespace;
	private final String fClassname;
	private final CimObjectProperty[] fKeys;

	public CimObjectPath(final String namespace,
			final String classname,
			final CimObjectProperty[] keys)
	{
		this.fPath = this.createPath(namespace, classname, keys);
		this.fNamespace = namespace;
		this.fClassname = classname;
		this.fKeys = keys;
	}

	public CimObjectPath(final String namespace,
			final String classname,
			final List<CimObjectProperty> keys)
	{
		this(namespace, classname, keys.toArray(new CimObjectProperty[0]));
	}

	public CimObjectPath(final String objectPath)
	{
		final Matcher pathMatcher = PATH_REGEX.matcher(objectPath);

		if (!pathMatcher.matches())
		{
			throw new IllegalArgumentException("Invalid object path: " + objectPath);
		}

		final String namespace = pathMatcher.group(1);
		final String classname = pathMatcher.group(2);
		final String keyStr = pathMatcher.group(3);

		final List<CimObjectProperty> keys = Lists.newArrayList();
		final Matcher keyMatcher = KEYS_REGEX.matcher(keyStr);

		// Each pair becomes a STRING-typed scalar property, and pairs keep their textual order.
		while (keyMatcher.find())
		{
			final String propertyName = keyMatcher.group(1);
			final String propertyValue = keyMatcher.group(2);
			final CimObjectProperty property = new CimObjectProperty(propertyName, propertyValue);
			keys.add(property);
		}

		// A path must yield at least one key pair; "ns/Cls{}" is rejected here even though it
		// matches PATH_REGEX.
		if (keys.isEmpty())
		{
			throw new IllegalArgumentException("Invalid object path: " + objectPath);
		}

		this.fPath = objectPath;
		this.fNamespace = namespace;
		this.fClassname = classname;
		this.fKeys = keys.toArray(new CimObjectProperty[0]);
	}

	public String getPathString()
	{
		return this.fPath;
	}

	public String getNamespace()
	{
		return this.fNamespace;
	}

	public String getClassname()
	{
		return this.fClassname;
	}

	public CimObjectProperty[] getKeys()
	{
		return this.fKeys;
	}

	@Override
	public String toString()
	{
		return this.fPath;
	}

	/**
	 * Joins the keys' toString forms with commas inside braces. Example: keys A='1' and B='2' give
	 * "ns/Cls{A='1',B='2'}".
	 */
	private String createPath(final String namespace, final String classname, final CimObjectProperty[] keys)
	{
		final StringBuilder str = new StringBuilder(namespace).append('/').append(classname).append('{');

		final int n = keys.length;

		for (int i = 0; i < n; i++)
		{
			if (i != 0)
			{
				str.append(',');
			}
			str.append(keys[i].toString());
		}

		return str.append('}').toString();
	}
}
