package com.fr.base;

import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Fills page templates: each ${...} in a template is replaced by its value. With a map, a name
 * is looked up in the map; with a calculator, the text between the braces is a formula.
 */
public class TemplateUtils {
    private static final String ENCODING = "UTF-8";

    private TemplateUtils() {
    }

    /**
     * Fills the template resource (e.g. "/com/fr/web/core/js/test/core/JavaScriptUnitTest.html")
     * from the map and writes it.
     *
     * @throws FileNotFoundException when the program has no such template
     */
    public static void dealWithTemplate(String resource, PrintWriter writer, Map map) throws IOException {
        // The writer is neither flushed nor closed here.
        writer.write(renderTemplate(resource, map));
    }

    /**
     * Fills the template text of the reader from the current thread's variables and writes it.
     */
    public static void dealWithTemplate(Reader reader, PrintWriter writer) throws IOException {
        StringWriter sw = new StringWriter();
        char[] buf = new char[4096];
        int n;
        // Reads the whole reader, which is left open.
        while ((n = reader.read(buf)) != -1) {
            sw.write(buf, 0, n);
        }
        writer.write(render(sw.toString()));
    }

    /**
     * The template resource filled from the map.
     *
     * @throws FileNotFoundException when the program has no such template
     */
    public static String renderTemplate(String resource, Map map) throws IOException {
        return renderParameter4Tpl(readTemplate2String(resource, ENCODING), map);
    }

    /**
     * The text of a template resource in the encoding.
     *
     * @throws FileNotFoundException when the program has no such template
     */
    public static String readTemplate2String(String resource, String encoding) throws IOException {
        InputStream in = BaseUtils.readResource(resource);
        if (in == null) {
            throw new FileNotFoundException("No template " + resource);
        }
        return Utils.inputStream2String(in, encoding);
    }

    /**
     * Replaces each ${name} of the text by the map's value for name (an array's values joined by
     * commas); a name the map does not hold is looked up in the current thread's variables, and
     * gives "" when nobody knows it.
     */
    public static String renderParameter4Tpl(String text, Map map) {
        // A null map behaves like an empty one.
        final Map values = map == null ? Collections.EMPTY_MAP : map;
        // Made once per call and used only for names that the map lacks.
        final Calculator calculator = Calculator.createCalculator();
        return replace(text, new Resolver() {
            public Object resolve(String name) {
                // Spaces around the name are ignored: "${ a }" looks up "a".
                String key = name.trim();
                // containsKey comes first, so a name mapped to null gives "" and does not fall
                // through to the calculator.
                if (values.containsKey(key)) {
                    return values.get(key);
                }
                return calculator.resolveVariable(key);
            }
        });
    }

    /**
     * Replaces each ${formula} of the text by the value of the formula in a new calculator.
     */
    public static String render(String text) {
        return render(text, Calculator.createCalculator());
    }

    /**
     * Replaces each ${formula} of the text by the value of the formula in the calculator; a
     * formula that fails gives "".
     */
    public static String render(String text, final Calculator calculator) {
        return replace(text, new Resolver() {
            public Object resolve(String formula) {
                try {
                    // The formula is trimmed; a failure is logged and the null turns into "".
                    return calculator.eval(formula.trim());
                } catch (Exception e) {
                    FRContext.getLogger().error("Cannot evaluate ${" + formula + "}: " + e.getMessage());
                    return null;
                }
            }
        });
    }

    /**
     * Same as render(text, calculator).
     */
    public static String renderTpl(Calculator calculator, String text) {
        return render(text, calculator);
    }

    private interface Resolver {
        Object resolve(String expression);
    }

    private static String replace(String text, Resolver resolver) {
        // Null, empty text, or text with no "${" comes back unchanged.
        if (StringUtils.isEmpty(text) || text.indexOf("${") == -1) {
            return text;
        }
        StringBuffer sb = new StringBuffer(text.length());
        int from = 0;
        int start;
        while ((start = text.indexOf("${", from)) != -1) {
            // Braces nested inside are kept: "${f({1})}" passes "f({1})".
            int end = closingBrace(text, start + 2);
            // An unclosed "${" stops the scan: it and everything after it are copied as they are.
            // For example, "a${b" stays "a${b".
            if (end == -1) {
                break;
            }
            sb.append(text, from, start);
            sb.append(toText(resolver.resolve(text.substring(start + 2, end))));
            // Scanning goes on after the '}' in the original text, so a value that itself holds
            // "${" is not expanded again.
            from = end + 1;
        }
        sb.append(text.substring(from));
        return sb.toString();
    }

    // the '}' that closes the brace opened before from, skipping nested braces
    private static int closingBrace(String text, int from) {
        // Counts the '{' opened since from; only a '}' at depth 0 closes.
        int depth = 0;
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                if (depth == 0) {
                    return i;
                }
                depth--;
            }
        }
        return -1;
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        // Elements are joined by commas, and nested arrays are flattened the same way: an array of
        // 1 and 2.0 gives "1,2".
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(toText(array.elementAt(i)));
            }
            return sb.toString();
        }
        if (value instanceof Object[] || value instanceof Collection) {
            Object[] values = value instanceof Collection ? ((Collection) value).toArray() : (Object[]) value;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(toText(values[i]));
            }
            return sb.toString();
        }
        // A whole Double or Float prints without a fraction, as objectToString does.
        return Utils.objectToString(value);
    }
}
