/*
 * Robolectric tests for the pairing screen, which signs in with an 8-digit code and starts
 * streaming. Before each test a GameServerStandIn is started, the gcclient.server system property
 * is pointed at it, and the stored server id in PairPrefs is set to -1, which the tests treat as
 * meaning no stored pairing; afterwards the property is cleared and the server closed. start
 * builds the activity with a user, a purchase flag and a playtime, login types a code and presses
 * the button, and await idles the main looper until a screen starts or a new message dialog
 * appears. The tests cover a good code, input rejected locally, a reused code, reusing or clearing
 * a stored pairing, and stored pairings against a plain HTTP server with fixed replies.
 */
package jp.ralrerio.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import gameserver.GameServerStandIn;
import jp.co.ralretro.base.activity.StreamingModeActivity;
import pair.PairPrefs;

@RunWith(RobolectricTestRunner.class)
public class PairingActivityTest {
    private GameServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new GameServerStandIn();
        // The app reads the server address from this property, so it must be set before any
        // activity starts.
        System.setProperty("gcclient.server", server.baseUrl());
        // PairPrefs is a shared instance that outlives each test; without this reset, a pairing
        // saved by one test would make the next start ask the stored-pairing question.
        PairPrefs.getInstance().setServer(-1);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("gcclient.server");
        server.close();
    }

    private pairingActivity start() {
        // assertStartsStreaming expects the userId to come back as the userinfo extra and playtime
        // as 30.
        Intent intent = new Intent().setClassName("jp.ralrerio.app", pairingActivity.class.getName())
                .putExtra("userId", "0123456789AB").putExtra("purchase", false).putExtra("playtime", 30);
        return Robolectric.buildActivity(pairingActivity.class, intent).setup().get();
    }

    private void login(pairingActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.pairing_code_input)).setText(code);
        ((Button) activity.findViewById(R.id.login_button)).performClick();
    }

    /** Runs the UI thread until the activity starts another screen or a new dialog shows. */
    private AlertDialog await(pairingActivity activity, AlertDialog before) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds. A dialog ends the wait only if it is not
        // the one passed as before and it has a message, which skips the progress dialog. On
        // timeout the latest dialog is returned anyway, which may still be before.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Peeking leaves the intent queued for assertStartsStreaming, which takes it.
            if (Shadows.shadowOf(activity).peekNextStartedActivity() != null || (latest != before && latest != null && message(latest) != null)) {
                return latest;
            }
            Thread.sleep(50);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog's message; null for the progress dialog, which shows a view instead. */
    private String message(AlertDialog dialog) {
        try {
            // getMessage has no text for a dialog that shows a view, so the NullPointerException
            // becomes null, which await treats as still waiting.
            return Shadows.shadowOf(dialog).getMessage().toString();
        } catch (NullPointerException e) {
            return null;
        }
    }

    private void assertStartsStreaming(pairingActivity activity) {
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamingModeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("127.0.0.1", started.getStringExtra("hostname"));
        assertEquals(server.gamePort(), started.getIntExtra("port", 0));
        // Only VirtualGamepadConnect hands out INPUTONLY- tokens, so this prefix shows the session
        // came through pairing rather than through startGame.
        assertTrue(started.getStringExtra("securitytoken").startsWith("INPUTONLY"));
        assertEquals("0123456789AB", started.getStringExtra("userinfo"));
        assertEquals(30, started.getIntExtra("playtime", 0));
        // The activity must also save the session host under IPADDR in the PREACCESS preferences.
        assertEquals("127.0.0.1", activity.getSharedPreferences("PREACCESS", 0).getString("IPADDR", null));
    }

    @Test
    public void validCodeStartsStreamingWithTheSession() throws Exception {
        pairingActivity activity = start();
        // issuePairingCode makes a fresh code that the server accepts once.
        login(activity, server.issuePairingCode());
        await(activity, null);
        assertStartsStreaming(activity);
        // A successful pairing must store a server id other than -1.
        assertTrue(PairPrefs.getInstance().getServer() != -1);
    }

    @Test
    public void badInputShowsItsOwnMessageWithoutARequest() throws Exception {
        // Each row is an input and its expected message: an empty code gives pairing_empty, seven
        // digits or a letter give pairing_bad_format, and 12345600, eight digits the server never
        // issued, gives pairing_invalid_code from the app's own check.
        Object[][] cases = {{"", R.string.pairing_empty}, {"1234567", R.string.pairing_bad_format}, {"12a45678", R.string.pairing_bad_format}, {"12345600", R.string.pairing_invalid_code}};
        for (Object[] c : cases) {
            pairingActivity activity = start();
            // Dialogs from the previous row's activity are still the latest, so each is recorded
            // and skipped by await.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            login(activity, (String) c[0]);
            AlertDialog dialog = await(activity, before);
            // The input is passed as the assertion message, so a failure names its row.
            assertEquals((String) c[0], activity.getString((Integer) c[1]), message(dialog));
        }
        // An empty prefix matches any line, so a null after 10 ms shows that no session line
        // reached the server's game socket.
        assertNull(server.awaitLine("", 10));
    }

    @Test
    public void codeTheServerRefusesShowsTheFailure() throws Exception {
        // The server removes a code once it accepts it, so the second login with the same code is
        // refused with returncode 1 and must show pairing_failed.
        String code = server.issuePairingCode();
        pairingActivity first = start();
        login(first, code);
        await(first, null);
        assertNotNull(Shadows.shadowOf(first).getNextStartedActivity());
        // The reset sends the second activity to code entry instead of the stored-pairing
        // question.
        PairPrefs.getInstance().setServer(-1);
        pairingActivity again = start();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        login(again, code);
        assertEquals(again.getString(R.string.pairing_failed), message(await(again, before)));
    }

    @Test
    public void storedPairingReconnectsOrIsCleared() throws Exception {
        pairingActivity first = start();
        login(first, server.issuePairingCode());
        await(first, null);
        assertNotNull(Shadows.shadowOf(first).getNextStartedActivity());

        // The first pairing left a server id in PairPrefs, so this start shows the stored-pairing
        // question once the looper idles.
        pairingActivity reconnect = start();
        ShadowLooper.idleMainLooper();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reconnect.getString(R.string.pairing_stored_question), message(question));
        // Yes reconnects with the stored access token, which the server issued, so streaming
        // starts with a new INPUTONLY token.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(reconnect, question);
        assertStartsStreaming(reconnect);

        pairingActivity cancel = start();
        ShadowLooper.idleMainLooper();
        question = ShadowAlertDialog.getLatestAlertDialog();
        // No opens a second confirmation; its positive button must clear the pairing, leaving
        // server id -1 and no access token.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cancel.getString(R.string.pairing_cancel_question), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, PairPrefs.getInstance().getServer());
        assertNull(PairPrefs.getInstance().getAccessToken());
    }

    @Test
    public void storedPairingReadsAnIndentedReplyAndFailsAtOnceOnAnEmptyOne() throws Exception {
        // The reply has line breaks and indentation around its elements and points at the server's
        // game port; the app must still read the return code, ip, port and token.
        String indented = "<?xml version=\"1.0\"?>\n<response>\n  <returncode>0</returncode>\n  <session>\n"
                + "    <clientProfile>0</clientProfile>\n    <ip>127.0.0.1</ip>\n    <port>" + server.gamePort() + "</port>\n"
                + "    <securityToken>INPUTONLY-1</securityToken>\n  </session>\n</response>\n";
        // The empty reply comes second, and with no body the app must show
        // connect_net_wifi_invalid instead of streaming.
        for (String reply : new String[]{indented, ""}) {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // A one-off HttpServer on a free loopback port answers every path with the same body,
            // taking the place of the portal for this round.
            HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            portal.createContext("/", exchange -> {
                // A length of -1 means no response body, so the empty case sends a 200 with
                // nothing after the headers.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream stream = exchange.getResponseBody()) {
                    stream.write(body);
                }
            });
            portal.start();
            try {
                System.setProperty("gcclient.server", "http://127.0.0.1:" + portal.getAddress().getPort());
                // Stored server 0 and the token "stored" make the activity ask the stored-pairing
                // question without any earlier login; this server ignores the token.
                PairPrefs.getInstance().setServer(0);
                PairPrefs.getInstance().setAccessToken("stored");
                pairingActivity activity = start();
                ShadowLooper.idleMainLooper();
                AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
                question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                AlertDialog dialog = await(activity, question);
                if (body.length > 0) {
                    assertStartsStreaming(activity);
                } else {
                    assertEquals(activity.getString(R.string.connect_net_wifi_invalid), message(dialog));
                }
            } finally {
                // Stopping in finally frees the port even when an assertion fails, before the next
                // reply is tried.
                portal.stop(0);
            }
        }
    }
}
