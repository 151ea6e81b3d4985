package dalrevia.helpers;

import dalrevia.rabbitmq.ConnectionHandler;

/**
 * Empty {@link ConnectionHandler} implementation.
 */
public class EmptyConnectionHandler implements ConnectionHandler {
    /**
     * Empty method.
     */
    @Override
    public void onConnectionLost() {

    }
}
