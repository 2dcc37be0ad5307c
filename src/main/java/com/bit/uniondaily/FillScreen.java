/*
 * Full-screen activity with no title that uses Picasso to load the large image of the AdvObj
 * passed as the adv extra, showing default_img while loading and on error.
 */
package com.bit.uniondaily;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.bit.uniondaily.object.AdvObj;
import com.squareup.picasso.Picasso;

public class FillScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.empty);
		ImageView iv = (ImageView)findViewById(R.id.emptyAdv);
		AdvObj advObj = (AdvObj)getIntent().getSerializableExtra("adv");
		// A missing adv extra makes advObj null; the exception is caught, and the view keeps its
		// layout image.
		try{
			Picasso.with(getApplicationContext())
			.load(advObj.getLargeImage())
			.placeholder(R.drawable.default_img)
			.error(R.drawable.default_img)
			.into(iv);
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}
}
