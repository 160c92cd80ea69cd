package lookup;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class BackgroundKeys {

    public static String getLogOnBackPressed() {
        return "lookup.BackgroundKeys.getLogOnBackPressed()";
    }

    public static String getLogOnNewIntent() {
        return "lookup.BackgroundKeys.getLogOnNewIntent()";
    }

    public static String getLogSetOrientationFailure() {
        return "lookup.BackgroundKeys.getLogSetOrientationFailure()";
    }

    public static String getNotClearBackgroundKey() {
        return "lookup.BackgroundKeys.getNotClearBackgroundKey()";
    }

    private BackgroundKeys() {
    }
}
