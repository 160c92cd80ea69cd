package textstore;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class Slice {

    public static String load(int id) {
        return "textstore.Slice.load(" + id + ")";
    }

    public static String lookup(int id) {
        return "textstore.Slice.lookup(" + id + ")";
    }

    public static String resolve(int id) {
        return "textstore.Slice.resolve(" + id + ")";
    }

    private Slice() {
    }
}
