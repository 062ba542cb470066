/*
 * Runs one pairing HTTP GET on its own thread and reports the result to a PairingManager.
 * openConnection must be called before start so that run has a connection. run sends the request
 * with 4-second timeouts and reads the body only on HTTP 200. It then strips a byte order mark and
 * pulls returncode, returnstring and accessToken out of the XML. Every completed run ends in one
 * listener call, and getReturnCode exposes the parsed code afterwards.
 */
package app.pairing;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import logging.AppLogger;

public class LaunchRequestThread extends Thread {
    HttpURLConnection connection = null;
    private String responseBody;
    private URL url;
    PairingManager listener;
    private int returnCode;
    private String returnString;
    private String accessToken;
    private String userAgent;

    @Override
    public void run() {
        // Becomes true only when an accessToken element was parsed.
        boolean isSuccess = false;
        responseBody = null;

        // Setup the connection properties.
        connection.setRequestProperty("User-Agent", userAgent);
        // Connect and read each give up after 4000 ms, well within the caller's 30-second wait.
        connection.setConnectTimeout(4000);
        connection.setReadTimeout(4000);

        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        // A failure here is swallowed. GET is HttpURLConnection's default method anyway.
        try {
            // Set the request method to GET
            connection.setRequestMethod("GET");
        } catch (IOException e) {
            // Ignore for now.
        }

        connection.setDoOutput(false);
        connection.setDoInput(true);

        // msg is the fallback failure text used when the server gives no returnstring. It gains
        // the status code when one was received.
        String msg = "Launch request failed.";
        boolean hasResponseCode = false;
        int responseCode = 0;
        // getResponseCode performs the request. A network error leaves hasResponseCode false and
        // falls into the failure branch.
        try {
            responseCode = connection.getResponseCode();
            hasResponseCode = true;
        } catch (Exception e1) {
            // ignore this exception
        }
        if (hasResponseCode && responseCode == HttpURLConnection.HTTP_OK) {
            try {
                InputStream is = connection.getInputStream();

                StringBuffer sb = new StringBuffer();

                // Lines are appended without their line breaks.
                BufferedReader bl = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String t = null;
                while ((t = bl.readLine()) != null) {
                    sb.append(t);
                }
                try {
                    is.close();
                } catch (Exception e) {
                    // ignore the exception
                }

                // An exception while reading leaves responseBody null, which later reports failure
                // with msg.
                responseBody = sb.toString();
                AppLogger.debug("GCCLient", responseBody);
            } catch (Exception e) {
                // ignore the exception
            }
        } else {
            if (hasResponseCode) {
                msg = "Launch request failed with status " + String.valueOf(responseCode);
            }
            AppLogger.debug("GCClient", msg);
        }
        connection.disconnect();

        XmlPullParser parser = Xml.newPullParser();
        if (responseBody != null) {
            // Strip a leading byte order mark.
            if (responseBody.length() > 0) {
                // Only the character U+FEFF renders as feff, so no other leading character is
                // removed.
                String byte0 = Integer.toHexString(responseBody.charAt(0));
                if (byte0.equals("feff")) {
                    responseBody = responseBody.substring(1);
                }
            }
            boolean inputSet = true;
            try {
                parser.setInput(new StringReader(responseBody));
            } catch (XmlPullParserException e) {
                AppLogger.error("GCClient", "Failed to parse the server response.");
                inputSet = false;
            }
            if (inputSet) {
                try {
                    int eventType = parser.getEventType();
                    // target records which of the three elements was opened last: 1 for
                    // returncode, 2 for returnstring, 3 for accessToken. The next TEXT event is
                    // stored in the matching field and target resets to -1, so text in other
                    // elements is ignored.
                    int target = -1;
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        String name;
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                AppLogger.debug("XmlPullParserSample", "Start document");
                                break;
                            case XmlPullParser.START_TAG:
                                AppLogger.debug("XmlPullParserSample", "Start tag " + parser.getName());
                                name = parser.getName();
                                if (name.equals("returncode")) {
                                    target = 1;
                                }

                                if (name.equals("returnstring")) {
                                    target = 2;
                                }

                                if (name.equals("accessToken")) {
                                    target = 3;
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                AppLogger.debug("XmlPullParserSample", "End tag " + parser.getName());
                                break;
                            case XmlPullParser.TEXT:
                                AppLogger.debug("XmlPullParserSample", "Text " + parser.getText());

                                if (target == 1) {
                                    // A non-numeric returncode throws NumberFormatException. It is
                                    // caught below and stops parsing at that point.
                                    returnCode = Integer.parseInt(parser.getText());
                                    target = -1;
                                }

                                if (target == 2) {
                                    returnString = parser.getText();
                                    target = -1;
                                }

                                if (target == 3) {
                                    accessToken = parser.getText();
                                    target = -1;
                                }
                                break;
                        }
                        eventType = parser.next();
                    }
                } catch (Exception e) {
                    // A parse error ends the loop but keeps the fields already filled, so success
                    // still depends only on whether accessToken was read.
                    AppLogger.debug("XmlPullParserSample", "Error");
                }
                if (accessToken != null) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                    // -999 marks a response without a token and is what getReturnCode reports in
                    // that case.
                    returnCode = -999;
                }
            }
        }

        // Example: a token with returncode 0 calls onPairingSucceeded. A token with returncode 3
        // calls onRequestFailed with returnstring. No token passes returnstring, or msg if that is
        // absent.
        if (isSuccess) {
            if (returnCode != 0) {
                listener.onRequestFailed(returnString);
            } else {
                listener.onPairingSucceeded(accessToken);
            }
        } else {
            listener.onRequestFailed(returnString != null ? returnString : msg);
        }
    }

    /**
     * Sets a fixed User-Agent. The URL and connection stay unset until openConnection.
     */
    public LaunchRequestThread(PairingManager handler) {
        userAgent = "Sample Android Client";
        listener = handler;
        url = null;
    }

    /**
     * Defaults to 0, so a response with a token but no returncode element counts as success.
     */
    public int getReturnCode() {
        return returnCode;
    }

    /**
     * Parses the URL and creates, without connecting, the HttpURLConnection that run uses; the
     * request itself is sent in run.
     */
    public boolean openConnection(String urlString) {

        try {
            url = new URL(urlString);
        } catch (MalformedURLException e1) {
        }

        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
        }
        return true;

    }
}
