/*
 * Holds fixed host names for the push and chat servers, an @-prefixed conference domain, and a
 * channel name.
 */
package tv.selnoro.android;

public class Constants {
    /**
     * Push notification server
     */
    public static final String HOST_NAME = "push.service.example";
    public static final String HOST_CHAT = "chat.service.example";
    public static final String HOST_CHAT_GROUP = "@conference.chat.service.example";
    
    public static final String CHANNEL = "tv.selnoro.android";
}
