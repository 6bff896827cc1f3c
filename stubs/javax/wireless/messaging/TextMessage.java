package javax.wireless.messaging;

/**
 * Stand-in for the phone's SMS API (JSR-120), which no registry serves: the interface only.
 */
public interface TextMessage extends Message {
    void setPayloadText(String data);
}
