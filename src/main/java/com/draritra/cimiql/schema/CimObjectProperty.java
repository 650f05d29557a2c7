/*
 * Models a named CIM property whose value is either one typed scalar, kept as its string form with
 * a type tag, or an array of values. Constructors wrap raw strings into ScalarValue or ArrayValue.
 * Accessors such as getScalarValue and getValues cast to the expected kind and guard only with
 * assertions, so callers should check isScalar or isArray first. toString gives name=value, with
 * scalars in single quotes and arrays in brackets, which is the key format CimObjectPath writes.
 */
package com.draritra.cimiql.schema;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class CimObjectProperty
{
	public static interface IValue
	{
		public Object getValue();
	}

	public static final class ScalarValue implements IValue
	{
		public static enum Type
		{
			BOOLEAN,
			STRING,
			CHAR16,
			UINT8,
			UINT16,
			UINT32,
			UINT64,
			SINT8,
			SINT16,
			SINT32,
			SINT64,
			DATETIME,
			REAL32,
			REAL64;
		}

		private final String fValue;
		private final Type fType;

		public ScalarValue(final String value, final Type type)
		{
			this.fValue = value;
			this.fType = type;
		}

		@Override
		public String getValue()
		{
			return this.fValue;
		}

		public Type getType()
		{
			return this.fType;
		}

		@Override
		public String toString()
		{
			// A null value throws NullPointerException here; quotes inside the value are not
			// escaped.
			return '\'' + this.fValue.toString() + '\'';
		}

		/**
		 * The hash depends only on the string value, not on the type.
		 */
		@Override
		public final int hashCode()
		{
			return this.fValue.hashCode();
		}
	}

	public static final class ArrayValue implements IValue
	{
		private final IValue[] fValues;

		public ArrayValue(final IValue[] values)
		{
			this.fValues = values;
		}

		/**
		 * Every string gets the same type, and the input order is kept.
		 */
		public ArrayValue(final String[] values, final ScalarValue.Type type)
		{
			final List<ScalarValue> list = new ArrayList<ScalarValue>();
			for (final String value : values)
			{
				list.add(new ScalarValue(value, type));
			}
			this.fValues = list.toArray(new ScalarValue[0]);
		}

		@Override
		public IValue[] getValue()
		{
			return this.fValues;
		}

		/**
		 * The assertion runs only when assertions are enabled; otherwise a non-scalar element
		 * fails with ClassCastException at the cast.
		 */
		public String[] getScalarValues()
		{
			final List<String> strings = new ArrayList<String>();
			for (final IValue value : this.fValues)
			{
				assert value instanceof ScalarValue;
				strings.add(((ScalarValue) value).getValue());
			}
			return strings.toArray(new String[0]);
		}

		/**
		 * Appends a comma after each element and then drops the last one. Example: a and b give
		 * "['a','b']", and an empty array gives "[]" because the removal is skipped.
		 */
		@Override
		public String toString()
		{
			final StringBuilder str = new StringBuilder("[");
			for (final IValue value : this.fValues)
			{
				str.append(value).append(',');
			}

			if (this.fValues.length > 0)
			{
				str.deleteCharAt(str.length() - 1);
			}

			return str.append(']').toString();
		}
	}

	@SerializedName("name") private final String fName;
	@SerializedName("value") private final IValue fValue;

	/**
	 * The value defaults to the STRING type; path parsing builds its keys this way.
	 */
	public CimObjectProperty(final String name, final String value)
	{
		this.fName = name;
		this.fValue = new ScalarValue(value, ScalarValue.Type.STRING);
	}

	public CimObjectProperty(final String name, final IValue value)
	{
		this.fName = name;
		this.fValue = value;
	}

	public CimObjectProperty(final String name, final String scalarValue, final ScalarValue.Type type)
	{
		this.fName = name;
		this.fValue = new ScalarValue(scalarValue, type);
	}

	public CimObjectProperty(final String name, final String[] scalarValues, final ScalarValue.Type type)
	{
		this.fName = name;
		this.fValue = new ArrayValue(scalarValues, type);
	}

	public String getName()
	{
		return this.fName;
	}

	public IValue getValue()
	{
		return this.fValue;
	}

	/**
	 * With assertions disabled, a scalar value fails here with ClassCastException.
	 */
	public IValue[] getValues()
	{
		assert this.fValue instanceof ArrayValue;

		return ((ArrayValue) this.fValue).getValue();
	}

	public boolean isScalar()
	{
		return this.fValue instanceof ScalarValue;
	}

	public boolean isArray()
	{
		return this.fValue instanceof ArrayValue;
	}

	public String getScalarValue()
	{
		assert this.fValue instanceof ScalarValue;

		return ((ScalarValue) this.fValue).getValue();
	}

	public String[] getScalarValues()
	{
		assert this.fValue instanceof ArrayValue;

		return ((ArrayValue) this.fValue).getScalarValues();
	}

	@Override
	public String toString()
	{
		return new StringBuilder(this.fName).append('=').append(this.fValue.toString()).toString();
	}

	@Override
	public final int hashCode()
	{
		// Both name and value must be non-null, or this throws NullPointerException.
		return this.fName.hashCode() * 11 + this.fValue.hashCode();
	}
}
