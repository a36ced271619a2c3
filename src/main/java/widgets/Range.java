package widgets;

/** A span from start to end on a scale of 0 to length. */
public final class Range {
    public int start;

    public int length;

    public int end;
}
