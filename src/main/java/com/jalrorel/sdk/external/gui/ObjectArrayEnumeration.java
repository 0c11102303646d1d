/*
 * Walks an array in index order. A null array has no elements, and nextElement returns null once
 * exhausted instead of throwing NoSuchElementException.
 */
package com.jalrorel.sdk.external.gui;

import java.util.Enumeration;

class ObjectArrayEnumeration implements Enumeration {
    private Object[] objects;
    private int cursor;

    public ObjectArrayEnumeration(Object[] arr) {
        super();
        this.objects = null;
        this.cursor = 0;
        this.objects = arr;
    }

    public boolean hasMoreElements() {
        boolean hasMore = this.objects == null ? false : this.cursor < this.objects.length ? true : false;
        return hasMore;
    }

    public Object nextElement() {
        return !this.hasMoreElements() ? null : this.objects[this.cursor++];
    }
}
