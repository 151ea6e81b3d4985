package dalrevia.io;

/**
 * Interface used for streaming data over a certain type of connection.
 * 
 */
public interface MessageStream {

	/**
	 * Sets up a streaming connection.
	 * 
	 * @throws Exception
	 *             if the connection cannot be established.
	 */
	void connect() throws Exception;

	/**
	 * Reads data from the input stream.
	 * 
	 * @return the read string
	 * 
	 * @throws Exception
	 *             If an error occurs when reading data from the input stream.
	 */
	String read() throws Exception;

	/**
	 * Writes the given message to the output stream.
	 * 
	 * @param message
	 *            the message which gonna be written.
	 * @throws Exception
	 *             If an error occurs when write data to the output stream.
	 */
	void write(String message) throws Exception;

	/**
	 * 
	 * @return the channel.
	 */
	String getChannel();

	/**
	 * 
	 * @param channel
	 *            the new channel.
	 */
	void setChannel(String channel);
}
