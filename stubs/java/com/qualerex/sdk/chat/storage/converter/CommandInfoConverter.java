// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): stores a map as JSON.
package com.qualerex.sdk.chat.storage.converter;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class CommandInfoConverter {
    public static String mapToString(Map<String, String> map) {
        return Json.write(map);
    }

    public static Map<String, String> stringToMap(String json) {
        return Json.read(json, new TypeToken<Map<String, String>>() {
        });
    }
}
