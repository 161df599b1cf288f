/*
 * Two public int constants, inlined at compile time into any code that reads them.
 */
package navigation.app;

public final class LayoutIds {
    public static final int mainLayoutId = 2131230946;
    public static final int modalLayoutId = 2131230947;
}
