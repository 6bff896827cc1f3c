/*
 * Key codes shared by the game, plus press and release callbacks.
 */
package unnamed;

public interface KeyListener {

	int KEY_LEFT = 15;
	int KEY_RIGHT = 16;
	int KEY_UP = 13;
	int KEY_DOWN = 14;
	int KEY_A = 17;
	int KEY_B = 18;
	int KEY_C = 19;

	void onKeyPressed(int keyCode);

	void onKeyReleased(int keyCode);

}
