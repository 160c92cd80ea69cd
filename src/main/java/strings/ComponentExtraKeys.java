package strings;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class ComponentExtraKeys {

    public static String targetClassKey() {
        return "strings.ComponentExtraKeys.targetClassKey()";
    }

    private ComponentExtraKeys() {
    }
}
