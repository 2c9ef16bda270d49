// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): dates as milliseconds.
package com.qualerex.sdk.chat.storage.converter;

import java.util.Date;

public class DateConverter {
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }
}
