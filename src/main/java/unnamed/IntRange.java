/*
 * An inclusive integer range with step 1, empty when its first value exceeds its last. Every empty
 * range equals every other and hashes to -1; EMPTY is the shared 1..0 instance.
 */
package unnamed;

public final class IntRange extends IntProgression {

	public IntRange(int start, int endInclusive) {
		super(start, endInclusive, 1);
	}

	@Override
	public boolean isEmpty() {
		return getFirst() > getLast();
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof IntRange) {
			// Example: 5..2 equals 1..0 because both are empty.
			return (this.isEmpty() && ((IntRange) other).isEmpty()) || (this.getFirst() == ((IntRange)other).getFirst() && this.getLast() == ((IntRange)other).getLast());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.isEmpty() ? -1 : (31 * this.getFirst() + this.getLast());
	}

	@Override
	public String toString() {
		return (getFirst() + ".." + getLast());
	}

	public static final Companion	Companion = new Companion();
	public static final IntRange	EMPTY;

	public static final class Companion {
		private Companion() {
		}
	}

	static {
        IntRange intRange;
        intRange = new IntRange(1, 0);
        EMPTY = intRange;
    }
}
