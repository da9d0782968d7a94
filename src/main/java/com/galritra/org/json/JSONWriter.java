package com.galritra.org.json;

import java.io.Writer;

/**
 * Base of JSONStringer: holds the writer the text goes to and the writing mode
 * ('i' = nothing written yet, 'd' = the text is complete).
 */
public class JSONWriter {

    protected char mode;

    protected Writer writer;

    public JSONWriter(Writer w) {
        this.mode = 'i';
        this.writer = w;
    }
}
