/*
 * Carries one ad settings record between AdDatabase and its callers: getAdvSettings fills it
 * through setters named after the adv_master columns, and callers read it through getters named
 * for their use, such as getIntervalMinutes for auto_time. Flags arrive already converted from
 * stored integers, where any positive value reads as true.
 */
package app.db;

/**
 * The ad settings row of adv_master, as AdDatabase.getAdvSettings() reads it.
 */
public class AdConfig {
    /**
     * Always 1 when read back, since saveAdvSettings stores the row under that fixed id.
     */
    private int adsId;
    private boolean activeAdmob;
    private boolean activeFb;
    private String admobAppId;
    private boolean admobBanner;
    private boolean admobInter;
    private boolean admobMrect;
    private boolean admobRewarded;
    private boolean admobNative;
    private boolean fbBanner;
    private boolean fbInter;
    private boolean fbMrect;
    private boolean fbNative;
    private boolean fbHrNative;
    /**
     * Stays null if, when the row was first inserted, saveAdvSettings stopped at a missing or
     * mistyped JSON key before tiny_url.
     */
    private String tinyUrl;
    private int autoTime;
    private int failedRequest;
    /**
     * Set from the argument passed to saveAdvSettings, not from the JSON.
     */
    private String myUpdateTime;
    private boolean onlineFramesAvailable;

    public void setAdsId(int adsId) {
        this.adsId = adsId;
    }

    public boolean isAdmobEnabled() {
        return activeAdmob;
    }

    public void setActiveAdmob(boolean activeAdmob) {
        this.activeAdmob = activeAdmob;
    }

    public boolean isFacebookEnabled() {
        return activeFb;
    }

    public void setActiveFb(boolean activeFb) {
        this.activeFb = activeFb;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    /**
     * Returns is_admob_banner alone and does not check activeAdmob, so a caller that needs both
     * must also test isAdmobEnabled.
     */
    public boolean isAdmobBannerEnabled() {
        return admobBanner;
    }

    public void setAdmobBanner(boolean admobBanner) {
        this.admobBanner = admobBanner;
    }

    public boolean isAdmobInterstitialEnabled() {
        return admobInter;
    }

    public void setAdmobInter(boolean admobInter) {
        this.admobInter = admobInter;
    }

    public void setAdmobMrect(boolean admobMrect) {
        this.admobMrect = admobMrect;
    }

    public void setAdmobRewarded(boolean admobRewarded) {
        this.admobRewarded = admobRewarded;
    }

    public void setAdmobNative(boolean admobNative) {
        this.admobNative = admobNative;
    }

    public boolean isFacebookBannerEnabled() {
        return fbBanner;
    }

    public void setFbBanner(boolean fbBanner) {
        this.fbBanner = fbBanner;
    }

    public boolean isFacebookInterstitialEnabled() {
        return fbInter;
    }

    public void setFbInter(boolean fbInter) {
        this.fbInter = fbInter;
    }

    public void setFbMrect(boolean fbMrect) {
        this.fbMrect = fbMrect;
    }

    public void setFbNative(boolean fbNative) {
        this.fbNative = fbNative;
    }

    public void setFbHrNative(boolean fbHrNative) {
        this.fbHrNative = fbHrNative;
    }

    public String getShareLink() {
        return tinyUrl;
    }

    public void setTinyUrl(String tinyUrl) {
        this.tinyUrl = tinyUrl;
    }

    /**
     * Returns auto_time exactly as stored; neither this getter nor getAdvSettings converts units.
     */
    public int getIntervalMinutes() {
        return autoTime;
    }

    public void setAutoTime(int autoTime) {
        this.autoTime = autoTime;
    }

    /**
     * Returns failed_request as stored with no range check, so zero or a negative value passes
     * through.
     */
    public int getMaxBannerRetries() {
        return failedRequest;
    }

    public void setFailedRequest(int failedRequest) {
        this.failedRequest = failedRequest;
    }

    public String getLastSyncTime() {
        return myUpdateTime;
    }

    public void setMyUpdateTime(String myUpdateTime) {
        this.myUpdateTime = myUpdateTime;
    }

    public void setOnlineFramesAvailable(boolean onlineFramesAvailable) {
        this.onlineFramesAvailable = onlineFramesAvailable;
    }
}
