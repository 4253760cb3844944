/*
 * Contract for building an object of type T from data read out of a RandomAccessFile.
 */
package com.fenbevan.android.translator.offline.util.raf;

import java.io.IOException;
import java.io.RandomAccessFile;

public interface RAFFactory<T> {

    public T create(RandomAccessFile raf) throws IOException;

}
