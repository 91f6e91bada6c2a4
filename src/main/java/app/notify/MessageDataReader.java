/*
 * Reads typed values from the data map of a Firebase RemoteMessage and falls back to a
 * caller-supplied default when the message is null or lacks the key. Each typed getter goes
 * through getRawValue.
 */
package app.notify;

import com.google.firebase.messaging.RemoteMessage;

public abstract class MessageDataReader {

    private static final String TRUE_STRING = "true";
    
    /**
     * Only a present value equal to "true", ignoring case, gives true. Any other value, whether
     * present or absent, returns def. For example, "FALSE" with def true returns true.
     */
    public static boolean getBoolean(String key, RemoteMessage message, boolean def) {
        String value = getRawValue(key, message);
        if (value != null && value.toLowerCase().equals(TRUE_STRING)) {
            return true;
        } else {
            return def;
        }
    }

    /**
     * A present value that is not a decimal int makes parseInt throw NumberFormatException. def is
     * used only when the key is absent or the message is null.
     */
    public static Integer getInteger(String key, RemoteMessage message, Integer def) {
        String value = getRawValue(key, message);
        if (value != null) {
            return Integer.parseInt(value);
        } else {
            return def;
        }
    }

    public static String getString(String key, RemoteMessage message, String def) {
        String value = getRawValue(key, message);
        return value != null ? value : def;
    }

    public static String getRawValue(String key, RemoteMessage message) {
        if (message != null && message.getData().containsKey(key)) {
            return message.getData().get(key);
        }
        return null;
    }

}
