package dalrevia.helpers;

import dalrevia.rabbitmq.MessageReceiver;

/**
 * Empty {@link MessageReceiver} implementation.
 */
public class EmptyMessageReceiver extends MessageReceiver {
	/**
	 * Empty method.
	 */
	@Override
	public void onMessageReceived(String body, String routingKey) {

	}
}
