/*
 * Boots the game: builds the GameScreen, makes it current, and stores this MIDlet in a static
 * field that GameScreen.quitGame uses to end it. Lifecycle calls pause or resume the game
 * according to SmsPurchaseScreen.sending.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.GameScreen;
import unnamed.SmsPurchaseScreen;

public class MainMIDlet extends MIDlet {
	public static MainMIDlet midlet;
	public static Display display;
	
    public GameScreen game;

    public MainMIDlet() {
    	game = new GameScreen();
    	
		display=Display.getDisplay(this);
		display.setCurrent(game);
		
		MainMIDlet.midlet=this;	
		Config.currentScreen = game;
    }
    public static  String[] url;
    public final void startApp() {
    	if(SmsPurchaseScreen.sending)
    		GameScreen.resumeGame();
    }

    public final void pauseApp() {
    	// The pause page is skipped while a purchase is being sent.
    	if(!SmsPurchaseScreen.sending)
    		GameScreen.pauseGame();
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed(); 
    }

}
