package com.fr.js;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A hyperlink on a chart: the script it runs in the browser, with the parameters it passes and
 * the size of what it opens.
 */
public abstract class ChartHyperlink implements JavaScript {

    /**
     * These defaults stay when the XML gives no LinkAttr width or height.
     */
    private int width = 500;
    private int height = 270;
    private List parameters = new ArrayList();

    /**
     * The chart command the link's request runs.
     */
    public abstract String getChartOpCmd();

    /**
     * Whether the link drives another chart or cells rather than opening a chart.
     */
    public abstract boolean isRealeted();

    /**
     * The script run when the link is clicked.
     */
    protected abstract String actionJS(Repository rep);

    /**
     * The script of the link for the page being written.
     */
    public String createJS(Repository rep) {
        return actionJS(rep);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void addParameter(Parameter parameter) {
        parameters.add(parameter);
    }

    public Parameter[] getParameters() {
        // A new array, so changes to it don't reach the link.
        return (Parameter[]) parameters.toArray(new Parameter[parameters.size()]);
    }

    /**
     * The parameters the link passes, as JSON text {name: value}.
     */
    protected String createParaPath(Repository rep) throws JSONException {
        JSONObject jo = new JSONObject();
        for (int i = 0; i < parameters.size(); i++) {
            Parameter p = (Parameter) parameters.get(i);
            // A null value is passed as an empty string. A repeated name keeps only its last
            // value.
            jo.put(p.getName(), p.getValue() == null ? "" : p.getValue().toString());
        }
        return jo.toString();
    }

    public void readXML(XMLableReader reader) {
        // Attributes of the link's own element are not read here.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("LinkAttr".equals(tagName)) {
            width = reader.getAttrAsInt("width", width);
            height = reader.getAttrAsInt("height", height);
        } else if ("Parameters".equals(tagName)) {
            // Cleared so that the parameters read replace the old ones rather than add to them.
            parameters.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Parameter".equals(r.getTagName())) {
                        Parameter p = BaseXMLUtils.readParameter(r);
                        // A parameter that can't be read is skipped.
                        if (p != null) {
                            parameters.add(p);
                        }
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Always written, defaults included.
        writer.startTAG("LinkAttr").attr("width", width).attr("height", height).end();
        // When there are no parameters there is no Parameters element, and reading such XML leaves
        // the list as it was.
        if (!parameters.isEmpty()) {
            writer.startTAG("Parameters");
            for (int i = 0; i < parameters.size(); i++) {
                BaseXMLUtils.writeParameter(writer, (Parameter) parameters.get(i));
            }
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        // Only size and parameters are compared, so links of different subclasses with these equal
        // are equal.
        return obj instanceof ChartHyperlink && ((ChartHyperlink) obj).width == width
                && ((ChartHyperlink) obj).height == height && ((ChartHyperlink) obj).parameters.equals(parameters);
    }

    public int hashCode() {
        // The parameters are left out of the hash. Equal links still hash alike, since equals
        // needs the same width and height.
        return width * 31 + height;
    }

    public Object clone() throws CloneNotSupportedException {
        ChartHyperlink cloned = (ChartHyperlink) super.clone();
        // The clone gets its own list, so adding to it leaves the original alone. The Parameter
        // objects themselves are shared.
        cloned.parameters = new ArrayList(parameters);
        return cloned;
    }
}
