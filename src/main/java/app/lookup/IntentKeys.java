package app.lookup;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class IntentKeys {

    public static String getCutoutLetterboxExtra() {
        return "app.lookup.IntentKeys.getCutoutLetterboxExtra()";
    }

    public static String getLogOnPause() {
        return "app.lookup.IntentKeys.getLogOnPause()";
    }

    public static String getLogOnStart() {
        return "app.lookup.IntentKeys.getLogOnStart()";
    }

    public static String getLogOnStop() {
        return "app.lookup.IntentKeys.getLogOnStop()";
    }

    public static String getLogOnWindowFocusChanged() {
        return "app.lookup.IntentKeys.getLogOnWindowFocusChanged()";
    }

    private IntentKeys() {
    }
}
