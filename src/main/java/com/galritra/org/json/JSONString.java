package com.galritra.org.json;

/**
 * <code>JSONString</code> is an interface to provide the {@link #toJSONString}
 * method.
 * 
 * @see com.galritra.org.json.JSONStringer
 */
public interface JSONString {
    /**
     * @return the JSON text of this object.
     */
    String toJSONString();
}
