package app.lookup;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class b {

    public static String bg() {
        return "app_lookup_b_bg";
    }

    public static String bm() {
        return "app.lookup.b.bm()";
    }

    private b() {
    }
}
