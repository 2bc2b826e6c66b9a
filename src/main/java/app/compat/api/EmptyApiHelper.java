package app.compat.api;

public final class EmptyApiHelper {

    /**
     * Do nothing.
     */
    public static void noop() {
        // do nothing.
    }
}
