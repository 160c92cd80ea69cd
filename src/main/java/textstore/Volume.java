package textstore;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class Volume {

    public static String decode(int id) {
        return "textstore.Volume.decode(" + id + ")";
    }

    public static String fetch(int id) {
        return "textstore.Volume.fetch(" + id + ")";
    }

    public static String load(int id) {
        return "textstore.Volume.load(" + id + ")";
    }

    public static String lookup(int id) {
        return "textstore.Volume.lookup(" + id + ")";
    }

    public static String resolve(int id) {
        return "textstore.Volume.resolve(" + id + ")";
    }

    private Volume() {
    }
}
