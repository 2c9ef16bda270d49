// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): stores a map as JSON.
package com.qualerex.sdk.chat.storage.converter;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class ExtraDataConverter {
    public static String mapToString(HashMap<String, Object> map) {
        return Json.write(map);
    }

    public static HashMap<String, Object> stringToMap(String json) {
        return Json.read(json, new TypeToken<HashMap<String, Object>>() {
        });
    }
}
