// Stand-in for com.google.firebase.Timestamp (Firebase is served by no registry); keeps the real range check.
package com.google.firebase;

public final class Timestamp implements Comparable<Timestamp> {
    private final long seconds;
    private final int nanoseconds;

    public Timestamp(long seconds, int nanoseconds) {
        if (nanoseconds < 0 || nanoseconds >= 1000000000)
            throw new IllegalArgumentException("Timestamp nanoseconds out of range: " + nanoseconds);
        if (seconds < -62135596800L || seconds >= 253402300800L)
            throw new IllegalArgumentException("Timestamp seconds out of range: " + seconds);
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public static Timestamp now() {
        long ms = System.currentTimeMillis();
        return new Timestamp(ms / 1000L, (int) (ms % 1000L) * 1000000);
    }

    public long getSeconds() { return seconds; }
    public int getNanoseconds() { return nanoseconds; }

    public int compareTo(Timestamp other) {
        int c = Long.compare(seconds, other.seconds);
        return c != 0 ? c : Integer.compare(nanoseconds, other.nanoseconds);
    }

    public boolean equals(Object o) { return o instanceof Timestamp && compareTo((Timestamp) o) == 0; }
    public int hashCode() { return (int) seconds * 37 + nanoseconds; }
    public String toString() { return "Timestamp(seconds=" + seconds + ", nanoseconds=" + nanoseconds + ")"; }
}
