package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS-billing SDK's payment dialog, a billing service that is not rebuilt. It
 * shows the item and its fee with two commands. Whichever the user picks, it gives the display
 * back to the screen it was handed and answers unpaid: listener.onResult(false).
 */
public final class SmsDialog extends Form implements CommandListener {
    public KeyHandler listener;
    private final MIDlet midlet;
    private final Displayable back;

    public SmsDialog(MIDlet midlet, Displayable back, String gameId, String cpId, String price, String channelId,
            int payType, String name, String desc, String phone) {
        super(name);
        this.midlet = midlet;
        this.back = back;
        append(desc);
        append("\n" + price);
        addCommand(new Command("确定", Command.OK, 1));
        addCommand(new Command("返回", Command.BACK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        Display.getDisplay(midlet).setCurrent(back);
        listener.onResult(false);
    }
}
