package com.garnetia.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * A part's data source: its byte length, its file name, and a new stream for each read.
 */
public interface PartSource {

    public abstract long getLength();

    public abstract String getFileName();

    /**
     * Gets a new InputStream for reading this source.
     *
     * @return a new InputStream for reading this source
     * @throws java.io.IOException if the stream cannot be created
     */
    public abstract InputStream createInputStream()
            throws IOException;
}
