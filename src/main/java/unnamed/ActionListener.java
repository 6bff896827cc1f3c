package unnamed;

public interface ActionListener
{
    /**
     * Receives a key code and a key type value.
     */
    void onAction(int keyCode, byte keyType);
}
