/*
 * Contract for objects whose state is advanced by calling update.
 */
package unnamed;

public interface Updatable {

	void update();
}
