/*
 * Validates a numeric pairing code, maps it to a pairing server and asks that server for an access
 * token. checkPairingCode checks two trailing check digits and unscrambles six digits with
 * codeTable. It takes the server id from two of those digits, then starts a LaunchRequestThread
 * and polls up to 30 seconds for its callback. onPairingSucceeded saves the server index and token
 * in PairPrefs, which buildConnectUrl reads later. Results and status live in static fields shared
 * by every instance, so concurrent checks overwrite each other's state.
 */
package app.pairing;

import pair.PairPrefs;

import logging.AppLogger;

public class PairingManager {
    private static LaunchRequestThread requestThread;
    private static String accessToken = "";
    private static int serverIndex = -1;
    /**
     * Indexed in step with serverIds: a server id found at position i uses serverHosts[i]. The
     * gcclient.server system property overrides any entry.
     */
    private static String[] serverHosts = new String[]{
            "http://server01.example"
            , "http://server02.example"
            , "https://server03.example"
            , "https://server03.example"
            , "https://server04.example"
            , "https://server05.example"
            , "https://server06.example"
            , "http://172.20.134.11"
            ,"https://server07.example:8443"
            , "http://server08.example"
            , "http://192.168.16.249"
            , "http://192.168.16.243",
            "https://server09.example",
            "https://server10.example",
            "https://server11.example",
            "https://server12.example"
    };
    /**
     * The trailing -1 never matches, because lookup runs only when serverCode is 0 or more.
     */
    private static int[] serverIds = new int[]{
            1
            , 2
            , 3
            , 4
            , 5
            , 6
            , 7
            , 8
            ,9
            ,10
            ,94
            ,95
            ,96
            ,97
            ,98
            ,99
            ,-1
    };
    /**
     * Volatile because the request thread writes them through the callbacks while the calling
     * thread polls them.
     */
    private static volatile boolean finished, succeeded;
    private int[] codeTable;
    private int serverCode;
    /**
     * 0 means ok or in progress, -1 a failed or timed-out request, -100 bad check digits, and -101
     * an unknown server id.
     */
    private static int status;

    /**
     * Builds codeTable[c] = (54 - c) mod 100: i below 55 lands at 54 - i, the rest at 154 - i.
     * Example: codeTable[54] = 0, codeTable[0] = 54, codeTable[99] = 55. Each index from 0 to 99
     * is filled once.
     */
    public PairingManager() {
        codeTable = new int[100];
        for (int i = 0; i < 100; i++) {
            int code = 100 - i - 1 + 55;
            if (code > 99) {
                code -= 100;
            }
            codeTable[code] = i;
        }

        serverCode = -1;
        status = 0;
    }

    public boolean checkPairingCode(String pairingCode) {
        
        long before = System.currentTimeMillis();

        status = 0;
        // Non-numeric input throws NumberFormatException to the caller.
        int code = Integer.parseInt(pairingCode);
        int[] codeStr = new int[8];
        serverCode = -1;

        // check if code is OK
        int codeNoCheckDigit = code / 100 * 100;
        // The last two digits must equal 98 minus (the code with them zeroed) mod 97. Example: 195
        // gives 100 mod 97 = 3, and 98 - 3 = 95 matches.
        int checkDigit = codeNoCheckDigit - codeNoCheckDigit / 97 * 97;
        checkDigit = 98 - checkDigit;

        if (checkDigit == code - codeNoCheckDigit) {
            // Splits the low eight digits into codeStr, least significant first, so codeStr[0] and
            // [1] hold the check digits. Higher digits are dropped.
            int restNum = code;
            for (int i = 0; i < 8; i++) {
                int newNum = restNum / 10;
                codeStr[i] = restNum - newNum * 10;
                restNum = newNum;
            }

            // 23 passes over positions 7 down to 2. Each step replaces the two-digit value
            // codeStr[next]*10+codeStr[i] by its codeTable entry. Position 7 pairs with 2, so
            // positions 2 to 7 form a cycle and the check digits stay untouched.
            for (int n = 0; n < 23; n++) {
                for (int i = 7; i >= 2; i--) {
                    int next = i + 1;
                    if (next >= 8) {
                        next = 2;
                    }
                    int stringIndex = codeStr[next] * 10 + codeStr[i];
                    int newValue = codeTable[stringIndex];
                    codeStr[i] = newValue - newValue / 10 * 10;
                    codeStr[next] = newValue / 10;
                }
            }

            for (int i = 0; i < 4; i++) {
                checkDigit = codeStr[7 - i];
            }

            int checkServerCode = 0;
            // serverCode becomes codeStr[3]*10 + codeStr[2] after unscrambling, so it ranges from
            // 0 to 99.
            for (int i = 0; i < 2; i++) {
                checkServerCode = checkServerCode * 10 + codeStr[3 - i];
            }
            serverCode = checkServerCode;
        }

        if (serverCode >= 0) {
            int serverIndex = -1;
            for (int i = 0; i < serverIds.length; i++) {
                if (serverIds[i] == serverCode) {
                    serverIndex = i;
                    break;
                }
            }

            if (serverIndex >= 0) {
                // Stored statically so that onPairingSucceeded can persist it.
                PairingManager.serverIndex = serverIndex;

                // Cleared before the thread starts so that an earlier result cannot end this wait.
                succeeded = finished = false;

                // %s on an int prints it without leading zeros.
                String connectionUrl = System.getProperty("gcclient.server", serverHosts[serverIndex]) + String.format("/launchportal/virtualGamepad/checkPairingCode.php?pairingCode=%s", code);
                
                requestThread = new LaunchRequestThread(this);
                requestThread.openConnection(connectionUrl);
                requestThread.start();

                // wait for the response for 30 seconds
                for (int i = 0; i < 300; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    if (finished) {
                        break;
                    }
                }
                
                if (succeeded) {
                    // The volatile flag writes in the callback make the thread's parsed return
                    // code visible here.
                    if (requestThread.getReturnCode() != 0) {
                    	status = -1;
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    status = -1;
                    return false;
                }
            }

            status = -101;
            return false; //-- Invalid server.
        }

        status = -100;
        return false; //-- Invalid code.
    }

    /**
     * Called on the request thread. finished is written last, so the poll loop sees succeeded
     * already updated.
     */
    public void onRequestFailed(String returnString) {
        AppLogger.print(returnString);
        succeeded = false;
        finished = true;
    }

    /**
     * Also overwrites the static serverIndex and accessToken with the saved values. The result is
     * therefore meaningful only after a pairing has been persisted.
     */
    public String buildConnectUrl() {
        serverIndex = PairPrefs.getInstance().getServer();
        accessToken = PairPrefs.getInstance().getAccessToken();
        return System.getProperty("gcclient.server", serverHosts[serverIndex]) + String.format("/launchportal/virtualGamepad/VirtualGamepadConnect.php?accessToken=%s", accessToken);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Persists before setting the flags, so once the waiting thread sees success the preferences
     * already hold the new server and token.
     */
    public void onPairingSucceeded(String accessToken) {
        PairPrefs.getInstance().setServer(serverIndex);
        PairPrefs.getInstance().setAccessToken(accessToken);
        succeeded = true;
        finished = true;
    }
}
