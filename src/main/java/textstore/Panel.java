package textstore;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class Panel {

    public static String load(int id) {
        return "textstore.Panel.load(" + id + ")";
    }

    public static String read(int id) {
        return "textstore.Panel.read(" + id + ")";
    }

    private Panel() {
    }
}
