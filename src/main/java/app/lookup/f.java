package app.lookup;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class f {

    public static String bo() {
        return "app.lookup.f.bo()";
    }

    public static String bq() {
        return "app.lookup.f.bq()";
    }

    public static String br() {
        return "app_lookup_f_br";
    }

    public static String bt() {
        return "app.lookup.f.bt()";
    }

    private f() {
    }
}
