/*
 * A node in a forest. Identity comes from its id string. Each node holds its children, a parent
 * link, the data row it came from and a link to the next node with an equal id. The search methods
 * go depth first and return the NULL sentinel rather than null when nothing matches. NULL is a
 * NullNode that ignores addChild, setParent and setRow, so the one shared sentinel stays childless
 * and rowless.
 */
package com.fr.data.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * A node for the forest.
 */
class Node {
    /**
     * Shared sentinel with id ""; because setRow is ignored, its row stays ROW_NULL.
     */
    static final Node NULL = new NullNode("");
    /**
     * Marks a node not backed by a data row; hasIdentifyRow tests row >= 0.
     */
    static final int ROW_NULL = -1;
    private Node parent;
    private List children = new ArrayList();
    private int row = ROW_NULL;
    /**
     * Only stored and returned here, through setNextEqualsNode and getNextEqualsNode.
     */
    private Node nextEqualsNode;
    private String id;

    public Node(String id, int row) {
        this.id = id;
        this.row = row;
    }

    Node getParent() {
        return parent;
    }

    Node getNextEqualsNode() {
        return nextEqualsNode;
    }

    void setNextEqualsNode(Node nextEqualsNode) {
        this.nextEqualsNode = nextEqualsNode;
    }

    static boolean isNULL(Node node) {
        // Both a real null and the sentinel count as empty.
        return node == null || node == NULL;
    }

    boolean hasIdentifyRow() {
        return row >= 0;
    }

    boolean hasChild(Node child) {
        return children.contains(child);
    }

    /**
     * Pre-order search by equals, so it matches on id and returns the first hit. Example:
     * searching for "b" in a→[b1, c→[b2]] returns b1.
     */
    Node find(Node current) {
        if (equals(current)) {
            return this;
        }

        for (int i = 0; i < children.size(); i++) {
            Node firstFound = getChild(i).find(current);
            if (firstFound != Node.NULL) {
                return firstFound;
            }
        }

        return Node.NULL;
    }

    /**
     * Same walk as find, but it matches by reference, so it finds this exact instance and not
     * another node with the same id.
     */
    Node findSame(Node current) {
        if (this == current) {
            return this;
        }

        for (int i = 0; i < children.size(); i++) {
            Node firstFound = getChild(i).findSame(current);
            if (firstFound != Node.NULL) {
                return firstFound;
            }
        }

        return Node.NULL;
    }

    Node getChild(int i) {
        // An index past the end gives NULL instead of throwing; a negative index still reaches
        // ArrayList.get.
        if (children.size() <= i) {
            return Node.NULL;
        }
        return (Node) children.get(i);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class check means a NullNode never equals a plain Node, even when their ids match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Node node = (Node) o;

        if (id != null ? !id.equals(node.id) : node.id != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        return (id != null ? id.hashCode() : 0);
    }

    Node(String id) {
        this.id = id;
    }

    int getChildSize() {
        return children.size();
    }

    /**
     * Counts all descendants. Example: two children, one of which has three children, gives 2 + 3
     * = 5.
     */
    int getPosteritySize() {
        int size = 0;
        size += children.size();
        for (int i = 0; i < children.size(); i++) {
            size += getChild(i).getPosteritySize();
        }

        return size;
    }

    /**
     * Counts this node as a level. A leaf gives 1, and a node whose children are all leaves gives
     * 2.
     */
    int getPosterityDeep() {
        int deep = 0;

        for (int i = 0; i < children.size(); i++) {
            deep = Math.max(deep, getChild(i).getPosterityDeep());
        }
        return deep + 1;
    }

    String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    int getRow() {
        return row;
    }

    void setRow(int row) {
        this.row = row;
    }

    public void addChild(Node child) {
        children.add(child);
        // The parent link is set too. The child is not removed from any earlier parent, and
        // duplicates are not checked.
        child.setParent(this);
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public boolean contains(Node node) {
        return find(node) != Node.NULL;
    }

    public void addGivedChildren(Node node) {
        // Takes over the given node's children and reparents them, but the given node keeps them
        // in its own list as well.
        children.addAll(node.children);

        for (int i = 0; i < node.getChildSize(); i++) {
            node.getChild(i).setParent(this);
        }
    }

	public String toString() {
		return "Node"+":#"+id;
	}

    /**
     * Placeholder node that ignores children, parent and row changes.
     */
    static class NullNode extends Node {
        NullNode(String id) {
            super(id);
        }

        /**
         * Ignoring these keeps the shared sentinel empty.
         */
        public void addChild(Node child) {

        }

        public void setParent(Node parent) {

        }

        public void setRow(int row) {

        }

    }
}
