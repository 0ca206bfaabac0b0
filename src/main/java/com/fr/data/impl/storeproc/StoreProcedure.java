package com.fr.data.impl.storeproc;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored procedure call on a connection; each result set it returns is one data model, and its
 * OUT parameters' values one more.
 */
public class StoreProcedure extends AbstractParameterTableData {
    private Connection databaseConnection;
    private String query;
    /**
     * This is never null: setParameters turns null into an empty array.
     */
    private StoreProcedureParameter[] procedureParameters = new StoreProcedureParameter[0];
    private ArrayList resultNames = new ArrayList();
    /**
     * The results are cached here. They are not serialized, and both release and clone drop them.
     */
    private transient ProcedureDataModel[] dataModels;

    public Connection getDatabaseConnection() {
        return databaseConnection;
    }

    public void setDatabaseConnection(Connection databaseConnection) {
        this.databaseConnection = databaseConnection;
    }

    /**
     * The call, such as "{call proc(?, ?)}"; each "?" takes a parameter in order.
     */
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public StoreProcedureParameter[] getParameters() {
        return procedureParameters;
    }

    public void setParameters(StoreProcedureParameter[] parameters) {
        this.procedureParameters = parameters == null ? new StoreProcedureParameter[0] : parameters;
    }

    /**
     * Names given to the result sets, in order.
     */
    public ArrayList getResultNames() {
        return resultNames;
    }

    /**
     * Runs the call (once, until release) and returns its result sets.
     */
    public ProcedureDataModel[] creatDataModel(Calculator calculator) throws TableDataException {
        // A cached result is returned whatever the calculator holds. New parameter values take
        // effect only after release.
        if (dataModels != null) {
            return dataModels;
        }
        java.sql.Connection conn = null;
        CallableStatement cs = null;
        try {
            // A null connection fails here, and the catch below turns that into a
            // TableDataException.
            conn = databaseConnection.createConnection();
            cs = conn.prepareCall(query);
            for (int i = 0; i < procedureParameters.length; i++) {
                StoreProcedureParameter p = procedureParameters[i];
                // Parameter i binds placeholder i + 1, since JDBC counts from 1. OUT and INOUT
                // parameters are registered, and Types.NULL is registered as VARCHAR.
                if (p.getSchema() != StoreProcedureParameter.IN) {
                    cs.registerOutParameter(i + 1, p.getType() == Types.NULL ? Types.VARCHAR : p.getType());
                }
                // IN and INOUT parameters get a value.
                if (p.getSchema() != StoreProcedureParameter.OUT) {
                    // a value that the calculator knows by the parameter's name wins
                    Object value = calculator == null || p.getName() == null ? null : calculator.resolveVariable(p.getName());
                    // With no variable of that name, the stored value is used. Primitive.NULL is
                    // sent as SQL null.
                    value = value == null ? p.getValue() : value;
                    cs.setObject(i + 1, value == Primitive.NULL ? null : value);
                }
            }
            List models = new ArrayList();
            // The loop ends only when the current result is not a result set and the update count
            // is -1. Update counts are skipped.
            boolean isResult = cs.execute();
            while (true) {
                if (isResult) {
                    ResultSet rs = cs.getResultSet();
                    // Passing the current count as the index names the n-th result set
                    // resultNames[n], or "Table" + (n + 1).
                    models.add(readResult(rs, models.size()));
                    // Each result set is closed before getMoreResults moves on.
                    DBUtils.closeResultSet(rs);
                } else if (cs.getUpdateCount() == -1) {
                    break;
                }
                isResult = cs.getMoreResults();
            }
            // the OUT and INOUT parameters' values, after the result sets: one more model, a column each
            List outNames = new ArrayList();
            List outRow = new ArrayList();
            for (int i = 0; i < procedureParameters.length; i++) {
                if (procedureParameters[i].getSchema() != StoreProcedureParameter.IN) {
                    outNames.add(procedureParameters[i].getName());
                    outRow.add(cs.getObject(i + 1));
                }
            }
            if (!outNames.isEmpty()) {
                List rows = new ArrayList();
                rows.add(outRow.toArray());
                // The out model takes the next index. Example: two result sets and no names give
                // "Table3".
                models.add(new ProcedureDataModel(resultName(models.size()), (String[]) outNames.toArray(new String[outNames.size()]), rows));
            }
            dataModels = (ProcedureDataModel[]) models.toArray(new ProcedureDataModel[models.size()]);
            return dataModels;
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        } finally {
            // The statement and connection are closed on success and failure alike. Results are
            // already in memory.
            DBUtils.closeStatement(cs);
            DBUtils.closeConnection(conn);
        }
    }

    private ProcedureDataModel readResult(ResultSet rs, int index) throws java.sql.SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        String[] names = new String[meta.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            // Column labels are used, so an alias in the query names the column.
            names[i] = meta.getColumnLabel(i + 1);
        }
        List rows = new ArrayList();
        while (rs.next()) {
            Object[] row = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
        }
        return new ProcedureDataModel(resultName(index), names, rows);
    }

    private String resultName(int index) {
        // Example: with resultNames ["a"], index 0 gives "a" and index 1 gives "Table2".
        return index < resultNames.size() ? (String) resultNames.get(index) : "Table" + (index + 1);
    }

    /**
     * The first result set.
     */
    public DataModel createDataModel(Calculator calculator) {
        try {
            ProcedureDataModel[] models = creatDataModel(calculator);
            // No result set gives an empty model with no columns or rows, never null.
            return models.length > 0 ? models[0] : new ProcedureDataModel("", new String[0], new ArrayList());
        } catch (TableDataException e) {
            // createDataModel declares no checked exception, so the failure is wrapped.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Forgets the results so that the next call runs again.
     */
    public void release() {
        dataModels = null;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Connection".equals(tag)) {
                databaseConnection = DataXMLUtils.readXMLConnection(reader);
            } else if ("Query".equals(tag)) {
                String text = reader.getElementValue();
                // A Query element with no text keeps the query already set.
                if (text != null) {
                    query = text;
                }
            } else if ("ProcedureParameter".equals(tag)) {
                final StoreProcedureParameter p = new StoreProcedureParameter();
                p.setName(reader.getAttrAsString("name", null));
                // A missing schema reads as IN and a missing type as VARCHAR.
                p.setSchema(reader.getAttrAsInt("schema", StoreProcedureParameter.IN));
                p.setType(reader.getAttrAsInt("type", Types.VARCHAR));
                // The parameter's value is read from its nested O child.
                reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
                    public void readXML(XMLableReader r) {
                        if (r.isChildNode() && "O".equals(r.getTagName())) {
                            p.setValue(com.fr.base.BaseXMLUtils.readObject(r));
                        }
                    }
                });
                // Parameters are appended in XML order, which is the order they bind to the "?"
                // placeholders.
                List list = new ArrayList(java.util.Arrays.asList(procedureParameters));
                list.add(p);
                procedureParameters = (StoreProcedureParameter[]) list.toArray(new StoreProcedureParameter[list.size()]);
            } else if ("ResultName".equals(tag)) {
                String text = reader.getElementValue();
                if (text != null) {
                    resultNames.add(text);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (databaseConnection != null) {
            DataXMLUtils.writeXMLConnection(writer, databaseConnection, null);
        }
        if (query != null) {
            writer.startTAG("Query").textNode(query).end();
        }
        for (int i = 0; i < procedureParameters.length; i++) {
            StoreProcedureParameter p = procedureParameters[i];
            writer.startTAG("ProcedureParameter").attr("name", p.getName()).attr("schema", p.getSchema()).attr("type", p.getType());
            // A null value writes no O child, so it reads back unset.
            if (p.getValue() != null) {
                com.fr.base.BaseXMLUtils.writeObject(writer, p.getValue());
            }
            writer.end();
        }
        for (int i = 0; i < resultNames.size(); i++) {
            writer.startTAG("ResultName").textNode((String) resultNames.get(i)).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        StoreProcedure cloned = (StoreProcedure) super.clone();
        cloned.resultNames = new ArrayList(resultNames);
        // The array is cloned shallowly: the clone shares the parameter objects with this one.
        cloned.procedureParameters = (StoreProcedureParameter[]) procedureParameters.clone();
        // The clone does not share the cache and runs the call again.
        cloned.dataModels = null;
        return cloned;
    }
}
