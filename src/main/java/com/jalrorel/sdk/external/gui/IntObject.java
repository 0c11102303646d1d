/*
 * Mutable int box whose equals and hashCode follow value, so equal values match as Hashtable keys
 * until value changes.
 */
package com.jalrorel.sdk.external.gui;

class IntObject {
    public int value;

    public IntObject() {
        super();
        this.value = 0;
    }

    public IntObject(int value) {
        super();
        this.value = 0;
        this.value = value;
    }

    public boolean equals(Object obj) {
        return obj instanceof IntObject && ((IntObject)obj).value == this.value;
    }

    public int hashCode() {
        return this.value;
    }
}
