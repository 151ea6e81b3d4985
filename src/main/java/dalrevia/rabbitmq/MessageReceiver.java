package dalrevia.rabbitmq;

/**
 * This abstract class combines all methods needed for handling a new incoming
 * message, like storing its last body.
 * 
 */
public abstract class MessageReceiver {
	
	/**
	 * Temporarily stores the last received message.
	 */
	private String lastMessage;
	
	/**
	 * Called whenever the component receives an update. This is split in two so that the last body 
	 * will be always available for a receiver.
	 * 
	 * @param body
	 *            String representation of the body of the message
	 * @param routingKey
	 *            Routing-Key which had been used to send the message to the
	 *            caller
	 */
	public void onMessagePreReceived(String body, String routingKey) {
		// Stored before the subclass callback runs, so getLastMessage already returns this body
		// inside onMessageReceived, and it stays set even if the callback throws.
		lastMessage = body;
        onMessageReceived(body, routingKey);
    }
	
	/**
	 * Called whenever the component receives an update.
	 * 
	 * @param body
	 *            String representation of the body of the message
	 * @param routingKey
	 *            Routing-Key which had been used to send the message to the
	 *            caller
	 */
	public abstract void onMessageReceived(String body, String routingKey);

	/**
	 * Returns the last stored body for usage somewhere else
	 * 
	 * @return last body
	 */
	public String getLastMessage() {
		// Null until the first message arrives; a null body replaces the previous one.
		return lastMessage;
	}
}
