/*
 * Holds one issue's values as plain fields with getters and setters, without Gson or ORMLite
 * annotations. Compared with IssueObj, it keeps the file list in zipfiles, adds the Integer fields
 * dlcover and dlzip, and names the issue name field issue_name. compareTo orders by date string
 * through MDate.compare, the same rule IssueObj uses.
 */
package com.bit.uniondaily.object;

import com.bit.uniondaily.system.MDate;

public class JsonIssue implements Comparable<JsonIssue> {

    private String identifier;
    private String weblink;
    private String folder;
    private String cover;
    private String totalsize;
    private String date;
    private String version;
    private String previewimage;
    private String previewtext;
    private String zipfiles;
    /**
     * Boxed Integer, so dlcover and dlzip stay null until set, and unboxing them before that
     * throws NullPointerException.
     */
    private Integer dlcover;
    private Integer dlzip;
    private String issue_name;


    public String getZipfiles() {
        return zipfiles;
    }

    public void setZipfiles(String zipfiles) {
        this.zipfiles = zipfiles;
    }

    /**
     * Returns the boxed value, which is null if dlcover was never set.
     */
    public Integer getDlcover() {
        return dlcover;
    }

    public void setDlcover(Integer dlcover) {
        this.dlcover = dlcover;
    }

    public Integer getDlzip() {
        return dlzip;
    }

    public void setDlzip(Integer dlzip) {
        this.dlzip = dlzip;
    }

    public String getIssue_name() {
        return issue_name;
    }

    public void setIssue_name(String issue_name) {
        this.issue_name = issue_name;
    }

    /**
     * @return The weblink
     */
    public String getWeblink() {
        return weblink;
    }

    /**
     * @param weblink The weblink
     */
    public void setWeblink(String weblink) {
        this.weblink = weblink;
    }

    /**
     * @return The identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * @param identifier The identifier
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * @return The folder
     */
    public String getFolder() {
        return folder;
    }

    /**
     * @param folder The folder
     */
    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * @return The cover
     */
    public String getCover() {
        return cover;
    }

    /**
     * @param cover The cover
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * @return The totalsize
     */
    public String getTotalsize() {
        return totalsize;
    }

    /**
     * @param totalsize The totalsize
     */
    public void setTotalsize(String totalsize) {
        this.totalsize = totalsize;
    }

    /**
     * @return The date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date The date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return The version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version The version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return The previewimage
     */
    public String getPreviewimage() {
        return previewimage;
    }

    /**
     * @param previewimage The previewimage
     */
    public void setPreviewimage(String previewimage) {
        this.previewimage = previewimage;
    }

    /**
     * @return The previewtext
     */
    public String getPreviewtext() {
        return previewtext;
    }

    /**
     * @param previewtext The previewtext
     */
    public void setPreviewtext(String previewtext) {
        this.previewtext = previewtext;
    }

    /**
     * An alias of getZipfiles, since both read zipfiles: setFiles("a.zip") followed by
     * getZipfiles() returns a.zip.
     */
    public String getFiles() {
        return zipfiles;
    }

    /**
     * Writes zipfiles too, so this and setZipfiles overwrite each other and the last call wins.
     */
    public void setFiles(String zipfiles) {
        this.zipfiles = zipfiles;
    }

    /**
     * Equal date strings compare as 0 whatever the identifiers, so this ordering cannot tell such
     * issues apart.
     */
    @Override
    public int compareTo(JsonIssue another) {
        return MDate.compare(getDate(), another.getDate());
    }

}
