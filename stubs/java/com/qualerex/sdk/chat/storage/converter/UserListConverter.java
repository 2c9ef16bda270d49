// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): stores a list as JSON.
package com.qualerex.sdk.chat.storage.converter;

import com.google.gson.reflect.TypeToken;
import com.qualerex.sdk.chat.rest.User;

import java.util.List;

public class UserListConverter {
    public static String someObjectListToString(List<User> list) {
        return Json.write(list);
    }

    public static List<User> stringToSomeObjectList(String json) {
        return Json.read(json, new TypeToken<List<User>>() {
        });
    }
}
