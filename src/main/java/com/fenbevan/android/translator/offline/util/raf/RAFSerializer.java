/*
 * A two-way codec for objects of type T at the file's current position, which Dictionary uses to
 * store a row's entry.
 */
package com.fenbevan.android.translator.offline.util.raf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads and writes a T at the file's current position, for objects that do not write themselves.
 */
public interface RAFSerializer<T> {

    /**
     * Must consume exactly the bytes that write produced, so the next field starts at the right
     * place.
     */
    public T read(RandomAccessFile raf) throws IOException;

    public void write(RandomAccessFile raf, T t) throws IOException;

}
