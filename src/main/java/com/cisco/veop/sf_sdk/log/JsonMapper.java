package com.cisco.veop.sf_sdk.log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The app's one Jackson mapper, and the factory of its streaming parsers and generators.
 */
public class JsonMapper {
    private static final ObjectMapper mapper = new ObjectMapper();

    public static ObjectMapper getObjectMapper() {
        return mapper;
    }

    public static JsonFactory getFactory() {
        return mapper.getFactory();
    }
}
