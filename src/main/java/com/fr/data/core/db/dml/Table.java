package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A database table by schema and name.
 */
public class Table implements XMLable {
    public static final String XML_TAG = "Table";

    private String schema;
    private String name;

    public Table() {
    }

    public Table(String name) {
        this(null, name);
    }

    public Table(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The table as written in statements for the given dialect.
     */
    public String toStatementSQLString(Dialect dialect) {
        return dialect.table2SQL(this);
    }

    public void readXML(XMLableReader reader) {
        // The fields are set only when the reader stands on the element's attributes. A missing
        // attribute reads back as null, which matches writeXML leaving null attributes out.
        if (reader.isAttr()) {
            schema = reader.getAttrAsString("schema", null);
            name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (schema != null) {
            writer.attr("schema", schema);
        }
        if (name != null) {
            writer.attr("name", name);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        // Two tables are equal when both schema and name match, with null allowed in either.
        return obj instanceof Table && ComparatorUtils.equals(schema, ((Table) obj).schema)
                && ComparatorUtils.equals(name, ((Table) obj).name);
    }

    public int hashCode() {
        // A null schema adds 0, so new Table("t") hashes as "t".hashCode().
        return (schema == null ? 0 : schema.hashCode() * 31) + (name == null ? 0 : name.hashCode());
    }

    public String toString() {
        // A blank schema, not only a null one, prints as the bare name.
        return StringUtils.isBlank(schema) ? name : schema + "." + name;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
