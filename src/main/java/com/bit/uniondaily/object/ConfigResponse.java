/*
 * Gson model of the central config: each field is filled from the JSON key named in its
 * @SerializedName, and the getters and setters only read and write those fields. The link keys
 * match the tags that XMLParserForLink reads from the XML form of the config, while advertisement
 * and config_interval have no XML getter there. @Expose only matters when the Gson instance is
 * built to exclude fields that lack it.
 */
package com.bit.uniondaily.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigResponse {

    @SerializedName("news_link_android")
    @Expose
    private String newsLinkAndroid;
    @SerializedName("ads_link")
    @Expose
    private String adsLink;
    @SerializedName("message_link")
    @Expose
    private String messageLink;
    @SerializedName("config_link")
    @Expose
    private String configLink;
    /**
     * advertisement is kept as its own string, separate from the ads_link URL held in adsLink.
     */
    @SerializedName("advertisement")
    @Expose
    private String advertisement;
    /**
     * Intervals are boxed Integer: a missing key leaves null, and unboxing such a value into an
     * int throws NullPointerException.
     */
    @SerializedName("config_interval")
    @Expose
    private Integer configInterval;
    @SerializedName("message_interval")
    @Expose
    private Integer messageInterval;
    @SerializedName("message_ping_interval")
    @Expose
    private Integer messagePingInterval;

    /**
     * @return The newsLinkAndroid
     */
    public String getNewsLinkAndroid() {
        return newsLinkAndroid;
    }

    /**
     * @param newsLinkAndroid The news_link_android
     */
    public void setNewsLinkAndroid(String newsLinkAndroid) {
        this.newsLinkAndroid = newsLinkAndroid;
    }

    /**
     * @return The adsLink
     */
    public String getAdsLink() {
        return adsLink;
    }

    /**
     * @param adsLink The ads_link
     */
    public void setAdsLink(String adsLink) {
        this.adsLink = adsLink;
    }

    /**
     * @return The messageLink
     */
    public String getMessageLink() {
        return messageLink;
    }

    /**
     * @param messageLink The message_link
     */
    public void setMessageLink(String messageLink) {
        this.messageLink = messageLink;
    }

    /**
     * @return The configLink
     */
    public String getConfigLink() {
        return configLink;
    }

    /**
     * @param configLink The config_link
     */
    public void setConfigLink(String configLink) {
        this.configLink = configLink;
    }

    /**
     * @return The advertisement
     */
    public String getAdvertisement() {
        return advertisement;
    }

    /**
     * @param advertisement The advertisement
     */
    public void setAdvertisement(String advertisement) {
        this.advertisement = advertisement;
    }

    /**
     * @return The configInterval
     */
    public Integer getConfigInterval() {
        return configInterval;
    }

    /**
     * @param configInterval The config_interval
     */
    public void setConfigInterval(Integer configInterval) {
        this.configInterval = configInterval;
    }

    /**
     * @return The messageInterval
     */
    public Integer getMessageInterval() {
        return messageInterval;
    }

    /**
     * @param messageInterval The message_interval
     */
    public void setMessageInterval(Integer messageInterval) {
        this.messageInterval = messageInterval;
    }

    /**
     * @return The messagePingInterval
     */
    public Integer getMessagePingInterval() {
        // Returns null, not 0, when message_ping_interval was absent from the JSON.
        return messagePingInterval;
    }

    /**
     * @param messagePingInterval The message_ping_interval
     */
    public void setMessagePingInterval(Integer messagePingInterval) {
        this.messagePingInterval = messagePingInterval;
    }
}
