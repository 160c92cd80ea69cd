package strings;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class LaunchIntentStrings {

    public static String launchAction() {
        return "strings.LaunchIntentStrings.launchAction()";
    }

    public static String launchCategory() {
        return "strings.LaunchIntentStrings.launchCategory()";
    }

    private LaunchIntentStrings() {
    }
}
