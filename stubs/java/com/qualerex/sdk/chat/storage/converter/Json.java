// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the JSON the storage
// converters write into and read from the database's text columns.
package com.qualerex.sdk.chat.storage.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

final class Json {
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    private Json() {
    }

    static String write(Object value) {
        return value == null ? null : GSON.toJson(value);
    }

    static <T> T read(String json, TypeToken<T> type) {
        return json == null ? null : GSON.fromJson(json, type.getType());
    }
}
