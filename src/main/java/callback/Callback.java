/*
 * Every implementation shown here supplies both methods, and several leave onConfirm empty.
 */
package callback;

/**
 * Buttons and back presses of the message, confirm and web-view dialogs.
 */
public interface Callback {
    void onConfirm();

    void onBack();
}
