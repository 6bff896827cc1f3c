package unnamed;

public interface ActionListener
{
    /**
     * Receives the chosen result and the dialog mode.
     */
    void onAction(int result, byte mode);
}
