// Stand-in for socket.io-java-client's SocketIOException: a connection error.
package io.socket;

public class SocketIOException extends Exception {
    public SocketIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
