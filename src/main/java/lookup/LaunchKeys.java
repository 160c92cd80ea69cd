package lookup;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class LaunchKeys {

    public static String getCustomClassKey() {
        return "lookup.LaunchKeys.getCustomClassKey()";
    }

    public static String getLogFinish() {
        return "lookup.LaunchKeys.getLogFinish()";
    }

    public static String getLogOnResume() {
        return "lookup.LaunchKeys.getLogOnResume()";
    }

    public static String getOrientationKey() {
        return "lookup.LaunchKeys.getOrientationKey()";
    }

    private LaunchKeys() {
    }
}
