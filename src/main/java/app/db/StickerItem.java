/*
 * Holds one sticker's ids, name and stored path; each setter keeps its value unchanged.
 */
package app.db;

/**
 * A sticker row of sticker_master; the image path is stored encrypted.
 */
public class StickerItem {
    private int id;
    /**
     * StickerPackItem sets its id through a setter of the same name, setStickerAppId.
     */
    private int packId;
    private String imageName;
    private String encodedPath;

    public int getId() {
        return id;
    }

    /**
     * The setter names differ from the getters: setStickerId fills getId, setStickerAppId fills
     * getPackId and setStickerImagePath fills getEncodedPath.
     */
    public void setStickerId(int id) {
        this.id = id;
    }

    public int getPackId() {
        return packId;
    }

    public void setStickerAppId(int packId) {
        this.packId = packId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setStickerImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getEncodedPath() {
        return encodedPath;
    }

    public void setStickerImagePath(String encodedPath) {
        this.encodedPath = encodedPath;
    }
}
