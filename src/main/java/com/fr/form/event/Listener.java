package com.fr.form.event;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A script run in the browser when an event of a widget happens.
 */
public class Listener implements XMLable {

    public static final String XML_TAG = "Listener";

    private String eventName;
    private String action;

    public Listener() {
    }

    /**
     * @param eventName the event, e.g. "click"
     * @param action    the script's statements
     */
    public Listener(String eventName, String action) {
        this.eventName = eventName;
        this.action = action;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void readXML(XMLableReader reader) {
        // The event comes from the element's attribute and the script from its JavaScript child's
        // text.
        if (reader.isAttr()) {
            eventName = reader.getAttrAsString("event", null);
        } else if (reader.isChildNode() && "JavaScript".equals(reader.getTagName())) {
            action = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("event", eventName);
        // The JavaScript element is always written, with empty text for a null action.
        writer.startTAG("JavaScript").textNode(action == null ? "" : action).end();
        writer.end();
    }

    /**
     * A shallow copy; both fields are immutable strings.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof Listener
                && ComparatorUtils.equals(eventName, ((Listener) obj).eventName)
                && ComparatorUtils.equals(action, ((Listener) obj).action);
    }

    public int hashCode() {
        // Combines the same two fields as equals, so equal listeners hash alike.
        return (eventName == null ? 0 : eventName.hashCode()) * 31 + (action == null ? 0 : action.hashCode());
    }
}
