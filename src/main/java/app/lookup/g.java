package app.lookup;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class g {

    public static String ao() {
        return "app.lookup.g.ao()";
    }

    public static String au() {
        return "app.lookup.g.au()";
    }

    private g() {
    }
}
