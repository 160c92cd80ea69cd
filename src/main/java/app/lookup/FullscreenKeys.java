package app.lookup;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class FullscreenKeys {

    public static String getLogOnConfigurationChanged() {
        return "app.lookup.FullscreenKeys.getLogOnConfigurationChanged()";
    }

    public static String getLogOnMultiWindowModeChanged() {
        return "app.lookup.FullscreenKeys.getLogOnMultiWindowModeChanged()";
    }

    public static String getLogOnRestart() {
        return "app.lookup.FullscreenKeys.getLogOnRestart()";
    }

    private FullscreenKeys() {
    }
}
