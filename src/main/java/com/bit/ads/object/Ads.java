package com.bit.ads.object;

/** One ad of the banner, as stored in the ads table. */
public class Ads {

	public String id;
	public String photo_url;
	public String link_url;
	public int priority;
	public int isActive;

}
