package strings;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class LogTags {

    public static String notificationMessageTag() {
        return "strings.LogTags.notificationMessageTag()";
    }

    private LogTags() {
    }
}
