package javax.wireless.messaging;

import javax.microedition.io.Connection;

/**
 * Stand-in for the phone's SMS API (JSR-120), which no registry serves: the interface only.
 */
public interface MessageConnection extends Connection {
    Message newMessage(String type);
}
