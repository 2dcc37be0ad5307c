/*
 * Downloads one issue as a zip file on a background thread and reports its progress through a
 * notification and local broadcasts. onPreExecute sets the shared "Downloading" preference and
 * posts an ongoing notification. doInBackground POSTs two form fields to the address given to
 * execute(), streams a 200 reply into issueName.zip under the app's issues folder, and publishes
 * percentages. onProgressUpdate forwards only rising values. Each of the three catch blocks sets
 * error, calls SendError and cancels the task, and onCancelled then clears the flag and deletes
 * the zip.
 */
package com.bit.uniondaily.system;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bit.uniondaily.Home;
import com.bit.uniondaily.object.IssueObj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class IssuesDownload1 extends AsyncTask<String, String, String>{
	private final HttpClient httpclient = new DefaultHttpClient();
	private HttpResponse response;
	final HttpParams params = httpclient.getParams();
	private String content = null;
	private boolean error = false;
	private Context ctx;
	private String issueName;
	/**
	 * Highest percentage shown so far; it starts at 0, so the first positive value is forwarded.
	 */
	private volatile int count;
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;
	private IssueObj issuesObj;
	private NotificationHelper notificationHelper;
	//timeout of connection
	private static final int CONNECTION_TIMEOUT = 3 * 1000;
	
	//timeout of waiting data
	private static final int WAIT_TIMEOUT = 30 * 1000;
	public IssuesDownload1(Context ctx,String issueURL,Home home,View panel,TextView tv,ProgressBar pb,View panel2) {
	}
	
	/**
	 * The issue name is used for the notification text and the zip file name. The address fetched
	 * comes from execute().
	 */
	public IssuesDownload1(Context ctx,String issueName,IssueObj obj) {
		this.ctx = ctx;
		this.issueName = issueName;
		this.issuesObj = obj;
		// The preferences and editor are taken here, on the calling thread, so onPreExecute can
		// write the flag with no more setup.
		this.pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		this.edit = pref.edit();
		notificationHelper = new NotificationHelper(ctx);
		setDownloadingState();

	}
	
	public void setDownloadingState(){

	}
	
	public void cancelDownloadingState(){

	}

	@Override
	protected void onPreExecute() {
		// The "Downloading" flag is set only when NetworkListener reports a connection, but the
		// notification below is posted either way; commit writes it synchronously.
		if(NetworkListener.isOnline(ctx)){
			edit.putBoolean("Downloading", true).commit();
		}
		notificationHelper.createNotification(issueName+" is start downloading", issueName, "Downloading...");
	}
	
	@Override
	protected String doInBackground(String... data) {
		
		String param1 = "abc";
		String param2 = "xyz";
		
		try {

			 // Only the first execute() argument is read.
			 String URL = data[0];

			 //set timeout
			 HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			 // Allows 3 s to connect, 30 s per socket read and 30 s to obtain a pooled connection;
			 // a timeout throws and lands in the catches below.
			 HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
			 ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
			 
			 Log.v("issueurl",URL);
		        // create post connection
		        HttpPost httppost = new HttpPost(URL);
		        // initializing parameters
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("param1", param1)); 
		        nameValuePairs.add(new BasicNameValuePair("param2", param2));
		        // add parameters to post request
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        // sending request
		        response = httpclient.execute(httppost);
		        
		        StatusLine statusLine = response.getStatusLine();
		        // Only a 200 reply is saved. Any other status closes the body and becomes an
		        // IOException, so it takes the same error path as a network failure.
		        if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		            
		            /*if directory not created,create them*/
		        	if(!new File("/data/data/com.bit.uniondaily/issues").exists()){
					  String PATH = "/data/data/com.bit.uniondaily/issues";
					  new File(PATH).mkdirs();
					} 
		        	
		    		InputStream in = response.getEntity().getContent();
		    		     
		    		// An existing zip with the same issue name is overwritten.
		    		OutputStream out = new FileOutputStream("/data/data/com.bit.uniondaily/issues/"+issueName+".zip");
		    		try {
		    			int lengthOfFile = (int)response.getEntity().getContentLength();
		    			byte buf[]=new byte[1024];
		    			// total is a long so that total*100 cannot overflow int on large files.
		    			long total = 0;
		    			int len1=0;

		    			while((len1=in.read(buf))!=-1){
		    				total +=len1;
		    				// Percentage of Content-Length read so far, e.g. 512 KB of a 2048 KB
		    				// file gives 51200/2048 = 25.
		    				publishProgress(""+(int)((total*100)/lengthOfFile));
		    				out.write(buf, 0,len1);
		    			}

		    			out.flush();
		    		} finally {
		    			// The streams close even when a read or write throws, and the exception
		    			// still reaches the catches below.
		    			out.close();
		    			in.close();
		    		}
	
		        }else {
		             //Closes the connection.
		            Log.w("HTTP1:", statusLine.getReasonPhrase());
		            response.getEntity().getContent().close();
		            throw new IOException(statusLine.getReasonPhrase());
		        }

		   } catch (ClientProtocolException e) {
		        // ClientProtocolException is a subclass of IOException, so this catch must come
		        // first. Each catch stores the message as the result and both notifies and
		        // cancels; the order of those two calls differs, but both always run.
		        Log.w("HTTP2:", e);
		        content = e.getMessage();
		        error = true;
		        cancel(true);
		        SendError();
		   } catch (IOException e) {
			   Log.w("HTTP3:", e);
		       content = e.getMessage();
		       error = true;
		       SendError();
		       cancel(true);
		   } catch (Exception e) {
			   Log.w("HTTP4:", e);
		       content = e.getMessage();
		       error = true;  
		       cancel(true);
		       SendError();
		   }
		// Null after a successful download, otherwise the exception message.
		return content;
	}
	
	@Override
	protected void onCancelled(){
		// AsyncTask runs this on the UI thread instead of onPostExecute once cancel(true) has been
		// called, so this is where a failed download is cleaned up.
		pref.edit().putBoolean("Downloading", false).commit();
		/*Delete the partially downloaded issue file*/
		new File("/data/data/com.bit.uniondaily/issues/"+issueName+".zip").delete();
	}

	@Override
	protected void onPostExecute(String content) {
		// Being offline at the end counts as a failure even if the file was written; on this
		// branch the file is not deleted.
		if(!NetworkListener.isOnline(ctx)){
			SendError();
		}else{
			// The zip is deleted on this branch and in onCancelled; a successful file is kept.
			if(error){
				SendError();
				/*Delete the partially downloaded issue file*/
				File f = new File("/data/data/com.bit.uniondaily/issues/"+issueName+".zip");
				f.delete();
			}else{
				edit.putBoolean("Downloading", false).commit();
			}
		}
	}
	
	@Override
	public void onProgressUpdate(String... values) {
		// Values arrive as strings from publishProgress. Many reads map to the same percentage, so
		// only a higher value updates anything: 24, 25, 25, 26 gives three updates.
		int download_progress = Integer.parseInt(values[0]);
		 if(count < download_progress){

           count = download_progress;
           notificationHelper.progressUpdate(count);
           
           Log.e("downloading progress",""+download_progress);
           
           /*Broadcast the download progress*/
           Intent i  =  new Intent("Download_Status");
           i.putExtra("Progress_Count", count);
           // Receivers of "Download_Status" read Progress_Count here; the error broadcast uses the
           // same action with an Error extra instead.
           LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
		 }
	}
	
	/**
	 * Called from the background thread (the catch blocks) and from the UI thread (onPostExecute).
	 * It replaces the progress notification with an auto-cancelling error one, broadcasts
	 * Error=true and clears the Downloading flag.
	 */
	public void SendError(){
		notificationHelper.errorNotification(issueName+", download error!", "Connection error...", "Try again!");
		
		Intent i  =  new Intent("Download_Status");
		i.putExtra("Error", true);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
		pref.edit().putBoolean("Downloading", false).commit();
		cancelDownloadingState();
		
	}
}
