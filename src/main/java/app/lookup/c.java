package app.lookup;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class c {

    public static String cf() {
        return "app_lookup_c_cf";
    }

    public static String cj() {
        return "app.lookup.c.cj()";
    }

    public static String ck() {
        return "app.lookup.c.ck()";
    }

    public static String cn() {
        return "app.lookup.c.cn()";
    }

    private c() {
    }
}
