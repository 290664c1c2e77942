// Stand-in for DDPush's Pusher: sends one push to the push port (16-byte uuid, 2-byte length, message; answer 1 = delivered).
package org.ddpush.im.v1.client.appserver;

import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Pusher {
    private final Socket socket = new Socket();

    public Pusher(String host, int port, int timeoutMillis) throws Exception {
        socket.connect(new InetSocketAddress(host, port), timeoutMillis);
        socket.setSoTimeout(timeoutMillis);
    }

    public boolean push0x20Message(byte[] uuid, byte[] message) throws Exception {
        if (uuid.length != 16 || message.length > 0xFFFF) return false;
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.write(uuid);
        out.writeShort(message.length);
        out.write(message);
        out.flush();
        return socket.getInputStream().read() == 1;
    }

    public void close() throws Exception {
        socket.close();
    }
}
