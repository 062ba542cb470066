/*
 * Serializable record of a server's display name, numeric id and URL. The values are set once in
 * the constructor and read through getters, with no setters.
 */
package app.pairing;

import java.io.Serializable;

public class ServerInfo implements Serializable {
    private String name;
    private int id;
    private String url;

    public ServerInfo(String name, int id, String url, int platform, int icon, String keywords, String goodsId, String adminMail) {
        this.name = name;
        this.id = id;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
