package textpool;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class Block {

    public static String decode(int id) {
        return "textpool.Block.decode(" + id + ")";
    }

    public static String fetch(int id) {
        return "textpool.Block.fetch(" + id + ")";
    }

    public static String load(int id) {
        return "textpool.Block.load(" + id + ")";
    }

    public static String lookup(int id) {
        return "textpool.Block.lookup(" + id + ")";
    }

    public static String read(int id) {
        return "textpool.Block.read(" + id + ")";
    }

    private Block() {
    }
}
