// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): stores a list as JSON.
package com.qualerex.sdk.chat.storage.converter;

import com.google.gson.reflect.TypeToken;
import com.qualerex.sdk.chat.model.Reaction;

import java.util.List;

public class ReactionListConverter {
    public static String someObjectListToString(List<Reaction> list) {
        return Json.write(list);
    }

    public static List<Reaction> stringToSomeObjectList(String json) {
        return Json.read(json, new TypeToken<List<Reaction>>() {
        });
    }
}
