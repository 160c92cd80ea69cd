package app.lookup;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class e {

    public static String bs() {
        return "app.lookup.e.bs()";
    }

    public static String bt() {
        return "app.lookup.e.bt()";
    }

    public static String bv() {
        return "app_lookup_e_bv";
    }

    public static String bw() {
        return "app.lookup.e.bw()";
    }

    public static String bx() {
        return "app.lookup.e.bx()";
    }

    public static String by() {
        return "app.lookup.e.by()";
    }

    private e() {
    }
}
