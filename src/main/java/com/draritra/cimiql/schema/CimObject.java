/*
 * Represents a CIM object (namespace, class name, key properties, other properties and
 * associations) as a value with final fields that Gson can serialize, plus a builder for
 * assembling or editing one. The builder collects everything in lists, and build() snapshots those
 * lists into arrays. The CimObject constructor then derives the path string from namespace, class
 * name and keys through CimObjectPath, and toString returns that path. A builder can be seeded
 * from an existing object, changed, and built into a new object.
 */
package com.draritra.cimiql.schema;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.draritra.cimiql.result.CimObjectAssociation;

import java.util.Collections;
import java.util.List;

public final class CimObject
{
	public static final class Builder
	{
		private String fNamespace;
		private String fClassName;
		private final List<CimObjectProperty> fKeys = Lists.newArrayList();
		private final List<CimObjectProperty> fProperties = Lists.newArrayList();
		private final List<CimObjectAssociation> fAssociations = Lists.newArrayList();

		public Builder()
		{}

		/**
		 * Copies the object's arrays element by element into this builder's lists, so later add
		 * and remove calls never touch the source arrays; the property and association instances
		 * themselves are shared. The source arrays must be non-null.
		 */
		public Builder(final CimObject obj)
		{
			this.fNamespace = obj.getNamespace();
			this.fClassName = obj.getClassName();

			Collections.addAll(this.fKeys, obj.getKeys());
			Collections.addAll(this.fProperties, obj.getProperties());
			Collections.addAll(this.fAssociations, obj.getAssociations());
		}

		public Builder setClassName(final String className)
		{
			this.fClassName = className;
			return this;
		}

		public Builder setNamespace(final String namespace)
		{
			this.fNamespace = namespace;
			return this;
		}

		public Builder addKey(final CimObjectProperty key)
		{
			this.fKeys.add(key);
			return this;
		}

		public Builder addProperty(final CimObjectProperty property)
		{
			this.fProperties.add(property);
			return this;
		}

		/**
		 * Removes only the first element that equals the argument. CimObjectProperty shown here
		 * defines no equals, so in practice that means the same instance.
		 */
		public Builder removeProperty(final CimObjectProperty property)
		{
			this.fProperties.remove(property);
			return this;
		}

		public String getNamespace()
		{
			return this.fNamespace;
		}

		public String getClassName()
		{
			return this.fClassName;
		}

		/**
		 * Returns a fresh list each time, so changes the caller makes do not reach the builder.
		 */
		public List<CimObjectProperty> getKeys()
		{
			return Lists.newArrayList(this.fKeys);
		}

		public List<CimObjectProperty> getProperties()
		{
			return Lists.newArrayList(this.fProperties);
		}

		public List<CimObjectAssociation> getAssociations()
		{
			return Lists.newArrayList(this.fAssociations);
		}

		/**
		 * Clears the list first, so the result holds exactly the given associations. Passing the
		 * list from getAssociations works, because that list is a copy.
		 */
		public Builder setAssociations(final List<CimObjectAssociation> associations)
		{
			this.fAssociations.clear();
			this.fAssociations.addAll(associations);
			return this;
		}

		public Builder addAssociation(final CimObjectAssociation association)
		{
			this.fAssociations.add(association);
			return this;
		}

		public Builder addAssociations(final List<CimObjectAssociation> association)
		{
			this.fAssociations.addAll(association);
			return this;
		}

		public Builder removeAssociation(final CimObjectAssociation association)
		{
			this.fAssociations.remove(association);
			return this;
		}

		/**
		 * Converting the lists to arrays snapshots them, so the builder can keep changing after
		 * build without affecting the built object. Namespace must be set beforehand, because the
		 * constructor builds the path with new StringBuilder(namespace).
		 */
		public CimObject build()
		{
			final CimObjectProperty[] keys = this.fKeys.toArray(new CimObjectProperty[0]);
			final CimObjectProperty[] properties = this.fProperties.toArray(new CimObjectProperty[0]);
			final CimObjectAssociation[] associations = this.fAssociations.toArray(new CimObjectAssociation[0]);

			return new CimObject(this.fNamespace,
					this.fClassName,
					keys,
					properties,
					associations);
		}

		/**
		 * Mixes only namespace, class name and keys; properties and associations do not change the
		 * hash.
		 */
		@Override
		public int hashCode()
		{
			int hash = 11;
			hash = 13 * hash + (this.fNamespace == null ? 0 : this.fNamespace.hashCode());
			hash = 17 * hash + (this.fClassName == null ? 0 : this.fClassName.hashCode());
			hash = 19 * hash + (this.fKeys == null ? 0 : this.fKeys.hashCode());

			return hash;
		}

		@Override
		public boolean equals(final Object rh)
		{
			return rh != null &&
					rh instanceof Builder &&
					this.hashCode() == rh.hashCode();
		}
	}

	/**
	 * Gson writes these fields under the names given, including the derived path.
	 */
	@SerializedName("namespace") private final String fNamespace;
	@SerializedName("classname") private final String fClassName;
	@SerializedName("path") private final String fPath;
	@SerializedName("keys") private final CimObjectProperty[] fKeys;
	@SerializedName("properties") private final CimObjectProperty[] fProperties;
	@SerializedName("associations") private final CimObjectAssociation[] fAssociations;

	public CimObject(final String namespace,
			final String classname,
			final CimObjectProperty[] keys,
			final CimObjectProperty[] properties,
			final CimObjectAssociation[] associations)
	{
		this.fNamespace = namespace;
		this.fClassName = classname;
		this.fKeys = keys;
		this.fProperties = properties;
		this.fAssociations = associations;
		// The path is computed once from the constructor arguments, so keys must be non-null.
		// Example: namespace "root/cimv2", class "CIM_Disk" and a string key Name with value a
		// give "root/cimv2/CIM_Disk{Name='a'}".
		this.fPath = new CimObjectPath(namespace, classname, keys).toString();
	}

	public String getPath()
	{
		return this.fPath;
	}

	public String getNamespace()
	{
		return this.fNamespace;
	}

	public String getClassName()
	{
		return this.fClassName;
	}

	public CimObjectProperty[] getKeys()
	{
		return this.fKeys;
	}

	public CimObjectProperty[] getProperties()
	{
		return this.fProperties;
	}

	public CimObjectAssociation[] getAssociations()
	{
		return this.fAssociations;
	}

	@Override
	public final String toString()
	{
		return this.fPath;
	}
}
