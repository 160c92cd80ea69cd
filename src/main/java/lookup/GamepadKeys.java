package lookup;

/** Stand-in for hidden strings: each accessor returns a stable opaque token naming the accessor itself, never the hidden text. */
public final class GamepadKeys {

    public static String getActivityIndexKey() {
        return "lookup.GamepadKeys.getActivityIndexKey()";
    }

    public static String getLogOnRequestPermissionsResult() {
        return "lookup.GamepadKeys.getLogOnRequestPermissionsResult()";
    }

    public static String getNoGamepadCursorKey() {
        return "lookup.GamepadKeys.getNoGamepadCursorKey()";
    }

    private GamepadKeys() {
    }
}
