package textstore;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class Tile {

    public static String decode(int id) {
        return "textstore.Tile.decode(" + id + ")";
    }

    public static String load(int id) {
        return "textstore.Tile.load(" + id + ")";
    }

    public static String lookup(int id) {
        return "textstore.Tile.lookup(" + id + ")";
    }

    public static String read(int id) {
        return "textstore.Tile.read(" + id + ")";
    }

    public static String text(int id) {
        return "textstore.Tile.text(" + id + ")";
    }

    private Tile() {
    }
}
