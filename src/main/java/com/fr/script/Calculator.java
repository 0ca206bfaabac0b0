package com.fr.script;

import antlr.ANTLRException;
import com.fr.base.DefaultNameSpace;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.general.FRLogger;
import com.fr.parser.FormulaParser;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates formulas. Names are looked up in the calculator's own variables (set), then in its
 * name spaces from the last pushed down to the first, then in the default name space (the one
 * registered with StableFactory, or DefaultNameSpace): keywords, saved variables and functions.
 * Attributes carry the context (the report, the current cell as ColumnRow.class...) to name
 * spaces and functions.
 */
public class Calculator implements CalculatorProvider {

    /**
     * ThreadLocal keeps each thread's values apart. A value stays on the thread until it is
     * cleared with null, so a pooled thread keeps what the last run set.
     */
    private static final ThreadLocal SAVED_NAME_SPACE = new ThreadLocal();
    private static final ThreadLocal SAVED_VARIABLES = new ThreadLocal();

    /**
     * Plain HashMap and ArrayList are not synchronized, so one calculator should not be shared
     * across threads at once.
     */
    private Map variables = new HashMap();
    private List nameSpaces = new ArrayList();
    private Map attributes = new HashMap();
    private Map connections = new HashMap();

    private Calculator() {
    }

    public static Calculator createCalculator() {
        return new Calculator();
    }

    /**
     * Sets the name space that the default name space reads session variables from on this
     * thread; null clears it.
     */
    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        if (nameSpace == null) {
            // remove drops the entry, instead of keeping a null value on the thread.
            SAVED_NAME_SPACE.remove();
        } else {
            SAVED_NAME_SPACE.set(nameSpace);
        }
    }

    public static NameSpace getSavedSessionNameSpace() {
        return (NameSpace) SAVED_NAME_SPACE.get();
    }

    /**
     * Sets the variables that the default name space reads on this thread; null clears them.
     */
    public static void putThreadSavedVariables(Map savedVariables) {
        if (savedVariables == null) {
            SAVED_VARIABLES.remove();
        } else {
            SAVED_VARIABLES.set(savedVariables);
        }
    }

    public static Map getSavedVariables() {
        return (Map) SAVED_VARIABLES.get();
    }

    /**
     * The cell references and ranges of the formula's own sheet.
     */
    public static ColumnRowRange[] relatedColumnRowRangeArray(String statement) throws ANTLRException {
        return CalculatorUtils.relatedColumnRowRangeArray(statement);
    }

    /**
     * The parameters with the values they take in this calculator: a value that the calculator
     * knows by the parameter's name wins (a request's value), otherwise the parameter's own
     * value, a formula evaluated here. The given parameters are not changed.
     */
    public static ParameterProvider[] processParameters(Calculator cal, Parameter[] parameters) {
        if (parameters == null) {
            return new ParameterProvider[0];
        }
        ParameterProvider[] result = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Parameter p = parameters[i];
            Object value = p.getValue();
            if (cal != null) {
                // A value the calculator knows wins even over a formula, so a request's value
                // replaces the default. A null known value falls back to the parameter's own
                // value.
                Object known = p.getName() == null ? null : cal.resolveVariable(p.getName());
                if (known != null) {
                    value = known;
                } else if (value instanceof Formula) {
                    try {
                        value = cal.evalValue((Formula) value);
                    } catch (UtilEvalError e) {
                        FRLogger.getLogger().error(e.getMessage(), e);
                    }
                }
            }
            // New Parameter objects, so the given ones keep their values.
            result[i] = new Parameter(p.getName(), value);
        }
        return result;
    }

    /**
     * Sets a variable of this calculator, e.g. "$date"; it is found before any name space.
     */
    public void set(String name, Object value) {
        variables.put(name, value);
    }

    public void pushNameSpace(NameSpace nameSpace) {
        // Null is ignored, so it never takes a place in the lookup order.
        if (nameSpace != null) {
            nameSpaces.add(nameSpace);
        }
    }

    /**
     * Removes the name space pushed last that is this one.
     */
    public boolean removeNameSpace(NameSpace nameSpace) {
        // Searches from the top and compares by identity, so a name space pushed twice needs two
        // removes.
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            if (nameSpaces.get(i) == nameSpace) {
                nameSpaces.remove(i);
                return true;
            }
        }
        return false;
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public void removeAttribute(Object key) {
        attributes.remove(key);
    }

    /**
     * Shares an open connection, by its database name, with the jobs run in this calculator.
     */
    public void putConnection(String dbName, Connection connection) {
        connections.put(dbName, connection);
    }

    /**
     * The connection shared under the database name, or null.
     */
    public Connection getConnection(String dbName) {
        return (Connection) connections.get(dbName);
    }

    public void removeConnection(String dbName) {
        connections.remove(dbName);
    }

    private NameSpace defaultNameSpace() {
        // Looked up on each call, so a registration made after the calculator was created is still
        // seen.
        NameSpace ns = StableFactory.getDefaultNameSpace();
        return ns == null ? DefaultNameSpace.getInstance() : ns;
    }

    public Object resolveVariable(Object name) {
        if (name == null) {
            return null;
        }
        Object value = variables.get(name);
        // A variable set to null counts as unset, and the lookup goes on to the name spaces.
        if (value != null) {
            return value;
        }
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            value = ((NameSpace) nameSpaces.get(i)).getVariable(name, this);
            if (value != null) {
                return value;
            }
        }
        return defaultNameSpace().getVariable(name, this);
    }

    public Function resolveMethod(Object name) {
        // Methods skip the calculator's own variables and start at the last pushed name space.
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            Function fn = ((NameSpace) nameSpaces.get(i)).getMethod(name, this);
            if (fn != null) {
                return fn;
            }
        }
        return defaultNameSpace().getMethod(name, this);
    }

    /**
     * Parses formula text; a leading "=" is allowed.
     */
    public Expression parse(String statement) throws ANTLRException {
        return FormulaParser.parse(statement);
    }

    public Object evalValue(Node node) throws UtilEvalError {
        return node == null ? null : node.eval(this);
    }

    /**
     * Evaluates formula text; text that does not parse raises UtilEvalError.
     */
    public Object evalValue(String statement) throws UtilEvalError {
        try {
            return evalValue(parse(statement));
        } catch (ANTLRException e) {
            // Parse failures are wrapped, so callers only need to catch UtilEvalError.
            throw new UtilEvalError(e.getMessage(), e);
        }
    }

    public Object evalValue(Formula formula) throws UtilEvalError {
        return formula == null ? null : evalValue(formula.getContent());
    }

    public Object eval(String statement) throws UtilEvalError {
        return evalValue(statement);
    }

    /**
     * Evaluates the formula and keeps the value as its result.
     */
    public Object eval(Formula formula) throws UtilEvalError {
        if (formula == null) {
            return null;
        }
        Object result = evalValue(formula.getContent());
        // The result is kept only when evaluation succeeds; an error leaves the formula's old
        // result.
        formula.setResult(result);
        return result;
    }

    /**
     * Restates the formula for the cell at columnRow: each cell reference is replaced by the
     * cells it resolves to there (through the name spaces, with columnRow as the current
     * ColumnRow.class attribute). A leading "=" is kept; text that does not parse is returned
     * unchanged.
     */
    public String exStatement(ColumnRow columnRow, String statement) {
        if (statement == null) {
            return null;
        }
        // The caller's current cell is saved and restored in finally, so a nested call leaves the
        // context as it found it.
        Object oldColumnRow = getAttribute(ColumnRow.class);
        try {
            Expression exp = parse(statement);
            // Set only after the parse succeeds; on a parse error finally just restores the old
            // value.
            setAttribute(ColumnRow.class, columnRow);
            String ex = exp.exString(this);
            // Whether "=" is put back depends on the trimmed text, so "  =A1" also keeps it.
            return statement.trim().startsWith("=") ? "=" + ex : ex;
        } catch (ANTLRException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return statement;
        } finally {
            if (oldColumnRow == null) {
                removeAttribute(ColumnRow.class);
            } else {
                setAttribute(ColumnRow.class, oldColumnRow);
            }
        }
    }
}
