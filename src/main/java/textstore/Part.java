package textstore;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class Part {

    public static String fetch(int id) {
        return "textstore.Part.fetch(" + id + ")";
    }

    public static String lookup(int id) {
        return "textstore.Part.lookup(" + id + ")";
    }

    public static String read(int id) {
        return "textstore.Part.read(" + id + ")";
    }

    public static String resolve(int id) {
        return "textstore.Part.resolve(" + id + ")";
    }

    private Part() {
    }
}
