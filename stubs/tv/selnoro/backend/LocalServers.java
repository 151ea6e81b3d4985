/*
 * Part of the backend replacement: hands its events on to the servers beside it on this machine.
 * A new user gets an account on the XMPP server (Prosody, through prosodyctl, as its own user), and each
 * notification is published to the user's RabbitMQ queue as the push message the app reads.
 */
package tv.selnoro.backend;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalServers implements BackendServer.Events {
    public static final String BROKER_HOST = "push.appservice.example";
    public static final String EXCHANGE = "tv.selnoro.android";
    /** Where stubs/servers.sh writes Prosody's configuration. */
    public static final String PROSODY_CONFIG = "/tmp/selnoro-servers/prosody/prosody.cfg.lua";

    private final File prosodyConfig;
    private Connection connection;
    private Channel channel;

    public LocalServers(File prosodyConfig) {
        this.prosodyConfig = prosodyConfig;
    }

    @Override
    public void userCreated(JSONObject user) {
        try {
            // A new user's push queue starts empty, whatever an earlier run left under the same id.
            channel().queueDelete(user.getString("user_id"));
        } catch (Exception e) {
            System.err.println("Push queue not reset: " + e);
            connection = null;
        }
        try {
            List<String> command = new ArrayList<String>();
            if ("root".equals(System.getProperty("user.name"))) command.addAll(Arrays.asList("runuser", "-u", "prosody", "--"));
            command.addAll(Arrays.asList("prosodyctl", "--config", prosodyConfig.getAbsolutePath(), "register",
                    "u" + user.getInt("user_id"), BackendServer.XMPP_HOST, user.getString("xmpp_password")));
            Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0) System.err.println("prosodyctl register failed for user " + user.getInt("user_id"));
        } catch (Exception e) {
            System.err.println("No XMPP account made: " + e);
        }
    }

    @Override
    public synchronized void notified(JSONObject notification) {
        try {
            Channel channel = channel();
            String queue = notification.getString("recipient_id");
            channel.queueDeclare(queue, true, false, false, null);
            channel.queueBind(queue, EXCHANGE, queue);
            String message = new JSONObject().put("data", notification).toString();
            channel.basicPublish(EXCHANGE, queue, null, message.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.err.println("Push not published: " + e);
            connection = null;
        }
    }

    private synchronized Channel channel() throws Exception {
        if (connection == null || !connection.isOpen()) {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(BROKER_HOST);
            connection = factory.newConnection();
            channel = connection.createChannel();
            channel.exchangeDeclare(EXCHANGE, "direct", true);
        }
        return channel;
    }
}
