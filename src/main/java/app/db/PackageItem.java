/*
 * Carries one package's fields through getters and setters that store each value as given, with no
 * checks. Strings stay null, ints 0 and trending false until set.
 */
package app.db;

/**
 * A package (sub category) row: a group of frames or backgrounds.
 */
public class PackageItem {
    private int id;
    private String name;
    private String appPackage;
    private String thumbnail;
    private String image;
    private int categoryId;
    private String encodedPath;
    private boolean trending;

    public int getId() {
        return id;
    }

    /**
     * The setter names differ from the getters: setMultiAppsId fills getId, setAppName fills
     * getName and setAppIcon fills getThumbnail.
     */
    public void setMultiAppsId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setAppName(String name) {
        this.name = name;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setAppIcon(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImage() {
        return image;
    }

    /**
     * setAppBanner fills getImage, and setAppIconUrl further down fills getEncodedPath rather than
     * any field of its own name.
     */
    public void setAppBanner(String image) {
        this.image = image;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getEncodedPath() {
        return encodedPath;
    }

    public void setAppIconUrl(String encodedPath) {
        this.encodedPath = encodedPath;
    }

    public boolean isTrending() {
        return trending;
    }

    public void setTrending(boolean trending) {
        this.trending = trending;
    }
}
