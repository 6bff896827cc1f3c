package javax.wireless.messaging;

/**
 * Stand-in for the phone's SMS API (JSR-120), which no registry serves: the interface only, so
 * that SmsSender compiles. No implementation ships; Connector.open("sms://...") fails on the
 * emulator and SmsSender takes its failure path.
 */
public interface Message {
}
