package dalrevia.exceptions;

/**
 * Unchecked, so initialization failures propagate without being declared in throws clauses.
 */
public class RabbitInitializationException extends RuntimeException {

	/**
	 * ID to identify this serializable class.
	 */
	private static final long serialVersionUID = -4860001198651106869L;

	/**
	 * Constructs a new RabbitInitializationException with the behaviour defined
	 * in the {@link RuntimeException} class.
	 * 
	 * @param errorMessage
	 *            message of the exception.
	 */
	public RabbitInitializationException(String errorMessage) {
		super(errorMessage);
	}
}
