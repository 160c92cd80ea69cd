package textpool;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class Segment {

    public static String fetch(int id) {
        return "textpool.Segment.fetch(" + id + ")";
    }

    public static String lookup(int id) {
        return "textpool.Segment.lookup(" + id + ")";
    }

    private Segment() {
    }
}
