/*
 * Stores a list element as its four-byte index instead of its contents: write records t.index(),
 * and read looks that number up in the constructor's list, so the list must hold each object at
 * its own index.
 */
package com.fenbevan.android.translator.offline.util.raf;

import com.fenbevan.android.translator.offline.util.IndexedObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class IndexedObjectSerializer<T extends IndexedObject> implements
        RAFSerializer<T> {

    private final List<T> list;

    public IndexedObjectSerializer(List<T> list) {
        this.list = list;
    }

    @Override
    public T read(RandomAccessFile raf) throws IOException {
        int index = raf.readInt();
        return list.get(index);
    }

    @Override
    public void write(RandomAccessFile raf, T t) throws IOException {
        raf.writeInt(t.index());
    }

}
