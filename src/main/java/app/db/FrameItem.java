/*
 * Holds one frame's ids, name, path and type through getters and setters that keep values
 * unchanged. Unset ints read as 0 and strings as null.
 */
package app.db;

/**
 * A frame row of frames_master; the path is stored encrypted.
 */
public class FrameItem {
    private int frameId;
    /**
     * Matches a package id; PackageItem sets its own id through a setter of this same name,
     * setMultiAppsId.
     */
    private int multiAppsId;
    private String frameName;
    private String framePath;
    private int frameType;

    public int getFrameId() {
        return frameId;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }

    public int getMultiAppsId() {
        return multiAppsId;
    }

    public void setMultiAppsId(int multiAppsId) {
        this.multiAppsId = multiAppsId;
    }

    public String getFrameName() {
        return frameName;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }

    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }
}
