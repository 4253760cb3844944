/*
 * Contract for objects that write themselves out to a RandomAccessFile.
 */
package com.fenbevan.android.translator.offline.util.raf;

import java.io.IOException;
import java.io.RandomAccessFile;

public interface RAFSerializable<T> {

    public void write(RandomAccessFile raf) throws IOException;

}
