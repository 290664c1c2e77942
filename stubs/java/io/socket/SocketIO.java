// Stand-in for socket.io-java-client's SocketIO: hands the connection on to socket.io-client (io.socket.client).
package io.socket;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.thread.EventThread;

/** All work and all IOCallback calls run in order on socket.io-client's event thread. */
public class SocketIO {
    private URL url;
    private volatile Socket socket;

    public SocketIO() {
    }

    public SocketIO(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    public void connect(String url, IOCallback callback) throws MalformedURLException {
        this.url = new URL(url);
        connect(callback);
    }

    public void connect(final IOCallback callback) {
        final String u = url.toString();
        EventThread.exec(() -> {
            if (socket != null && socket.isActive()) return;
            Socket s = socket = IO.socket(URI.create(u));
            s.on(Socket.EVENT_CONNECT, a -> callback.onConnect());
            s.on(Socket.EVENT_DISCONNECT, a -> callback.onDisconnect());
            s.on(Socket.EVENT_CONNECT_ERROR, a -> {
                Object e = a.length > 0 ? a[0] : null;
                callback.onError(new SocketIOException(String.valueOf(e), e instanceof Throwable ? (Throwable) e : null));
            });
            // Every incoming event, message events included, goes to on, and onMessage is never
            // called here, whereas the library's client reports plain messages through onMessage.
            s.onAnyIncoming(a -> {
                int n = a.length;
                IOAcknowledge ack = x -> { };
                if (n > 1 && a[n - 1] instanceof Ack) ack = ((Ack) a[--n])::call;
                callback.on(String.valueOf(a[0]), ack, Arrays.copyOfRange(a, 1, n));
            });
            s.connect();
        });
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.connected();
    }

    public void emit(String event, Object... args) {
        EventThread.exec(() -> {
            if (socket != null) socket.emit(event, args);
        });
    }

    public void emit(String event, IOAcknowledge ack, Object... args) {
        EventThread.exec(() -> {
            if (socket != null) socket.emit(event, args, ack::ack);
        });
    }

    public void disconnect() {
        EventThread.exec(() -> {
            if (socket != null) socket.disconnect();
        });
    }
}
