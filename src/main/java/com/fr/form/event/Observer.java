package com.fr.form.event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Something with event listeners: keeps them, reads and writes them, and hands them to the browser.
 */
public abstract class Observer implements Cloneable {

    /**
     * Holds Listener objects in the order they were added.
     */
    private List listeners = new ArrayList();

    /**
     * The events this object fires.
     * @return the event names
     */
    public String[] supportedEvents() {
        return new String[0];
    }

    /**
     * Maps the names of events that older templates listened to onto the events fired now.
     * @return old name to new name
     */
    protected Map getConvertMap() {
        return new HashMap();
    }

    public int getListenerSize() {
        return listeners.size();
    }

    public Listener getListener(int index) {
        return (Listener) listeners.get(index);
    }

    public void addListener(Listener listener) {
        // Null is dropped, so the list never holds null.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        // Removes only the first listener equal to this one.
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * The event a listener's name stands for: renamed by getConvertMap.
     */
    private String convertEventName(String eventName) {
        // A single lookup: a name that was renamed is not looked up again, and a name missing from
        // the map stays as it is.
        Object converted = getConvertMap().get(eventName);
        return converted == null ? eventName : (String) converted;
    }

    /**
     * The listeners as [{eventName, action}], the action being a script function.
     * @param repository the request's repository
     * @return the listeners
     */
    public JSONArray createJSONListener(Repository repository) throws JSONException {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < listeners.size(); i++) {
            Listener listener = getListener(i);
            // A listener with no event is left out for the browser but is still written to XML.
            if (listener.getEventName() == null) {
                continue;
            }
            JSONObject jo = new JSONObject();
            jo.put("eventName", convertEventName(listener.getEventName()));
            // The action becomes a function body: "alert(1)" gives "function(){alert(1)}", and a
            // null action gives an empty body.
            jo.put("action", "function(){" + (listener.getAction() == null ? "" : listener.getAction()) + "}");
            ja.put(jo);
        }
        return ja;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Attributes come first in an element, so clearing here stops a second read from
            // appending to the old listeners.
            listeners.clear();
        }
        if (reader.isChildNode() && Listener.XML_TAG.equals(reader.getTagName())) {
            Listener listener = new Listener();
            reader.readXMLObject(listener);
            addListener(listener);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < listeners.size(); i++) {
            getListener(i).writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Observer o = (Observer) super.clone();
        // A new list of cloned listeners, so a change to the copy leaves this one as it is.
        o.listeners = new ArrayList();
        for (int i = 0; i < listeners.size(); i++) {
            o.listeners.add(getListener(i).clone());
        }
        return o;
    }

    public boolean equals(Object obj) {
        // Equal only with the same listeners in the same order.
        return obj instanceof Observer && listeners.equals(((Observer) obj).listeners);
    }

    public int hashCode() {
        return listeners.hashCode();
    }
}
