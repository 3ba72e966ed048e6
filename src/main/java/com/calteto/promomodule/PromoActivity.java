/*
 * Shows a full-screen promo image described by an intent, then closes or opens a link when the
 * user touches marked areas of it. readIntent fills the link, the close and download rectangles
 * and the bitmap, and onCreate finishes at once if no bitmap was obtained. Otherwise it sizes the
 * screen with ScreenScaler using the bitmap's own dimensions and puts a scaled copy in the
 * layout's image view. Touch points are divided by the same scale factors, so they are compared
 * with the rectangles in the image's unscaled pixels.
 */
package com.calteto.promomodule;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import ads.AppConfig;
import ads.JsonErrorLogger;

import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoActivity extends Activity {

	private ImageView imageView;
	private Bitmap promoBitmap;
	private Rect closeRect;
	private Rect downloadRect;
	private String targetUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run first, because the bitmap it loads decides the early exit and sets the
		// design size for ScreenScaler.
		readIntent(getIntent());
		if (promoBitmap == null) {
			finish();
			return;
		}
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Only "port" gives portrait; any other value gives sensor landscape. The orientation is
		// requested before setupScreen, which reads it to decide whether to swap the screen's
		// width and height.
		if (AppConfig.orientation.equals("port")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		
		// With false, one uniform factor fits the image inside the screen. For example, a 480x800
		// image on a 1080x1920 portrait screen gives 1080/480 = 2.25, and 800*2.25 = 1800 fits
		// within 1920, so both scales are 2.25 and the scaled size is 1080x1800.
		ScreenScaler.setupScreen(this, promoBitmap.getWidth(), promoBitmap.getHeight(), false);
		
		// The platform requires this call before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(PromoResources.Layout.activity_promo);
		imageView = findViewById(PromoResources.Id.imageView1);

		// scaleBitmap reads the scaled size and factors that setupScreen just stored.
		imageView.setImageBitmap(scaleBitmap(promoBitmap));
		
		imageView.setOnTouchListener(new View.OnTouchListener() {
			
			// These flags persist across events and change only when the matching rectangle
			// exists, so with no rectangle they stay false.
			private boolean closeHit;
			private boolean downloadHit;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				int count = event.getPointerCount();
				for (int i = 0;i < count; ++i) {
					// This maps view pixels back to image pixels: a touch at x = 540 with scale
					// 2.25 becomes x = 240.
					int x = (int)(event.getX(i) / ScreenScaler.scale.scaleX);
					int y = (int)(event.getY(i) / ScreenScaler.scale.scaleY);
					// Only down and move are acted on; other actions fall through and end with
					// false, leaving the event unconsumed.
					switch (action) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE: {
						JsonErrorLogger.log("touch down: "+x+":"+y);						
						if (closeRect != null) {
							closeHit = closeRect.contains(x, y);
						}
						if (downloadRect != null)
							downloadHit = downloadRect.contains(x, y);
						// Close takes priority where the two areas overlap. The isFinishing check
						// keeps later move events from launching the link again after openTarget
						// has already called finish.
						if (closeHit) {
							// Quit the promo
							closePromo();
						} else if (downloadHit && !isFinishing()) {
							// Go to target
							openTarget();
						}
						// This returns inside the first pass of the loop, so only pointer 0 is
						// ever checked.
						return false;
					}
					}
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This refreshes the link, rectangles and bitmap fields. The touch listener reads the
		// rectangles on each event.
		readIntent(intent);
	}
	
	private void readIntent(Intent intent) {
		// With no extras nothing is loaded, so a first intent like this makes onCreate finish.
		if (intent != null && intent.getExtras() != null) {
			JsonErrorLogger.log("intent not null");
			try {
				String json = intent.getStringExtra("json");
				// A parse failure skips all three lookups below, but the image is still loaded
				// afterwards.
				JSONObject promo = new JSONObject(json);
				// Each key has its own try block, so a missing key leaves only its own field
				// unset.
				try {
					targetUrl = promo.getString("target");
				} catch (JSONException e1) {
					JsonErrorLogger.log("l1. " + e1.getMessage());
				}
				try {
					JSONObject button = promo.getJSONObject("button_close");
					// The JSON gives x, y, width and height, while Rect takes right and bottom
					// edges. For example, x 10 with width 100 gives left 10 and right 110.
					closeRect = new Rect(button.getInt("x"),
										 button.getInt("y"),
										 button.getInt("x") + button.getInt("width"),
										 button.getInt("y") + button.getInt("height"));
					JsonErrorLogger.log("close. x= " + closeRect.left + ". y = " + closeRect.top + ". right= " + closeRect.right + ". bottom = " + closeRect.bottom);
				} catch (JSONException e1) {
					JsonErrorLogger.log("l2. " + e1.getMessage());
				}
				try {
					JSONObject button = promo.getJSONObject("button_download");
					downloadRect = new Rect(button.getInt("x"),
											button.getInt("y"),
											button.getInt("x") + button.getInt("width"),
											button.getInt("y") + button.getInt("height"));
					JsonErrorLogger.log("download. x= " + downloadRect.left + ". y = " + downloadRect.top + ". right= " + downloadRect.right + ". bottom = " + downloadRect.bottom);
				} catch (JSONException e1) {
					JsonErrorLogger.log("l3. " + e1.getMessage());
				}
			} catch (JSONException e) {
				JsonErrorLogger.log("l0. " + e.getMessage());
			}
			// The image is read from the app's private files under the name in the "img" extra. On
			// any failure, the bitmap held by PromoManager is used instead.
			String imgName = getIntent().getStringExtra("img");
			try {
				FileInputStream fis = openFileInput(imgName);
				promoBitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch(Exception e) {
				JsonErrorLogger.log("bitmap error 1. " + e.getMessage());
				try {
					promoBitmap = PromoManager.getInstance().promoImage;
				} catch (Exception ee) {
					JsonErrorLogger.log("bitmap error 2. " + ee.getMessage());
				}
			}
		} else {
			JsonErrorLogger.log("intent null");
		}
	}
	
	public void openTarget() {
		// A missing "target" leaves targetUrl null: there is nowhere to go, so the promo only closes.
		if (targetUrl == null) {
			closePromo();
			return;
		}
		// ACTION_VIEW lets the system choose which app handles the link, and the promo then
		// finishes.
		Uri uriUrl = Uri.parse(targetUrl);
	    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
	    startActivity(launchBrowser);
	    finish();
	}
	
	public void closePromo() {
		finish();
	}
	
	private Bitmap scaleBitmap(Bitmap bitmap) {
		  // The output is sized to the scaledWidth and scaledHeight that setupScreen stored, so
		  // setupScreen must run before this.
		  Bitmap output = Bitmap.createBitmap(ScreenScaler.scaledWidth, ScreenScaler.scaledHeight,
		      Bitmap.Config.ARGB_8888);
		  Canvas canvas = new Canvas(output);

		  final float sx = ScreenScaler.scale.scaleX;
		  final float sy = ScreenScaler.scale.scaleY;

		  Matrix m = new Matrix();
		  // No letterbox offset here: the bitmap holds only the scaled image, the layout centres it.
		  m.preScale(sx, sy);

		  Paint paint = new Paint();
		  // Filtering smooths the image when it is enlarged or shrunk.
		  paint.setFilterBitmap(true);
		  canvas.drawBitmap(bitmap, m, paint);

		  return output;
		 }

}
