/*
 * A plain holder for one app's id, image, link and name, with a getter and setter per field. No
 * setter checks or converts its value, so the id reads 0 and each string reads null until set.
 */
package app.db;

/**
 * A promoted app of app_master, listed on the exit screen.
 */
public class AdPlacement {
    private int id;
    private String appImage;
    private String appUrl;
    private String appName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppImage() {
        return appImage;
    }

    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
