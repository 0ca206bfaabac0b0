package com.fr.data;

import com.fr.base.Formula;
import com.fr.data.impl.SubmitJobValue;
import com.fr.script.Calculator;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * A verifier class named in a template rejects a row that breaks its rule, with its message.
 */
public class ClassVerifyJobTest {

    /** The kind of class a report names: the rule over the row's values. */
    public static class AgeCheck extends DefinedVerifyJob {
        /**
         * The property map keys used below ("age", "name") match these field names.
         */
        private int age;
        private String name;
        /**
         * type starts as SUCCESS, so a row that keeps the rule reports SUCCESS with an empty
         * message.
         */
        private int type = SUCCESS;
        private String message = "";

        public void doJob(Calculator c) throws Exception {
            if (age < 18) {
                type = ERROR;
                message = name + " is under 18";
            }
        }

        public int getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }

    /** A rule over all submitted rows together. */
    public static class BudgetCheck extends TotalVerifyJob {
        private int type = SUCCESS;
        private String message = "";

        /**
         * Each row's column 0 holds a SubmitJobValue. With amount = $age * 10, age 15 gives 150,
         * which is over 100, and age 5 gives 50, which passes.
         */
        protected void doTotalJob(Data data, Calculator cal) {
            double total = 0;
            for (int r = 0; r < data.getRowCount(); r++) {
                total += ((Number) ((SubmitJobValue) data.getValueAt(r, 0)).getValue()).doubleValue();
            }
            if (total > 100) {
                type = WARNING;
                message = "Total " + total + " is over budget";
            }
        }

        public int getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * The calculator carries $age and $name for the formulas, the list that receives verifiers,
     * and the cells ("B2") the verifier reports as its column rows.
     */
    private static Verifier verify(ClassVerifyJob job, int age) throws Exception {
        Calculator c = Calculator.createCalculator();
        c.set("$age", new Integer(age));
        c.set("$name", "Tom");
        List verifiers = new ArrayList();
        c.setAttribute(Verifier.class, verifiers);
        c.setAttribute(VerifyJob.CR_NAME_TAG, new String[]{"B2"});
        job.doJob(c);
        // Each doJob must add exactly one verifier to the list.
        assertEquals(1, verifiers.size());
        return (Verifier) verifiers.get(0);
    }

    @Test
    public void verifierRejectsARowThatBreaksItsRule() throws Exception {
        ClassVerifyJob job = new ClassVerifyJob(AgeCheck.class.getName());
        job.getPropertyMap().put("age", new Formula("=$age"));
        job.getPropertyMap().put("name", new Formula("=$name"));

        Verifier rejected = verify(job, 15);
        assertEquals(VerifyJob.ERROR, rejected.getType());
        assertEquals("Tom is under 18", rejected.getMessage());
        assertArrayEquals(new String[]{"B2"}, rejected.getColumnRows());

        // a row that keeps the rule passes
        Verifier passed = verify(job, 30);
        assertEquals(VerifyJob.SUCCESS, passed.getType());
        assertEquals("", passed.getMessage());
    }

    @Test
    public void totalVerifierReportsOnceOverAllRows() throws Exception {
        ClassVerifyJob job = new ClassVerifyJob(BudgetCheck.class.getName());
        job.getPropertyMap().put("amount", new Formula("=$age * 10"));
        Verifier total = verify(job, 15);
        assertEquals(VerifyJob.WARNING, total.getType());
        // total is a double, so 150 prints as "150.0".
        assertEquals("Total 150.0 is over budget", total.getMessage());
        assertEquals(VerifyJob.SUCCESS, verify(job, 5).getType());
    }
}
