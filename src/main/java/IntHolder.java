/**
 * A mutable int box that lets callers pass an int by reference.
 */
public final class IntHolder
{
    public int value;
    public IntHolder() {}
}
