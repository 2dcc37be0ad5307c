/*
 * Describes one issue both as a Gson model and as a row of the ORMLite table tbl_issue. Every
 * field carries @Expose and @DatabaseField, so the same object is read from JSON and saved to the
 * database without conversion. identifier is the row key, so two objects with one identifier refer
 * to the same row. Sorting uses compareTo, which orders issues by their date string through
 * MDate.compare.
 */
package com.bit.uniondaily.object;

import com.bit.uniondaily.system.MDate;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_issue")
public class IssueObj implements Comparable<IssueObj> {
    /**
     * As the id field, identifier is what ORMLite uses to find, update and delete a row.
     */
    @Expose
    @DatabaseField(id = true)
    private String identifier;
    @Expose
    @DatabaseField
    private String idx;
    @Expose
    @DatabaseField
    private String date;
    /**
     * Stored boxed so it may be null; getTimetick unboxes it and throws NullPointerException if it
     * was never set.
     */
    @Expose
    @DatabaseField
    private Long timetick;
    @Expose
    @DatabaseField
    private String cover;
    /**
     * Read from the JSON key issue_name, while the database column keeps ORMLite's default name,
     * the field name issueName.
     */
    @SerializedName("issue_name")
    @Expose
    @DatabaseField
    private String issueName;
    @Expose
    @DatabaseField
    private String files;
    @Expose
    @DatabaseField
    private String folder;
    @Expose
    @DatabaseField
    private String totalsize;
    @Expose
    @DatabaseField
    private String version;
    @Expose
    @DatabaseField
    private String direct_link;
    @Expose
    @DatabaseField
    private String week;
    @Expose
    @DatabaseField
    private String weblink;
    @Expose
    @DatabaseField
    private String previewimage;
    @Expose
    @DatabaseField
    private String previewtext;
    /**
     * A primitive int, so an absent JSON key or a fresh object gives 0, not null.
     */
    @Expose
    @DatabaseField
    private int active;

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public String getWeblink() {
        return weblink;
    }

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

    public long getTimetick() {
        return timetick;
    }

    /**
     * This overload takes a primitive, so setTimetick(5L) picks it, while passing a Long variable
     * picks the overload below, which can also store null.
     */
    public void setTimetick(long timetick) {
        this.timetick = timetick;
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

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    /**
     * Compares dates only: two issues with equal date strings compare as 0 even when their
     * identifiers differ, and what counts as earlier depends on MDate.compare.
     */
    @Override
    public int compareTo(IssueObj another) {
        return MDate.compare(getDate(), another.getDate());
    }

    public String getDirect_link() {
        return direct_link;
    }

    public void setDirect_link(String direct_link) {
        this.direct_link = direct_link;
    }

    public void setTimetick(Long timetick) {
        this.timetick = timetick;
    }
}
