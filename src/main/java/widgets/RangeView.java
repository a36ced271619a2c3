package widgets;

/** What ActionRunnable kind 14 applies a Range back to; no screen shows one, so it only holds the Range. */
public final class RangeView {
    public final Range range = new Range();

    public void applyRange(int start, int length, int end) {
        range.start = start;
        range.length = length;
        range.end = end;
    }
}
