// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): a condition on channel fields,
// made by Filters: {"field": value} or {"$and": [conditions]}.
package com.qualerex.sdk.chat.enums;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterObject {
    private final HashMap<String, Object> data = new HashMap<>();

    FilterObject(String key, Object value) {
        data.put(key, value);
    }

    /** The value the condition asks the field to equal, searched through "$and", or null. */
    public Object getValue(String field) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (entry.getKey().equals(field)) {
                return entry.getValue();
            }
            if (entry.getKey().equals("$and")) {
                for (Object part : (List<?>) entry.getValue()) {
                    Object value = ((FilterObject) part).getValue(field);
                    if (value != null) {
                        return value;
                    }
                }
            }
        }
        return null;
    }
}
