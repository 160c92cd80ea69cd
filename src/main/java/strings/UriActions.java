package strings;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class UriActions {

    public static String uriAction() {
        return "strings.UriActions.uriAction()";
    }

    private UriActions() {
    }
}
