/*
 * Holds the JSON field names as constants, so code building or reading server JSON uses one
 * spelling for each. The value, not the constant's name, is what goes on the wire: KEY_playerId is
 * "playerId" while KEY_server_id is "server_id", so changing a value changes the field the server
 * sees. As compile-time constants they are copied into the code that uses them, so a changed value
 * reaches that code only when it is rebuilt.
 */
package com.galvivo.core;

/** Field names of the platform server's JSON. */
public final class HiveKeys {
    public static final String KEY_vid = "vid";
    public static final String KEY_playerId = "playerId";
    public static final String KEY_uid = "uid";
    public static final String KEY_did = "did";
    public static final String KEY_appid = "appid";
    public static final String KEY_app_version_display = "app_version_display";
    public static final String KEY_version = "version";
    public static final String KEY_sdk_version = "sdk_version";
    public static final String KEY_game_language = "game_language";
    public static final String KEY_server_id = "server_id";
    public static final String KEY_identifier = "identifier";
    public static final String KEY_app = "app";
    public static final String KEY_country = "country";
    public static final String KEY_language = "language";
    public static final String KEY_model = "model";
    public static final String KEY_notice = "notice";
    public static final String KEY_night = "night";
    public static final String KEY_msg = "msg";
    public static final String KEY_timestamp = "timestamp";
    public static final String KEY_os = "os";
    public static final String KEY_market = "market";
    public static final String KEY_token = "token";
    public static final String KEY_senderId = "senderId";
    public static final String KEY_device = "device";
    public static final String KEY_agreement = "agreement";
    public static final String KEY_timezone = "timezone";
    public static final String KEY_log = "log";
    public static final String KEY_click_time = "click_time";
    public static final String KEY_type_webview = "type_webview";

    /**
     * No instances: the class only carries constants.
     */
    private HiveKeys() {
    }
}
