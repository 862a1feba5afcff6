/*
 * Defines how an input stream becomes a list of string-keyed layer maps, and how such a list is
 * turned back into text.
 */
package com.example.zxls.myapplication;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public interface LayerParser {
    public List<HashMap<String, String>> parse(InputStream is) throws Exception;

    public String serialize(List<HashMap<String, String>> layers) throws Exception;

}
