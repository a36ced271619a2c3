/*
 * Directions a card may leave the stack by or return from.
 */
package app.swipe;

public enum SwipeDirection {
    Left, Right, Top, Bottom
}
