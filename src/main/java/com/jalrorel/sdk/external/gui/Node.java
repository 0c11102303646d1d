/*
 * Holds a position, a parent and a child list, set to zero and null on construction.
 */
package com.jalrorel.sdk.external.gui;

import java.util.Vector;

class Node {
    private int x;
    private int y;
    private Node parent;
    private Vector children;

    public Node() {
        super();
        this.x = 0;
        this.y = 0;
        this.parent = null;
        this.children = null;
    }
}
