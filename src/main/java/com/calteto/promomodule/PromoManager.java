/*
 * Fetches a promo description from a server in the background, downloads its background image, and
 * launches PromoActivity with both on request. start begins a retry loop on a new thread. Each
 * attempt builds a query of app and device details, decodes the reply, and passes the JSON to
 * parsePromo, which keeps the promo object and posts an image download to the main thread. The
 * image lands in promoImage. isReady needs that image plus more than 30 seconds since the last
 * show. show writes the image to a private file and passes its name and the JSON in the intent.
 */
package com.calteto.promomodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import ads.AppConfig;
import ads.JsonErrorLogger;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoManager {
	
	/**
	 * Created on the first getInstance call; getInstance has no locking.
	 */
	protected static PromoManager instance;
	
	public static String PROMO_URL = "https://promo-server.example/ad_android/promo.php";
	
	protected Bitmap promoImage;
	public String promoJson;
	/**
	 * This is true from start until a download succeeds, so calls to start during that time return
	 * at once.
	 */
	private boolean downloading;
	/**
	 * Bound to the main looper, so ImageDownloadTask is created and executed on the main thread,
	 * where its onPostExecute also runs.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * This is zero until the first show, so at first isReady depends only on the image.
	 */
	private long lastShownTime;
	
	public static PromoManager getInstance() {
		if (instance == null) {
			instance = new PromoManager();
		}
		return instance;
	}
	
	public void start() {
		if (downloading) return;
		downloading = true;
		downloadLoop();
	}
	
	private void downloadLoop(){
    	Thread t = new Thread(){  
        	public void run(){        		
        		boolean downloaded = false;
        		// Retries forever, waiting AppConfig.retryDelayMs between failed attempts.
        		while (!downloaded){        	
        			JsonErrorLogger.log("Starting download");
        			// downloadPromo returns false on any exception, so each failed attempt leads
        			// to a sleep and another try.
        			downloaded = downloadPromo();

				    if (downloaded){
        				JsonErrorLogger.log("Complete download");
        				// Clearing the flag after success lets a later call to start begin a fresh
        				// fetch.
        				downloading = false;
        				break;
        			}
        			
        			// Wait before retrying the download
        			try{
        				Thread.sleep(AppConfig.retryDelayMs);					
        			}catch (Exception e){ JsonErrorLogger.log("Error sleeping: "+((e!=null)?e.getMessage():"no info"));}							
        		}
    		}
    	};
    	t.start();
    }
	
	private boolean downloadPromo() {
		
		try {
		    String q ="";
		    
		    // Values are appended as they are. software_name becomes "Android" joined directly to
		    // the release string, for example "Android11".
		    q += PROMO_URL + "?module_version=" + AppConfig.moduleVersion + "&";
	        
	        q += "app_id=" + AppConfig.appId + "&";
	        q += "app_ver=" + AppConfig.appVersion + "&";
	            
	        q += "device_id=" + AppConfig.deviceId + "&";
	        q += "orientation=" + AppConfig.orientation + "&";
	        q += "software_name=Android" + Build.VERSION.RELEASE;

			HttpURLConnection conn = (HttpURLConnection) new URL(q).openConnection();
			try{
				conn.setConnectTimeout(10000);		
				
				// cursor to the input stream from the website
	    		BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
		    	
	    		// source to pull the actual data out of the stream
	    		char[] buffer = new char[64*1024];
	    		
	    		// a buffer to hold the data from the stream for decoding
	    		StringBuilder response = new StringBuilder();
	    		
	    		// Read until we run out of data
	        	int content;     
	        	Reader reader = new InputStreamReader(is, "utf-8");
				do{
					// read returns -1 at end of stream, which ends the loop. A read of zero
					// characters appends nothing and the loop continues.
					content = reader.read(buffer, 0, buffer.length);
					if(content > 0)
					    response.append(buffer, 0, content);
				}
				while (content >= 0); 

				// the response is Base64, reversed, then Base64 again
				String reversedBase64 = new String(Base64.decode(response.toString(), Base64.DEFAULT), "UTF-8");
				String innerBase64 = new StringBuilder(reversedBase64).reverse().toString();
				String promoJson = new String(Base64.decode(innerBase64, Base64.DEFAULT), "UTF-8");
				
				// A JSON error in parsePromo lands in the catch below, so the download is retried.
				parsePromo(promoJson); 	
			}catch (Exception e){
				// Any failure in the read, decode or parse returns false, after the finally block
				// disconnects.
				return false;
			}finally{
				conn.disconnect();				
			}
			// True means the JSON parsed and the image download was posted. The image itself may
			// still fail, leaving promoImage null.
			return true;				
		}catch (Exception e) { }		
		return false;
		
	}
	
	protected void parsePromo(String promoJsonObj) throws JSONException {
		try {
			// The reply must hold a top-level "promo" object. Only that inner object is kept, and
			// PromoActivity reads "target", "button_close" and "button_download" from it.
			JSONObject promo = new JSONObject(promoJsonObj).getJSONObject("promo");
			promoJson = promo.toString();
			// A missing "bg" throws here, so nothing is posted and the download is retried.
			final String bgUrl = promo.getString("bg");
			handler.post(new Runnable() { 
				@Override
				public void run() {
					new ImageDownloadTask().execute(bgUrl);
				}
			});
		} catch (JSONException e) {
			throw e;
		}
	}
	
	public boolean isReady() {
		// The test is strictly greater than 30000 ms, so after a show at time t the promo is ready
		// again from t + 30001 ms.
		return promoImage != null && (System.currentTimeMillis() - lastShownTime > 30000);
	}
	
	public void show(Activity activity) {
		if (isReady()) {
			// The time is recorded before the file write, so an attempt whose write fails still
			// starts the 30-second gap.
			lastShownTime = System.currentTimeMillis();
			Intent intent = new Intent(activity, PromoActivity.class);
			intent.putExtra("json", promoJson);
			// The same fixed name is used on every show, so each write replaces the previous file.
			intent.putExtra("img", "promo_image.png");
			try {
		        FileOutputStream fos = activity.openFileOutput("promo_image.png", Activity.MODE_PRIVATE);
				// For PNG, a lossless format, the quality value is ignored.
				promoImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
		        fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This launches even if the write failed; PromoActivity then falls back to promoImage.
			activity.startActivity(intent);
		}
	}
	
	class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			// Only the first parameter is used.
			return downloadImage(params);
		}

		@Override
		protected void onPostExecute(Bitmap s) {
			onImageLoaded(s);
		}

		protected Bitmap downloadImage(String... params) {
			String url = params[0];
			JsonErrorLogger.log("promo image download start. url = " + url);
			Bitmap bitmap = null;
			try {
				URL imgUrl = new URL(url);
				// Any failure to open or decode the stream is caught below and yields a null
				// bitmap.
				InputStream in = imgUrl.openStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		
		protected void onImageLoaded(Bitmap result) {
			if (result != null) {
				JsonErrorLogger.log("promo image downloaded");
			} else {
				JsonErrorLogger.log("promo image didn't download");
			}
			// A null result is stored too, so a failed download clears any earlier image and
			// isReady turns false.
			promoImage = result;
		}
	}
}
