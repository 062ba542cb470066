/*
 * Fetches a session reply over HTTP and turns it into a ChannelList for a waiting PairingThread.
 * run() reads the whole body as UTF-8 and strips a leading byte order mark. It then walks the XML
 * with a pull parser and fills the public fields from the tags it recognises. A session boundary,
 * or the end of parsing, turns the gathered ip, port and token into a ServerInfo and clears them.
 * At the end, returnCode decides whether the server list is handed over or only a failure with
 * returnString.
 */
package jp.ralrerio.pairing;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.pairing.ChannelList;
import app.pairing.ServerInfo;
import logging.AppLogger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends one GET to the URL given to open() and parses the XML reply into ServerInfo entries. It
 * reports through listener's result, success and done fields. open() must be called before
 * start(), because run() uses connection at once.
 */
public class LaunchRequestThread extends Thread
{
    /**
     * Built only when the body could be given to the parser; a non-zero return code yields a
     * failure ChannelList that carries no servers.
     */
    public ChannelList result;
    /**
     * Set by open(). run() writes its outcome here and sets done last, which is what ends
     * PairingThread's polling loop.
     */
    public PairingThread listener;
    private String responseBody;
    private String userAgent = "Example Android Client";
    HttpURLConnection connection = null;
    private URL url;

    /**
     * Scratch values for the server currently being parsed. Each is cleared after its ServerInfo
     * is built, except returnCode and returnString.
     */
    public String ip;
    public int port;
    public String securityToken;
    public int clientProfile;
    /**
     * Stays 0 unless a returncode tag is seen, so a reply without one is treated as success.
     */
    public int returnCode;
    public String returnString;
    public String nickName;

    @Override
    public void run()
    {

        responseBody = null;

        // 3.ユーザーエージェントを設定
        connection.setRequestProperty("User-Agent", userAgent);

        // 4.接続にかかるタイムアウトを設定
        connection.setConnectTimeout(4000);
        // Both the connect and each read wait at most 4000 ms. A timeout throws inside the try
        // blocks below and leaves responseBody null.
        connection.setReadTimeout(4000);

        // 5.他の設定
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());

        connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        try
        {
            // 6.リクエストメソッド
            connection.setRequestMethod("GET");
        }
        catch (IOException e)
        { // for GET
        }
        // 7.出力なし (so the request stays a GET)
        connection.setDoOutput(false);
        // 8.入力許可
        connection.setDoInput(true);

        // This default text is logged when getResponseCode throws. A non-200 status replaces it
        // with the code, for example "Launch request failed with status 404".
        String message = "Launch request failed.";
        InputStream input = null;
        StringBuffer sb = null;

        // 9.接続
        try
        {
            int resCode = connection.getResponseCode();

            if (resCode == HttpURLConnection.HTTP_OK)
            {
                try
                {
                    input = connection.getInputStream();

                    sb = new StringBuffer();
                    // readLine drops line breaks, so a body of "<a>\n<b/>" reaches the parser as
                    // "<a><b/>", and text split over lines is joined without a separator.
                    BufferedReader br = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                    String line = null;
                    while ((line = br.readLine()) != null)
                    {
                        sb.append(line);
                    }

                    try
                    {
                        input.close();
                    }
                    catch (Exception e)
                    {
                        // ignore
                    }

                    // Reached only when the whole body was read; any exception while reading
                    // leaves responseBody null.
                    responseBody = sb.toString();
                    AppLogger.debug("GCCLient", responseBody);
                }
                catch (Exception e)
                { // when error
                }
            }
            else
            {
                message = "Launch request failed with status " + String.valueOf(resCode);
                AppLogger.debug("GCClient", message);
            }

        }
        catch (Exception e)
        { // when error
            AppLogger.debug("GCClient", message);

        }
        // Reached on every path, including failed requests, because all exceptions above are
        // caught.
        connection.disconnect();

        XmlPullParser parser = Xml.newPullParser();

        List<ServerInfo> serverlist = new ArrayList<ServerInfo>();

        boolean done = false;
        boolean success = false;

        if (responseBody != null && responseBody.length() > 0)
        {
            // BOMを取り除く
            String firstChar = Integer.toHexString(responseBody.charAt(0));
            if (firstChar.equals("feff"))
            {
                responseBody = responseBody.substring(1);
            }

            try
            {
                StringReader stringReader = new StringReader(responseBody);
                AppLogger.debug("GCCientAPI", stringReader.toString());

                parser.setInput(stringReader);
                // done here means only that the parser accepted the input; malformed XML shows up
                // later, as an exception from next().
                done = true;

            }
            catch (XmlPullParserException e)
            {
                AppLogger.error("GCClient", "Failed to parse the server response.");
            }
        }

        if (done)
        {
            try
            {
                result = null;

                // flag records which field the next text node fills: 1 ip, 2 port, 3 token, 4
                // return code, 5 return string, 6 nick name, 7 client profile, and 99 a session
                // boundary.
                int eventType = parser.getEventType();

                int flag = -1;

                while (eventType != XmlPullParser.END_DOCUMENT)
                {

                    String name = null;

                    switch (eventType)
                    {
                    case XmlPullParser.START_DOCUMENT:
                    {
                        AppLogger.debug("XmlPullParserSample", "Start document");
                        break;
                    }
                    case XmlPullParser.START_TAG:
                    {
                        AppLogger.debug("XmlPullParserSample", "Start tag " + parser.getName());

                        name = parser.getName();

                        // portalIp, portalPort and portalToken set the same slots as ip, port and
                        // securityToken, so either tag spelling fills the same field.
                        if (name.equals("portalIp"))
                        {
                            flag = 1;
                        }

                        if (name.equals("portalPort"))
                        {
                            flag = 2;
                        }

                        if (name.equals("portalToken"))
                        {
                            flag = 3;
                        }

                        if (name.equals("ip"))
                        {
                            flag = 1;
                        }

                        if (name.equals("port"))
                        {
                            flag = 2;
                        }

                        if (name.equals("securityToken"))
                        {
                            flag = 3;
                        }

                        if (name.equals("returncode"))
                        {
                            flag = 4;
                        }

                        if (name.equals("returnstring"))
                        {
                            flag = 5;
                        }

                        if (name.equals("nickName"))
                        {
                            flag = 6;
                        }

                        if (name.equals("clientProfile"))
                        {
                            flag = 7;
                        }

                        // Flag 99 makes the next text node, if no other tag comes first, move the
                        // server gathered so far into serverlist.
                        if (name.equals("session"))
                        {
                            flag = 99;
                        }

                        break;
                    }
                    case XmlPullParser.TEXT:
                    {
                        AppLogger.debug("XmlPullParserSample", "Text " + parser.getText());

                        // Each slot resets flag after one use, so only the first text node after
                        // the tag is taken.
                        if (flag == 1)
                        {
                            ip = parser.getText();
                            flag = -1;
                        }

                        if (flag == 2)
                        {
                            // parseInt throws on text such as " 80" with a space. The exception
                            // jumps to the catch after the loop, which stops parsing.
                            port = Integer.parseInt(parser.getText());
                            flag = -1;
                        }

                        if (flag == 3)
                        {
                            securityToken = parser.getText();
                            flag = -1;
                        }

                        if (flag == 4)
                        {
                            returnCode = Integer.parseInt(parser.getText());
                            flag = -1;
                        }

                        if (flag == 5)
                        {
                            returnString = parser.getText();
                            flag = -1;
                        }

                        if (flag == 6)
                        {
                            nickName = parser.getText();
                            flag = -1;
                        }

                        if (flag == 7)
                        {
                            clientProfile = Integer.parseInt(parser.getText());
                            flag = -1;
                        }

                        if (flag == 99)
                        {
                            // A server is added only when port, ip and token are all set; nickName
                            // and clientProfile are optional here.
                            if (port != 0 && ip != null && securityToken != null)
                            {

                                ServerInfo info = new ServerInfo(ip, port, securityToken, clientProfile, 0, nickName, "xxxxx", null);

                                serverlist.add(info);

                                // Clearing the values lets the next session start empty and keeps
                                // the check after the loop from adding the same server twice.
                                ip = null;
                                port = 0;
                                securityToken = null;
                                nickName = null;
                                clientProfile = 0;

                            }

                        }

                        break;
                    }

                    case XmlPullParser.END_TAG:
                    {
                        AppLogger.debug("XmlPullParserSample", "End tag " + parser.getName());
                        break;
                    }
                    case XmlPullParser.END_DOCUMENT:
                    {
                        if (port != 0)
                        {
                            ServerInfo info = new ServerInfo(ip, port, securityToken, clientProfile, 0, nickName, "xxxxx", null);
                            ip = null;
                            port = 0;
                            securityToken = null;
                            nickName = null;
                            clientProfile = 0;
                            serverlist.add(info);

                        }
                        AppLogger.debug("XmlPullParserSample", "End document");
                        break;
                    }
                    }

                    eventType = parser.next();
                }

            }
            catch (Exception e)
            {
                // A parse error keeps the servers already in serverlist, and the check below can
                // still add the one being gathered.
                AppLogger.debug("XmlPullParserSample", "Error");
            }
            // Adds a last server whose values were gathered but not yet added, for example after a
            // parse error or when no text followed its session tag.
            if (port != 0 && ip != null && securityToken != null)
            {
                ServerInfo info = new ServerInfo(ip, port, securityToken, clientProfile, 0, nickName, "xxxxx", null);
                ip = null;
                port = 0;
                securityToken = null;
                nickName = null;
                clientProfile = 0;
                serverlist.add(info);

            }

            // Example: a returncode of 3 gives a failure ChannelList with returnString and a null
            // list, even if servers were parsed.
            if (returnCode == 0)
            {
                result = new ChannelList(true, returnString, serverlist);
                success = true;
            }
            else
            {
                result = new ChannelList(false, returnString, null);
                success = false;
            }

        }

        // If the body was missing or empty or could not be read as XML, success stays false and
        // listener.result is left unchanged.
        if (success)
        {
            // result is written before the volatile success and done flags, so PairingThread sees
            // result once it sees done.
            listener.result = result;
            listener.success = true;
        }
        else
        {
            listener.success = false;
        }

        listener.done = true;

    }

    /**
     * Only stores the listener and opens the connection object; no request is sent until run(). It
     * returns true on every path.
     */
    public boolean open(PairingThread parent, String url)
    {
        listener = parent;

        try
        {
            this.url = new URL(url);
        }
        catch (MalformedURLException e)
        {
        }

        try
        {
            connection = (HttpURLConnection) this.url.openConnection();
        }
        catch (IOException e)
        {
        }

        return true;
    }

}
