/*
 * Keeps one RabbitMQ queue read for the life of an Android service. onStartCommand starts the
 * first connect; connect builds an AmqpStream, makes it the current stream and opens it on the
 * single connector thread, and feedQueue, once called, pulls bodies from it on a reader thread and
 * posts them to the main thread. The stream field marks which connection is live: the connect
 * task, the reader loop and the AMQP shutdown listener each compare it with their own stream and
 * stand down once it has changed. A failed or lost connection goes to the subclass's
 * onConnectionLost, and handleConnectionLost closes it and schedules the next try with a doubled
 * delay.
 */
package dalrevia.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DeliverCallback;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import dalrevia.exceptions.RabbitInitializationException;
import dalrevia.io.MessageStream;
import dalrevia.rabbitmq.ConnectionHandler;
import dalrevia.rabbitmq.MessageReceiver;

/**
 * A service that reads the messages of one RabbitMQ queue: it connects off the main thread to
 * getHostName(), declares the durable queue getQueueName() bound under its own name to the direct
 * exchange getChannelName(), hands each message body to onMessageReceived while running(), and
 * reports a lost connection, reconnecting with a growing delay while the service lives.
 */
public abstract class RabbitReaderService extends Service {

	private static final String TAG = "RabbitReaderService";

	/**
	 * Cap on the reconnect wait: starting from 1000 ms, successive handleConnectionLost calls wait
	 * 1000, 2000, 4000, 8000, 16000, then 30000 ms for every later try.
	 */
	private static final long MAX_RECONNECT_DELAY_MS = 30000;

	/**
	 * In this class it is only cleared, in onDestroy; setting it is left to subclasses.
	 */
	protected volatile boolean isConnected;

	/**
	 * Lets the reader thread in feedQueue post each delivery to the main thread.
	 */
	private final Handler mainThread = new Handler(Looper.getMainLooper());

	/**
	 * One thread, so scheduled connects run one at a time and off the main thread; onDestroy shuts
	 * it down.
	 */
	private final ScheduledExecutorService connector = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Null before the first connect and after onDestroy. It is volatile because the connector,
	 * reader and AMQP shutdown threads read it to learn whether their own stream is still current.
	 */
	private volatile AmqpStream stream;

	/**
	 * Set once, in onDestroy; it blocks new connects and reconnects and ends the reader loop.
	 */
	private volatile boolean destroyed;

	/**
	 * The wait before the next reconnect, doubled on each loss and reset to 1000 after a
	 * successful connect.
	 */
	private long reconnectDelay = 1000;

	/**
	 * Adapts MessageReceiver to the subclass by dropping the routing key and passing on only the
	 * body.
	 */
	private final MessageReceiver receiver = new MessageReceiver() {
		@Override
		public void onMessageReceived(String body, String routingKey) {
			RabbitReaderService.this.onMessageReceived(body);
		}
	};

	/**
	 * Used by the AMQP shutdown listener to pass an unplanned connection loss to the subclass's
	 * onConnectionLost.
	 */
	private final ConnectionHandler connectionHandler = new ConnectionHandler() {
		@Override
		public void onConnectionLost() {
			RabbitReaderService.this.onConnectionLost();
		}
	};

	public abstract void onConnectionSuccessful();

	public abstract void onConnectionLost();

	public abstract void onMessageReceived(String message);

	public abstract String getChannelName();

	public abstract String getQueueName();

	public abstract String getHostName();

	/**
	 * Checked before each read in feedQueue's loop; once it returns false that reader thread ends,
	 * and only another feedQueue call reads again.
	 */
	public abstract boolean running();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeat start commands to a sticky service keep the existing stream, so a second
		// connection is not made; if no queue name was available, stream stays null and the next
		// start tries again.
		if (stream == null && !destroyed) {
			connect(0);
		}
		// START_STICKY asks the system to recreate the service after it is killed, which brings a
		// fresh onStartCommand and a new connect.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable: every bind gets a null binder.
		return null;
	}

	private void connect(long delay) {
		final String queue = getQueueName();
		// Without a queue name nothing is built or scheduled, and stream keeps its previous value.
		if (queue == null) {
			return;
		}
		final AmqpStream next = new AmqpStream(getHostName(), queue);
		next.setChannel(getChannelName());
		// Made current before the task runs, so an older scheduled connect or reader sees stream
		// != its own and stops.
		stream = next;
		connector.schedule(new Runnable() {
			@Override
			public void run() {
				// Skips the connect if onDestroy ran or a newer connect replaced this stream while
				// the task waited.
				if (destroyed || stream != next) return;
				try {
					next.connect();
					// After a success the next loss waits 1000 ms again.
					reconnectDelay = 1000;
					onConnectionSuccessful();
				} catch (Exception e) {
					Log.w(TAG, "connect failed: " + e);
					// close sets closing, so the shutdown listener stays quiet; the loss is
					// reported here instead, and only while this stream is still current.
					next.close();
					if (stream == next) onConnectionLost();
				}
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Reads the queue on a reader thread while running() holds, and delivers each message on the
	 * main thread, where a service's work belongs.
	 */
	protected void feedQueue() {
		// Captured once; the reader keeps to this stream and ends when a newer one replaces it.
		final AmqpStream current = stream;
		if (current == null) return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each read blocks for at most one second, so a destroy, a stream change or
				// running() turning false is noticed within about that time.
				while (!destroyed && stream == current && running()) {
					try {
						final String body = current.read();
						// A null body is a read that timed out with nothing queued; nothing is
						// posted.
						if (body != null) mainThread.post(new Runnable() {
							@Override
							public void run() {
								// Runs on the main thread; the queue name is passed in the
								// routing-key position.
								receiver.onMessagePreReceived(body, current.queue);
							}
						});
					} catch (InterruptedException e) {
						// An interrupt ends the reader thread.
						return;
					} catch (Exception e) {
						// Any other failure is logged and the loop goes round again.
						Log.e(TAG, "delivery failed", e);
					}
				}
			}
		}, TAG).start();
	}

	/**
	 * Drops the lost connection and tries again later, waiting longer after each failure.
	 */
	protected void handleConnectionLost() {
		AmqpStream lost = stream;
		// Closing through close() sets the stream's closing flag, so its shutdown listener does
		// not report this closure a second time.
		if (lost != null) lost.close();
		// After onDestroy nothing is rescheduled.
		if (destroyed) return;
		long delay = reconnectDelay;
		// Example: a wait of 16000 ms is used now, and the next becomes min(32000, 30000) = 30000.
		reconnectDelay = Math.min(reconnectDelay * 2, MAX_RECONNECT_DELAY_MS);
		connect(delay);
	}

	@Override
	public void onDestroy() {
		// Set first, so the connector, reader and listener threads see the service as gone before
		// the stream is closed.
		destroyed = true;
		AmqpStream current = stream;
		// Cleared before closing, so no background task still finds its stream current.
		stream = null;
		if (current != null) current.close();
		// Cancels a pending scheduled connect and interrupts one that is running; no connect can
		// be scheduled afterwards.
		connector.shutdownNow();
		isConnected = false;
		super.onDestroy();
	}

	/**
	 * A MessageStream over one AMQP queue. Its channel is the exchange name.
	 */
	private class AmqpStream implements MessageStream {
		final String host;
		final String queue;
		private String exchange;
		private Connection connection;
		private Channel channel;
		/**
		 * Set by close, so the shutdown that follows a planned close is not reported as a loss.
		 */
		private volatile boolean closing;
		/**
		 * Filled by the AMQP consumer thread and drained by read; it has no size limit.
		 */
		private final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();

		AmqpStream(String host, String queue) {
			this.host = host;
			this.queue = queue;
		}

		@Override
		public void connect() throws Exception {
			// The exchange must have been set through setChannel before connect; connect in the
			// service does this.
			if (host == null || exchange == null || queue == null) {
				throw new RabbitInitializationException("host, exchange and queue are needed");
			}
			ConnectionFactory factory = new ConnectionFactory();
			factory.setHost(host);
			// With automatic recovery off, a dropped connection stays down and fires the shutdown
			// listener, leaving reconnection to handleConnectionLost.
			factory.setAutomaticRecoveryEnabled(false);
			connection = factory.newConnection();
			channel = connection.createChannel();
			// A durable direct exchange, so routing is by exact key match.
			channel.exchangeDeclare(exchange, "direct", true);
			// Durable, not exclusive and not auto-deleted, so the queue outlives this connection.
			channel.queueDeclare(queue, true, false, false, null);
			// Bound with its own name as routing key, which is the key that write publishes with.
			channel.queueBind(queue, exchange, queue);
			// Added only after the declarations succeed; a failure before this point reaches the
			// connect task as an exception.
			connection.addShutdownListener(new ShutdownListener() {
				@Override
				public void shutdownCompleted(ShutdownSignalException cause) {
					if (!closing && stream == AmqpStream.this) connectionHandler.onConnectionLost();
				}
			});
			// autoAck is true, so the broker counts each message done once it is delivered to this
			// consumer.
			channel.basicConsume(queue, true, new DeliverCallback() {
				@Override
				public void handle(String consumerTag, com.rabbitmq.client.Delivery delivery) {
					// Bodies are decoded as UTF-8 text.
					bodies.add(new String(delivery.getBody(), StandardCharsets.UTF_8));
				}
			}, consumerTag -> { });
		}

		@Override
		public String read() throws Exception {
			// channel is set only by connect, so a read before a successful connect fails here.
			if (channel == null) throw new RabbitInitializationException("read before connect");
			// Waits up to one second and gives null on timeout.
			return bodies.poll(1, TimeUnit.SECONDS);
		}

		@Override
		public void write(String message) throws Exception {
			if (channel == null) throw new RabbitInitializationException("write before connect");
			// Publishes to the exchange with the queue name as key, so the message lands on this
			// same queue.
			channel.basicPublish(exchange, queue, null, message.getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public String getChannel() {
			return exchange;
		}

		@Override
		public void setChannel(String channel) {
			exchange = channel;
		}

		void close() {
			// Set before the close call so that the shutdown listener, which fires during it,
			// ignores the closure.
			closing = true;
			try {
				// Only an open connection is closed, and errors are logged, so close itself never
				// throws.
				if (connection != null && connection.isOpen()) connection.close();
			} catch (Exception e) {
				Log.w(TAG, "close: " + e);
			}
		}
	}
}
