/*
 * A mutable row object: each setter stores its argument unchanged and each getter returns it, with
 * no checks. Until set, strings read as null, the id as 0 and trending as false.
 */
package app.db;

/**
 * A frame or background category row.
 */
public class Category {
    private int id;
    private String name;
    private String imageName;
    private String fileName;
    private String folderPath;
    private boolean trending;

    public int getId() {
        return id;
    }

    /**
     * The setter names differ from the getters': setCategoryId fills getId, setCategoryName fills
     * getName and setCategoryIcon fills getImageName.
     */
    public void setCategoryId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setCategoryName(String name) {
        this.name = name;
    }

    public String getImageName() {
        return imageName;
    }

    public void setCategoryIcon(String imageName) {
        this.imageName = imageName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setCategoryBanner(String fileName) {
        this.fileName = fileName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    /**
     * getFolderPath returns what setAppIconUrl stores, and getFileName returns what
     * setCategoryBanner stores.
     */
    public void setAppIconUrl(String folderPath) {
        this.folderPath = folderPath;
    }

    public boolean isTrending() {
        return trending;
    }

    public void setTrending(boolean trending) {
        this.trending = trending;
    }
}
