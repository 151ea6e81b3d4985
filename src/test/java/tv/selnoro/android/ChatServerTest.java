package tv.selnoro.android;

import static org.junit.Assert.assertEquals;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import tv.selnoro.android.api.Selnoro;

/** The XMPP accounts that api/user/xmpp hands out chat in a group room on the running server. */
@RunWith(RobolectricTestRunner.class)
public class ChatServerTest {

    static XMPPConnection connect(JSONObject account, ConnectionConfiguration.SecurityMode mode) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration(account.getString("host"), account.getInt("port"));
        config.setSecurityMode(mode);
        XMPPConnection connection = new XMPPTCPConnection(config);
        connection.connect();
        connection.login(account.getString("username"), account.getString("password"));
        return connection;
    }

    static JSONObject xmppAccount(JSONObject user) throws Exception {
        Servers.Result r = new Servers.Result();
        Selnoro.getXMPPHost(user.getString("token"), r);
        return r.await().success;
    }

    @Test
    public void broadcasterRoomCarriesAViewersMessageWithItsSubjects() throws Exception {
        Servers.backend();
        JSONObject host = xmppAccount(BackendApiTest.signUp("fay" + System.nanoTime()));
        JSONObject viewer = xmppAccount(BackendApiTest.signUp("gus" + System.nanoTime()));
        String room = "room" + System.nanoTime() + "@" + host.getString("host_group");

        MultiUserChat hostChat = new MultiUserChat(connect(host, ConnectionConfiguration.SecurityMode.enabled), room);
        hostChat.create(host.getString("username"));
        hostChat.sendConfigurationForm(new Form("submit"));
        BlockingQueue<Packet> received = new ArrayBlockingQueue<Packet>(10);
        hostChat.addMessageListener(received::add);

        MultiUserChat viewerChat = new MultiUserChat(connect(viewer, ConnectionConfiguration.SecurityMode.required), room);
        viewerChat.join(viewer.getString("username"));
        Message message = viewerChat.createMessage();
        message.setBody("hello");
        message.addSubject("user_id", "7");
        viewerChat.sendMessage(message);

        Message got = (Message) received.poll(10, TimeUnit.SECONDS);
        assertEquals("hello", got.getBody());
        assertEquals("7", got.getSubject("user_id"));
    }
}
