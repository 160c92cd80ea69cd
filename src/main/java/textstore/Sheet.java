package textstore;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class Sheet {

    public static String load(int id) {
        return "textstore.Sheet.load(" + id + ")";
    }

    public static String lookup(int id) {
        return "textstore.Sheet.lookup(" + id + ")";
    }

    public static String text(int id) {
        return "textstore.Sheet.text(" + id + ")";
    }

    private Sheet() {
    }
}
