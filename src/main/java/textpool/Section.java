package textpool;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class Section {

    public static String lookup(int id) {
        return "textpool.Section.lookup(" + id + ")";
    }

    public static String text(int id) {
        return "textpool.Section.text(" + id + ")";
    }

    private Section() {
    }
}
