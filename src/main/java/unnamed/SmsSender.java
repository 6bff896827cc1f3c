/*
 * Runs an SMS step on a background thread and hands the result to a SmsPurchaseScreen when polled.
 * request starts the thread and marks the request pending. The thread opens an sms connection to
 * address, builds a text message with the payload, closes the connection and sets sent, also
 * setting cancelled on failure. flush must be called repeatedly; once pending and sent are both
 * true it reports requestCode, or -1 when cancelled, and clears all three flags.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
    private String message;
    private String address;
    private SmsPurchaseScreen listener;
    private int requestCode;
    private boolean sent;
    private boolean cancelled;
    private boolean pending;

    // perform async send
    private final void sendSms() {
        // Marks the purchase screen as sending and pauses music before the thread starts.
        SmsPurchaseScreen.sending = true;
        GameScreen.pauseMusic();

        new Thread() {
            private final SmsSender sender = SmsSender.this;

            public final void run() {
                MessageConnection msgconn = null;
                Object textmsg = null;
                try {
                    String url = "sms://" + SmsSender.getAddress(this.sender);
                    msgconn = (MessageConnection) Connector.open(url);
                    TextMessage msg = (TextMessage) msgconn.newMessage("text");
                    msg.setPayloadText(SmsSender.getMessage(this.sender));
                    MessageConnection opened = msgconn;
                    msgconn.close();
                    SmsSender.setSent(this.sender, true);
                } catch (Exception ex) {
                    try {
                        SmsSender.setCancelled(this.sender, true);
                        if (msgconn != null) {
                            msgconn.close();
                        }
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                } finally {
                    // sent is set here on every path, so a failure also reaches flush, with
                    // cancelled true.
                    SmsSender.setSent(this.sender, true);
                    System.gc();
                }

            }
        }.start();
    }

    // deliver result to listener
    public final void flush() {
        if (this.pending && this.sent) {
            if (!this.cancelled) {
                // On success the listener's step advances before onChoice gets the request code.
                ++this.listener.step;
                this.listener.onChoice(this.requestCode);
            } else {
                this.listener.onChoice(-1);
            }

            this.sent = false;
            this.cancelled = false;
            this.pending = false;
        }
    }


    public final void request(int code) {
        this.sendSms();
        // Set after the thread starts; flush waits for pending, so a result from a fast thread is
        // held until then.
        this.requestCode = code;
        this.pending = true;
    }

    public static final String getAddress(SmsSender sender) {
        return sender.address;
    }

    public static final String getMessage(SmsSender sender) {
        return sender.message;
    }

    public static final boolean setSent(SmsSender sender, boolean sent) {
        sender.sent = sent;
        return sent;
    }

    public static final boolean setCancelled(SmsSender sender, boolean cancelled) {
        sender.cancelled = cancelled;
        return cancelled;
    }
}
