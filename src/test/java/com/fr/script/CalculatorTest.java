package com.fr.script;

import antlr.ANTLRException;
import com.fr.base.DefaultNameSpace;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.module.TopModule;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * Formulas through the calculator that TopModule registers, and names through each name space.
 */
public class CalculatorTest {

    private static CalculatorProvider startedCalculator() {
        new TopModule() {
        }.start();
        return CalculatorProviderContext.getCalculatorProvider();
    }

    @Test
    public void formulaWithParametersArithmeticComparisonAndFunction() throws Exception {
        CalculatorProvider cal = startedCalculator();
        Map values = new HashMap();
        values.put("a", new Integer(4));
        values.put("name", "Ann");
        ParameterMapNameSpace params = ParameterMapNameSpace.create(values);
        cal.pushNameSpace(params);
        try {
            assertEquals(20, ((Number) cal.evalValue("=($a + 1) * SUM(1, 3)")).intValue());
            assertEquals(Boolean.TRUE, cal.evalValue("=$a * 2 - 1 > SUM(2, 3) && !($a = 5)"));
            assertEquals(Boolean.FALSE, cal.evalValue("=$a / 2 >= 3 || false"));
            assertEquals("Hi Ann", cal.evalValue("=\"Hi \" & $name"));
            // a product past the long range is not wrapped round
            assertEquals(1e20, ((Number) cal.evalValue("=10000000000 * 10000000000")).doubleValue(), 1e5);
        } finally {
            cal.removeNameSpace(params);
        }
        // once removed, the parameter is no longer known
        assertNull(cal.resolveVariable("$a"));

        Formula f = new Formula("=$x + 0.5");
        Calculator c = Calculator.createCalculator();
        c.set("$x", new Integer(2));
        assertEquals(2.5, ((Number) c.eval(f)).doubleValue(), 1e-9);
        assertEquals(2.5, ((Number) f.getResult()).doubleValue(), 1e-9);
    }

    @Test
    public void namesResolveThroughEachNameSpace() throws Exception {
        Calculator c = Calculator.createCalculator();

        // DefaultNameSpace: keywords, saved variables
        assertSame(Primitive.NULL, DefaultNameSpace.getInstance().getVariable("Null", c));
        Map saved = new HashMap();
        saved.put("user", "bob");
        Calculator.putThreadSavedVariables(saved);
        try {
            assertEquals("bob", c.evalValue("=$user"));
        } finally {
            Calculator.putThreadSavedVariables(null);
        }
        assertNotNull(DefaultNameSpace.getInstance().getMethod("sum", c));

        // SingleRowNameSpace: a column of the current row, by name or #index, and $$$
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("ID", Integer.class);
        td.addColumn("Full Name", String.class);
        td.addRow(Arrays.asList(new Object[]{new Integer(1), "Ann"}));
        td.addRow(Arrays.asList(new Object[]{new Integer(2), "Bob"}));
        SingleRowNameSpace row = new SingleRowNameSpace(td.createDataModel(c), 1, "cur");
        c.pushNameSpace(row);
        assertEquals("Bob", c.evalValue("=FULLNAME"));
        assertEquals(4, ((Number) c.evalValue("=ID + #1")).intValue());
        assertEquals("Bob", c.evalValue("=#2"));
        assertEquals("cur", c.resolveVariable("$$$"));
        c.removeNameSpace(row);

        // GroupResultSequenceNameSpace counts up on each read
        GroupResultSequenceNameSpace seq = new GroupResultSequenceNameSpace();
        c.pushNameSpace(seq);
        assertEquals(new Integer(1), c.resolveVariable("$$group_result_sequence"));
        assertEquals(new Integer(2), c.resolveVariable("$$group_result_sequence"));
        c.removeNameSpace(seq);

        // TreeLayerNameSpace: "@n" and "LAYERn"
        Map layers = new HashMap();
        layers.put("LAYER2", "east");
        layers.put("3", "north");
        TreeLayerNameSpace tree = new TreeLayerNameSpace(layers);
        c.pushNameSpace(tree);
        assertEquals("east", c.resolveVariable("@2"));
        assertEquals("north", c.resolveVariable("LAYER3"));
        assertEquals("east-north", c.evalValue("=@2 & \"-\" & LAYER3"));
        c.removeNameSpace(tree);

        // PageCalObj resolves its formula in the calculator
        c.set("$page", new Integer(3));
        assertEquals(6, ((Number) new PageCalObj("=$page * 2").resolve(c)).intValue());
    }

    @Test
    public void unparsableFormulaGivesTheExpectedError() {
        Calculator c = Calculator.createCalculator();
        try {
            c.parse("=1 + * 2");
            fail("parsed");
        } catch (ANTLRException expected) {
        }
        try {
            c.evalValue("=SUM(1, 2");
            fail("evaluated");
        } catch (UtilEvalError expected) {
        }
        // a page formula that does not parse is logged and gives no value
        try {
            assertNull(new PageCalObj("=(1 +").resolve(c));
        } catch (UtilEvalError e) {
            fail(e.getMessage());
        }
    }
}
