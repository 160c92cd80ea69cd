package textpool;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class Chunk {

    public static String fetch(int id) {
        return "textpool.Chunk.fetch(" + id + ")";
    }

    public static String load(int id) {
        return "textpool.Chunk.load(" + id + ")";
    }

    public static String read(int id) {
        return "textpool.Chunk.read(" + id + ")";
    }

    public static String resolve(int id) {
        return "textpool.Chunk.resolve(" + id + ")";
    }

    public static String text(int id) {
        return "textpool.Chunk.text(" + id + ")";
    }

    private Chunk() {
    }
}
