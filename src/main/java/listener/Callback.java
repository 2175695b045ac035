/*
 * Both methods are bare notifications, with no arguments and no result.
 */
package listener;

/**
 * Back presses and the close button of the countdown, failure and success screens.
 */
public interface Callback {
    void onBack();

    void onDone();
}
