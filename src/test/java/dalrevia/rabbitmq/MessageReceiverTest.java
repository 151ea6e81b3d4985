/*
 * Checks MessageReceiver.onMessagePreReceived. It must store the body as the last message before
 * calling onMessageReceived. An exception from the callback must pass through unchanged, and the
 * stored message must be kept afterwards.
 */
package dalrevia.rabbitmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MessageReceiverTest {

    @Test
    public void lastMessageIsSetBeforeTheCallbackAndKeptWhenItThrows() {
        // A one-element array lets the anonymous receiver hand back what getLastMessage returned
        // inside the callback.
        final String[] seen = new String[1];
        MessageReceiver receiver = new MessageReceiver() {
            @Override
            public void onMessageReceived(String body, String routingKey) {
                seen[0] = getLastMessage();
                throw new IllegalStateException(routingKey);
            }
        };
        try {
            receiver.onMessagePreReceived("{\"data\":{}}", "42");
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("42", expected.getMessage());
        }
        assertEquals("{\"data\":{}}", seen[0]);
        assertEquals("{\"data\":{}}", receiver.getLastMessage());
    }
}
