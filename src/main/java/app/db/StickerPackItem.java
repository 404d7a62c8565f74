/*
 * Describes one sticker pack through getters and setters that store each value as given, with no
 * validation. Until set, strings read as null, booleans as false and the count as 0. The four
 * flags are independent fields, so nothing here keeps them consistent with each other or with the
 * sticker count.
 */
package app.db;

/**
 * A sticker pack row of sticker_packs_master.
 */
public class StickerPackItem {
    private int id;
    private String name;
    private String stickerPackage;
    private String wpIcon;
    private String imageName;
    private String folderPath;
    private String banner;
    private boolean trending;
    private boolean forWp;
    private boolean free;
    private boolean downloaded;
    private int stickerCount;

    public int getId() {
        return id;
    }

    /**
     * setStickerAppId fills getId; StickerItem uses the same setter name for the pack id it
     * belongs to.
     */
    public void setStickerAppId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setStickerAppName(String name) {
        this.name = name;
    }

    public String getStickerPackage() {
        return stickerPackage;
    }

    public void setStickerPackage(String stickerPackage) {
        this.stickerPackage = stickerPackage;
    }

    public String getWpIcon() {
        return wpIcon;
    }

    public void setStickerWpIcon(String wpIcon) {
        this.wpIcon = wpIcon;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * setStickerAppIcon fills getImageName, setStickerAppBanner fills getBanner and
     * setStickerWpIcon fills getWpIcon.
     */
    public void setStickerAppIcon(String imageName) {
        this.imageName = imageName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setStickerFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getBanner() {
        return banner;
    }

    public void setStickerAppBanner(String banner) {
        this.banner = banner;
    }

    public boolean isTrending() {
        return trending;
    }

    public void setTrending(boolean trending) {
        this.trending = trending;
    }

    public boolean isForWp() {
        return forWp;
    }

    public void setForWp(boolean forWp) {
        this.forWp = forWp;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getStickerCount() {
        return stickerCount;
    }

    /**
     * getStickerCount returns what setTotalSticker stores. The value is stored on its own, not
     * counted from any list of stickers.
     */
    public void setTotalSticker(int stickerCount) {
        this.stickerCount = stickerCount;
    }
}
