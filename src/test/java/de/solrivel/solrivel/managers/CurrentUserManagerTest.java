/*
 * Checks that logout through CurrentUserManager disconnects the chat client that
 * configureStreamClient connected for a user id, name, photo URL and token.
 */
package de.solrivel.solrivel.managers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qualerex.sdk.chat.StreamChat;
import com.qualerex.sdk.chat.rest.core.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrentUserManagerTest {

    @Test
    public void logoutDisconnectsTheConnectedChatClient() {
        Application app = RuntimeEnvironment.getApplication();
        CurrentUserManager.getInstance().configureStreamClient(app, 7, "Anna Berg", "http://photos/7.png?size=2", "chat-token-7");
        // The client reference is taken once and checked again after logout, so both assertions
        // look at the same instance.
        Client client = StreamChat.getInstance(app);
        assertTrue(client.isConnected());

        CurrentUserManager.getInstance().logout(app);
        assertFalse(client.isConnected());
    }
}
