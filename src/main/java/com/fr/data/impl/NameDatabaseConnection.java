/*
 * A connection known only by name. Every operation looks up the named connection from
 * DatasourceManager on first use, caches it in _database and delegates to it. Equality and hashing
 * use the name alone. XML persistence stores only the name, under a DatabaseName tag.
 */
package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

public class NameDatabaseConnection implements Connection, Serializable {
	private String name = null;
	/**
	 * Transient, so it is not serialized; after deserialization it is null and is looked up again
	 * on next use.
	 */
	protected transient Connection _database = null;

	public NameDatabaseConnection() {

	}

	public NameDatabaseConnection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	protected Connection createDatabase() {
		// The lookup runs once per instance; later calls reuse the cached connection even if the
		// manager's entry changes.
		if (_database == null) {
			Connection database = DatasourceManager.getInstance().getConnection(
					getName());
			if (database == null) {
				// An unknown name throws a RuntimeException whose localized message ends with the
				// name.
				throw new RuntimeException(Inter.getLocText("Can_not_find_Data_Connection")+":"+this.name);
			}
			_database = database;
		}
		return _database;
	}

	public String getOriginalCharsetName() {
		return this.createDatabase().getOriginalCharsetName();
	}

	public void setOriginalCharsetName(String s) {
		// Setters change the resolved connection, not this wrapper, so the change is shared by
		// anything else holding that connection.
		this.createDatabase().setOriginalCharsetName(s);
	}

	public String getNewCharsetName() {
		return this.createDatabase().getNewCharsetName();
	}

	public String getDriver() {
		return this.createDatabase().getDriver();
	}

	public void setNewCharsetName(String s) {
		this.createDatabase().setNewCharsetName(s);
	}

	public void testConnection() throws Exception {
		this.createDatabase().testConnection();
	}

	public java.sql.Connection createConnection() throws Exception {
		return this.createDatabase().createConnection();
	}

	public boolean isDatabaseConnection() {
		return this.createDatabase().isDatabaseConnection();
	}

	public int hashCode() {
		if (name != null) {
			return name.hashCode();
		}
		// A null name hashes to 0.
		return 0;
	}

	public boolean equals(Object obj) {
		return obj instanceof NameDatabaseConnection
				&& ComparatorUtils.equals(this.getName(),
						((NameDatabaseConnection) obj).getName());
	}

	public String toString() {
		return "[" + this.getName() + " Database" + "]";
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Only a DatabaseName child is read; a null element value leaves the current name
			// unchanged.
			if ("DatabaseName".equals(tagName)) {
				String name = reader.getElementValue();
				if (name != null) {
					this.name = name;
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// With no name, no tag is written, so reading that XML back leaves the name null.
		if (getName() != null) {
			writer.startTAG("DatabaseName").textNode(getName()).end();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares the cached _database with this object.
		return super.clone();
	}
}
