package com.mob.tools.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;

/**
 * Stand-in for the maker's JSON tool (not served), on Jackson: an object becomes a HashMap, nested
 * ones LinkedHashMaps (HashMaps too).
 */
public class Hashon {
    private static final ObjectMapper mapper = new ObjectMapper();

    /** Null for text that is no JSON object. */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> fromJson(String json) {
        try {
            return mapper.readValue(json, HashMap.class);
        } catch (IOException e) {
            return null;
        }
    }
}
