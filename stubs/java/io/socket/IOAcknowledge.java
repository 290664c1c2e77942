// Stand-in for socket.io-java-client's IOAcknowledge: answers an event's acknowledgement.
package io.socket;

public interface IOAcknowledge {
    void ack(Object... args);
}
