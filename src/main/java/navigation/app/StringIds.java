/*
 * One public int constant, inlined at compile time into any code that reads it.
 */
package navigation.app;

public final class StringIds {
    public static final int appNameId = 2131952193;
}
