package com.galritra.org.json;

import java.io.StringWriter;

/**
 * A JSONStringer is a {@link com.galritra.org.json.JSONWriter} that writes JSON
 * text into a string.
 * 
 * @see com.galritra.org.json.JSONWriter
 * @see com.galritra.org.json.JSONString
 */
public class JSONStringer extends JSONWriter {
    /**
     * Backed by a StringWriter so toString can hand back the accumulated text.
     */
    public JSONStringer() {
        super(new StringWriter());
    }

    // The text is only returned once writing is done ('d'); otherwise null.
    @Override
    public String toString() {
        return mode == 'd' ? writer.toString() : null;
    }
}
