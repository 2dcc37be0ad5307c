/*
 * Advertisement record used by both Gson and ORMLite. Fields marked @Expose are the ones Gson maps
 * when it is set to require that annotation, and the same fields are columns of tbl_adv with id as
 * the primary key. The two image fields keep their snake_case JSON keys through @SerializedName.
 */
package com.bit.uniondaily.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An advertisement from /adv/json, stored in ORMLite table tbl_adv. Serializable for FillScreen's
 * "adv" extra.
 */
@DatabaseTable(tableName = "tbl_adv")
public class AdvObj implements Serializable {
	/**
	 * Fixing the serial version keeps a serialized copy readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	@DatabaseField(id = true)
	private String id;
	@Expose
	@DatabaseField(columnName = "type")
	private String type;
	/**
	 * Maps the JSON key small_image; the column name defaults to the field name.
	 */
	@SerializedName("small_image")
	@Expose
	@DatabaseField
	private String small_image;
	@SerializedName("large_image")
	@Expose
	@DatabaseField
	private String large_image;
	@Expose
	@DatabaseField(columnName = "active")
	private int active;

	public String getSmallImage() {
		return small_image;
	}

	public String getLargeImage() {
		return large_image;
	}
}
