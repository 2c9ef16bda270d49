// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): stores a list as JSON.
package com.qualerex.sdk.chat.storage.converter;

import com.google.gson.reflect.TypeToken;
import com.qualerex.sdk.chat.model.Command;

import java.util.List;

public class CommandListConverter {
    public static String someObjectListToString(List<Command> list) {
        return Json.write(list);
    }

    public static List<Command> stringToSomeObjectList(String json) {
        return Json.read(json, new TypeToken<List<Command>>() {
        });
    }
}
