package app.lookup;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class a_2 {

    public static String bn() {
        return "app.lookup.a_2.bn()";
    }

    public static String br() {
        return "app.lookup.a_2.br()";
    }

    public static String bs() {
        return "app.lookup.a_2.bs()";
    }

    private a_2() {
    }
}
