package com.fr.web.core.action;

import com.fr.data.core.FormatField;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The formats offered for a kind of content ("formatContents": number, date, time or text, as in
 * FormatField), each with how it shows the sample value.
 */
public class AdhocStyleAction extends ActionNoSessionCMD {
    /**
     * Rows are picked by the kind number itself, so their order has to follow FormatField's
     * numbering of number, date, time and text.
     */
    private static final String[][] PATTERNS = {
            {"#0", "#,##0.00", "0.00%", "0.00E00"},
            {"yyyy-MM-dd", "yyyy/MM/dd", "MM/dd/yyyy", "yyyy-MM"},
            {"HH:mm:ss", "HH:mm", "hh:mm a"},
            {"@"}};

    public String getCMD() {
        return "ac_style";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        int kind = WebUtils.getHTTPRequestIntParameter(req, "formatContents", FormatField.NUMBER);
        // A negative or too large kind falls back to the text formats, so the request gets an
        // answer instead of an index error.
        if (kind < 0 || kind >= PATTERNS.length) {
            kind = FormatField.TEXT;
        }
        JSONArray ja = new JSONArray();
        // Each pattern goes with FormatField's sample value for this kind, formatted with that
        // pattern.
        for (int i = 0; i < PATTERNS[kind].length; i++) {
            ja.put(new JSONObject().put("pattern", PATTERNS[kind][i])
                    .put("preview", FormatField.getInstance().getFormatValue(kind, PATTERNS[kind][i])));
        }
        WebUtils.printAsJSON(res, ja);
    }
}
