/*
 * Fetches ads in the background by posting app_id, type as img_type, tier as priority and
 * platform_id as JSON to the URL stored in preferences. It parses the reply, saves the slide
 * interval under setting and stores each ad through AdsDAO. doOnPostExecute then broadcasts
 * "my-event" with the message success, which tells banners to reload from the database.
 */
package com.bit.ads.async;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bit.ads.core.BaseAsync;
import com.bit.ads.db.AdsDAO;
import com.bit.ads.object.Ads;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAds extends BaseAsync {

	ArrayList<Ads> objects;
	
	AdsDAO dao;
	
	String app_id;
	String type;
	int tier;
	int platform_id;
	int layout_id;
	
	public GetAds(Context c) {
		super(c);
		objects=new ArrayList<Ads>();
		dao=new AdsDAO(mContext);
	}

	public GetAds(Context c,String app_id, String type,int tier,int platform_id,int layout_id) {	
		super(c);
		
		objects=new ArrayList<Ads>();
		dao=new AdsDAO(mContext);

		this.app_id=app_id;
		this.type=type;
		this.tier=tier;
		this.platform_id=platform_id;
		this.layout_id=layout_id;
		
		catchLog("Ads ID "+this.app_id);
		catchLog("Ads Tier "+this.tier);
		catchLog("Ads Type "+this.type);
	}

	@Override
	protected void doOnBackground() {
		JSONObject json = new JSONObject();
		try {
			json.put("app_id", app_id);
			json.put("img_type", type);
			json.put("priority", tier);
			json.put("platform_id", platform_id);
			
			catchLog("HTTP Ads Json : "+json.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The URL comes from the same key chain as AdBanner.getServerURL, with layout_id as the
		// id.
		String result=post.sendJSON(json, pref.getString("ads_link"+layout_id, pref.getString("ads_link", "http://203.0.113.10/adserver/ads/get_mobile_ads")));

		catchLog("HTTP Ads result : "+result);
		try {
			parseJSON(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseJSON(String input) throws JSONException{
		// If the reply is not a JSON object, this throws before setting or disableAll runs, so the
		// stored ads and interval stay as they were.
		JSONObject object=new JSONObject(input);
		
		edit.putInt("setting", parse.getInt(object, "setting"));
		edit.commit();
		
		JSONArray array_ads=parse.getJSONArray(object, "ads");

		// Every ad of this tier is disabled before the reply is stored, and each ad in the reply
		// is then saved with isActive set to 1.
		dao.disableAll(tier);
		
		for(int i=0;i<array_ads.length();i++){
			JSONObject object_ads=array_ads.getJSONObject(i);
		    Ads ads=new Ads();
			
		    ads.id=parse.getString(object_ads, "adid");
		    ads.photo_url=parse.getString(object_ads, "photo");
		    ads.link_url=parse.getString(object_ads, "url");
		    ads.priority=parse.getInt(object_ads, "priority");
		    ads.isActive=1;
		    
		    objects.add(ads);
		    
		    dao.CRUD(ads);
		}
	}
	
	@Override
	protected void doOnPostExecute() {
		Intent intent = new Intent("my-event");
	    // add data
	    intent.putExtra("message", "success");
	    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

}
