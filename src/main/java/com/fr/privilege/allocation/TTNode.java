package com.fr.privilege.allocation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A node of the tree table that shows paths (or connections) with their view, write, design and
 * form states (see Allow). Ids are "1", "1-2", ...: a child's id starts with its parent's.
 */
public class TTNode {

    private String id;
    private String text;
    private String path;
    private int viewState;
    private int writeState;
    private int designState;
    private int formState;
    private boolean hasChildren;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    public int getWriteState() {
        return writeState;
    }

    public void setWriteState(int writeState) {
        this.writeState = writeState;
    }

    public int getDesignState() {
        return designState;
    }

    public void setDesignState(int designState) {
        this.designState = designState;
    }

    public int getFormState() {
        return formState;
    }

    public void setFormState(int formState) {
        this.formState = formState;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    /**
     * @return the node as JSON: id, parentId (when it has a parent), text, path, view, write,
     *         design, form and hasChildren
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        // The parent id is the id up to its last '-', so "1-2-3" gets "1-2". "1" has no parent.
        // Because the test is > 0, an id starting with '-' gets no parent either.
        if (id != null && id.lastIndexOf('-') > 0) {
            jo.put("parentId", id.substring(0, id.lastIndexOf('-')));
        }
        jo.put("text", text);
        // The key is left out when there is no path, as for a connection node.
        if (path != null) {
            jo.put("path", path);
        }
        // The states hold Allow's NOT (0), ALLOWED (1) or PART (2).
        jo.put("view", viewState);
        jo.put("write", writeState);
        jo.put("design", designState);
        jo.put("form", formState);
        jo.put("hasChildren", hasChildren);
        return jo;
    }

    /**
     * @param nodes TTNodes
     * @return their JSON, in order
     */
    public static JSONArray toJSONArray(List nodes) {
        // Every element must be a TTNode, or the cast throws ClassCastException. A null list
        // throws NullPointerException.
        JSONArray ja = new JSONArray();
        for (int i = 0; i < nodes.size(); i++) {
            ja.put(((TTNode) nodes.get(i)).toJSONObject());
        }
        return ja;
    }
}
