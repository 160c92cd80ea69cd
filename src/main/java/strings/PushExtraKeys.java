package strings;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class PushExtraKeys {

    public static String linkKey() {
        return "strings.PushExtraKeys.linkKey()";
    }

    public static String opensKey() {
        return "strings.PushExtraKeys.opensKey()";
    }

    private PushExtraKeys() {
    }
}
