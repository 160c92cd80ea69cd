package strings;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class PackageExtraKeys {

    public static String targetPackageKey() {
        return "strings.PackageExtraKeys.targetPackageKey()";
    }

    private PackageExtraKeys() {
    }
}
