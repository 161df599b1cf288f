/*
 * One public int constant, inlined at compile time into any code that reads it.
 */
package navigation.app;

public final class DrawableIds {
    public static final int splashIconId = 2131165458;
}
