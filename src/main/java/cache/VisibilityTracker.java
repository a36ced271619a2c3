package cache;

/**
 * PostsFragment and MessageActivity report here in onResume and onPause; nothing asks whether a
 * screen is in the foreground, so nothing is kept.
 */
public final class VisibilityTracker {
    public static final VisibilityTracker INSTANCE = new VisibilityTracker();

    public void setActive(boolean active) {}
}
