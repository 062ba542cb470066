/*
 * Holds service endpoints. The two page URLs take their base from the gcclient.server system
 * property, read once when the class loads, or else https plus host.
 */
package app.config;

public class ServiceUrls {
    public static final String host = "server03.example";
    public static String clientVersion = "0x101";
    public static final String startGamePath = "/api_ext2/gc/bmservice/startGame.php";
    /**
     * The trailing question mark lets callers append query parameters directly.
     */
    public static final String purchaseUrl = (System.getProperty("gcclient.server", "https://" + host) + "/smartphone_ui2/singleGameApp/remnant/index_purchase.php?");
    public static final String tvGuideUrl = (System.getProperty("gcclient.server", "https://" + host) + "/smartphone_ui2/singleGameApp/remnant/index_tvguide.php");
}
