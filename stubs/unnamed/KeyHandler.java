package unnamed;

/**
 * Stand-in for the SMS-billing SDK's result callback, which no registry serves.
 */
public interface KeyHandler {
    void onResult(boolean success);
}
