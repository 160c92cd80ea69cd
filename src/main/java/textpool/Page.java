package textpool;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class Page {

    public static String fetch(int id) {
        return "textpool.Page.fetch(" + id + ")";
    }

    public static String read(int id) {
        return "textpool.Page.read(" + id + ")";
    }

    public static String text(int id) {
        return "textpool.Page.text(" + id + ")";
    }

    private Page() {
    }
}
