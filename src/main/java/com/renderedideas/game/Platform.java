package com.renderedideas.game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * What the game asks of the phone: web links, the confirm dialog and the score server.
 */
public final class Platform {

    /**
     * Hands the address to the phone's browser.
     */
    public static void openUrl(String url) {
        try {
            // A failed request is only logged.
            GameMIDlet.instance.platformRequest(url);
        } catch (Exception e) {
            System.out.println("Platform.openUrl:" + url + ":" + e);
        }
    }

    /**
     * Yes calls controller.onDialogAccepted(); No calls controller.onDialogDeclined().
     */
    public static void showConfirmDialog(String title, String text) {
        GameMIDlet.instance.showDialog(title, text, "Yes", "No", GameMIDlet.CONFIRM_DIALOG);
    }

    /**
     * Sends the name and score to the score server and returns its reply, or null on any failure.
     * The system property "score.server" (scheme and host, e.g. http://localhost:8099) replaces
     * the scheme and host of url.
     */
    public static String submitScore(String url, String name, String score) {
        String server = System.getProperty("score.server");
        if (server != null) {
            // Keeps url from the first '/' after "//", so only the path and query of url remain.
            url = server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }
        HttpConnection connection = null;
        InputStream in = null;
        try {
            // Both values are encoded, so spaces or '&' in a name cannot split the query.
            connection = (HttpConnection) Connector.open(url + "?name=" + encode(name) + "&score=" + encode(score));
            // A reply other than 200 is treated like a failure.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                body.write(c);
            }
            // The whole body is held in memory and read as UTF-8.
            return new String(body.toByteArray(), "UTF-8");
        } catch (Exception e) {
            System.out.println("Platform.submitScore:" + e);
            return null;
        } finally {
            // Close errors are ignored; the result is already decided.
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void onGameplayLoaded() {
        System.gc();
    }

    public static void onGameplayReleased() {
        System.gc();
    }

    /**
     * URL encoding: letters and digits stay, every other UTF-8 byte becomes %XX.
     */
    private static String encode(String s) throws java.io.IOException {
        byte[] bytes = s.getBytes("UTF-8");
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                out.append((char) c);
            } else {
                // 0x100 | c forces two hex digits: a space gives "120", then "20", then "%20".
                out.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
            }
        }
        return out.toString();
    }
}
