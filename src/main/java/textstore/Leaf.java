package textstore;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class Leaf {

    public static String fetch(int id) {
        return "textstore.Leaf.fetch(" + id + ")";
    }

    public static String load(int id) {
        return "textstore.Leaf.load(" + id + ")";
    }

    public static String lookup(int id) {
        return "textstore.Leaf.lookup(" + id + ")";
    }

    public static String read(int id) {
        return "textstore.Leaf.read(" + id + ")";
    }

    public static String text(int id) {
        return "textstore.Leaf.text(" + id + ")";
    }

    private Leaf() {
    }
}
