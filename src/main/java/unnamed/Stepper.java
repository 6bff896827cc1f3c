/*
 * Declares a per-tick callback paired with an integer value query.
 */
package unnamed;

public interface Stepper {
    void onTick();

    int getValue();
}
