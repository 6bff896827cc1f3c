/*
 * Shows the help or about text in a bordered, paged text box. The text is read once from
 * /res/data/help.txt into static line arrays shared by every instance, showPage picks which array
 * the Pager displays, and paint and handleKey pass through to it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * HelpScreen
 */
public final class HelpScreen {
    /**
     * Sructural data
     */
    private Pager textView; /* Creates and shows the text */
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * text
     */
    private static String[] helpLines;
    private static String[] aboutLines;

    /*---------------------------------------------------------------------------
     * Methods
     *--------------------------------------------------------------------------*/
    public HelpScreen(int xPos, int yPos, int w, int h) {
        x = xPos;
        y = yPos;
        width = w;
        height = h;

        textView = new Pager();
        textView.setBounds(xPos, yPos, w, h);
        textView.align = 0;
    }

    /**
     * Once helpLines is set the file is not read again. If reading fails, helpLines stays null and
     * the next showPage retries.
     */
    public static final void loadText() {
        if (helpLines != null) {
            return;
        }

        // Load the Text
        try {
            ResourceReader reader = ResourceReader.open("/res/data/help.txt");
            String text = reader.text.toString();
            // Each section is the text between its start and end markers, later split into lines
            // at CRLF.
            String help = ResourceReader.extractBetween(text, "help", "endHelp");
            String about = ResourceReader.extractBetween(text, "about", "endAbout");

            helpLines = DrawUtil.splitString(help, "\r\n");
            aboutLines = DrawUtil.splitString(about, "\r\n");
            reader.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    public final void showPage(int page) {
        if (helpLines == null) {
            loadText();
        }

        String[] txt = null;
        // Page 1 is help; any other value shows the about text.
        switch (page) {
            case 1:
                txt = helpLines;
                break;

            default:
                txt = aboutLines;
        }

        textView.setItems(txt);
    }

    public final void paint(Graphics g) {
        GameMain.assets.drawBorderPanel(g, x, y, width, height);
        textView.paint(g);
        // Frame 4 of the button strip, drawn at the bottom right.
        GameScreen.drawButton(g, 4, false);
    }

    /**
     * textView is null afterwards, so paint, showPage and handleKey must not be called after this.
     */
    public final void release() {
        textView = null;
        System.gc();
    }

    public final int handleKey(int key) {
        // Key handling is left to the Pager, and its result is returned unchanged.
        return textView.handleKey(key);
    }
}
