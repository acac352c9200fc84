/*
 * Reads JSON into maps or given classes and writes objects back to JSON, all through one shared
 * Jackson mapper that matches property names regardless of case.
 */
package com.obravex.sysframework.utils;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.IOException;
import java.util.HashMap;

/**
 * $Description: JSON读写, 属性名不区分大小写 (微信推送的键以大写开头).
 **/
public class JsonUtil {

    /**
     * Built once and shared. Case-insensitive matching lets a key like ToUserName fill the bean
     * property toUserName, which would otherwise fail as an unknown property.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
            .build();

    /**
     * Reads a JSON object into a HashMap.
     */
    public static Object formObject(String json) throws IOException {
        // The result is declared Object, so callers cast it; a top-level JSON array or scalar
        // cannot become a HashMap and throws.
        return MAPPER.readValue(json, HashMap.class);
    }

    public static Object formObject(String json, Class<?> type) throws IOException {
        return MAPPER.readValue(json, type);
    }

    public static String toJson(Object value) throws IOException {
        return MAPPER.writeValueAsString(value);
    }
}
