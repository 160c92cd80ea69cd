package app.lookup;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class ExtraKeys {

    public static String getHiveUiActivityChildStyle() {
        return "app.lookup.ExtraKeys.getHiveUiActivityChildStyle()";
    }

    public static String getLogOnCreate() {
        return "app.lookup.ExtraKeys.getLogOnCreate()";
    }

    private ExtraKeys() {
    }
}
