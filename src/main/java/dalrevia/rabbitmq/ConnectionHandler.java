package dalrevia.rabbitmq;

/**
 * Interface combining all methods needed for handling updates on the
 * RabbitMQ connection
 */
public interface ConnectionHandler {
    /**
     * RabbitMQ connection is not available anymore
     */
    void onConnectionLost();
}
