package com.fr.main.parameter;

import com.fr.base.parameter.ParameterUI;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The parameter pane of a template: the form the parameters are entered in, and whether it is
 * shown before the report.
 */
public class ReportParameterAttr implements XMLable {

    public static final String XML_TAG = "ReportParameterAttr";

    private ParameterUI parameterUI;
    private boolean showWindow = true;

    public ParameterUI getParameterUI() {
        return parameterUI;
    }

    public void setParameterUI(ParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    /**
     * @return whether the parameter pane is shown
     */
    public boolean isShowWindow() {
        return showWindow;
    }

    public void setShowWindow(boolean showWindow) {
        this.showWindow = showWindow;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attributes".equals(tag)) {
                // A missing showWindow attribute reads as true, the same as the field's default.
                showWindow = reader.getAttrAsBoolean("showWindow", true);
            } else if ("ParameterUI".equals(tag)) {
                Object ui = GeneralXMLTools.readXMLable(reader);
                // Anything read that is not a ParameterUI is ignored, and the earlier value stays.
                if (ui instanceof ParameterUI) {
                    parameterUI = (ParameterUI) ui;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attributes").attr("showWindow", showWindow).end();
        // A UI that is not XMLable is not written, so it does not survive a write and read back.
        if (parameterUI instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) parameterUI, "ParameterUI");
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportParameterAttr attr = (ReportParameterAttr) super.clone();
        // Only an XMLable UI is deep copied; any other UI object is shared by both copies.
        if (parameterUI instanceof XMLable) {
            attr.parameterUI = (ParameterUI) ((XMLable) parameterUI).clone();
        }
        return attr;
    }

    public boolean equals(Object obj) {
        return obj instanceof ReportParameterAttr && showWindow == ((ReportParameterAttr) obj).showWindow
                && ComparatorUtils.equals(parameterUI, ((ReportParameterAttr) obj).parameterUI);
    }

    public int hashCode() {
        // Hashes on showWindow alone, which equal objects always share, so this agrees with
        // equals.
        return showWindow ? 1 : 0;
    }
}
