package cache;

/**
 * Whether one of the app's screens is in the foreground: screens set it true in onResume and
 * false in onPause.
 */
public final class VisibilityTracker {
    public static final VisibilityTracker INSTANCE = new VisibilityTracker();

    public volatile boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
