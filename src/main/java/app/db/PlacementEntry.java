package app.db;

/**
 * An ad placement of placement_master: the unit id stored under a placement name.
 */
public class PlacementEntry {
    private String placementName;
    private String placementId;

    public String getPlacementName() {
        return placementName;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
