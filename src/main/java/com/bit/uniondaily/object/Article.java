package com.bit.uniondaily.object;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One article of an issue, read from newshub_pages.xml and stored in ORMLite table tbl_article.
 * The id comes from the XML, so reading an issue again updates the same rows.
 */
@DatabaseTable(tableName = "tbl_article")
public class Article {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField(columnName = "issueName")
	private String issueName;
	@DatabaseField
	private String arti_title;
	@DatabaseField
	private String arti_file;
	@DatabaseField
	private String arti_thumb;

	public Article() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIssueName(String issueName) {
		this.issueName = issueName;
	}

	public String getArti_title() {
		return arti_title;
	}

	public void setArti_title(String arti_title) {
		this.arti_title = arti_title;
	}

	public String getArti_file() {
		return arti_file;
	}

	public void setArti_file(String arti_file) {
		this.arti_file = arti_file;
	}

	public String getArti_thumb() {
		return arti_thumb;
	}

	public void setArti_thumb(String arti_thumb) {
		this.arti_thumb = arti_thumb;
	}
}
