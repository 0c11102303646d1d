/*
 * Keeps a synchronized stack of released objects for reuse: lockObject hands back the most
 * recently freed one or makes a new one through createObject, and freeObject ignores an object
 * already listed.
 */
package com.jalrorel.sdk.external.gui;

import java.util.Vector;

abstract class AbstractPool {

    private final Vector free = new Vector();

    protected abstract Object createObject();

    public synchronized void clear() {
        free.removeAllElements();
    }

    public synchronized int getSize() {
        return free.size();
    }

    protected synchronized Object lockObject() {
        if (free.size() > 0) {
            Object o = free.lastElement();
            free.removeElementAt(free.size()-1);
            return o;
        } else {
            return createObject();
        }
    }

    protected synchronized void freeObject(final Object obj) {
        if (!free.contains(obj))
            free.addElement(obj);
    }
}
