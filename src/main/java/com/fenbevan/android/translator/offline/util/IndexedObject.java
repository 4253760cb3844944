/*
 * Wraps an integer position, which IndexedObjectSerializer writes in place of the whole object.
 */
package com.fenbevan.android.translator.offline.util;

public class IndexedObject {

    protected int index;

    public IndexedObject(int index) {
        this.index = index;
    }

    public int index() {
        return this.index;
    }

}
