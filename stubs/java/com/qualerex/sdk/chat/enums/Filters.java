// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): builds channel filters.
package com.qualerex.sdk.chat.enums;

import java.util.Arrays;

public class Filters {
    public static FilterObject and(FilterObject... filters) {
        return new FilterObject("$and", Arrays.asList(filters));
    }

    public static FilterObject eq(String field, Object value) {
        return new FilterObject(field, value);
    }
}
