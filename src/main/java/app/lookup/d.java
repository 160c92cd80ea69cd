package app.lookup;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class d {

    public static String bi() {
        return "app.lookup.d.bi()";
    }

    public static String bm() {
        return "app.lookup.d.bm()";
    }

    public static String bn() {
        return "app.lookup.d.bn()";
    }

    public static String bo() {
        return "app.lookup.d.bo()";
    }

    private d() {
    }
}
