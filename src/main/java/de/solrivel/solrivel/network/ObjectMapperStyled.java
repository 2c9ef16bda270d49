/*
 * A Jackson 1.x mapper set to be lenient: unknown properties are ignored, empty strings become
 * null objects, and a single value is accepted where an array is expected.
 */
package de.solrivel.solrivel.network;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ObjectMapperStyled extends ObjectMapper {
    public ObjectMapperStyled() {
        configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        configure(DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
    }

    /**
     * Any parse failure prints a stack trace and returns null. Callers must check for null, which
     * also results from the JSON literal null.
     */
    public <T> T fromJSON(TypeReference<T> ref, String json) {
        try {
            return readValue(json, ref);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
