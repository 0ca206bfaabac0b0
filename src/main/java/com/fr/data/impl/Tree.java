package com.fr.data.impl;

/**
 * One tree of nodes under a root, as the Forest builds it.
 */
class Tree {
    private Node root;

    Tree(Node root) {
        this.root = root;
    }

    Node getRoot() {
        return root;
    }

    /**
     * Puts child under the node of this tree equal to parent (the root when none is found).
     */
    void addNode(Node parent, Node child) {
        // The parent is found by equality, not by identity. A parent that isn't in the tree puts
        // the child under the root, so no child is dropped.
        Node found = root.find(parent);
        if (Node.isNULL(found)) {
            found = root;
        }
        found.addChild(child);
    }

    /**
     * The first node equal to node, or Node.NULL.
     */
    Node find(Node node) {
        return root.find(node);
    }

    /**
     * Whether this very node instance is in the tree.
     */
    boolean containsSame(Node node) {
        // This is identity, unlike find's equality. The result is compared to Node.NULL by
        // reference.
        return root.findSame(node) != Node.NULL;
    }

    /**
     * Number of nodes, the root included.
     */
    int getSize() {
        // The +1 adds the root. Example: a root with two children and one grandchild gives 3 + 1 =
        // 4.
        return root.getPosteritySize() + 1;
    }

    /**
     * Number of levels.
     */
    int getDeep() {
        return root.getPosterityDeep();
    }
}
