/*
 * Shows a sequence of full-screen splash images read from the asset splash.xml, then starts the
 * app's Unity activity. loadConfig parses the item elements into a list. showNext pops the first
 * item and fades its image in; the fade-in listener then schedules a fade-out, and the end of the
 * fade-out calls showNext again. When the list is empty or loading fails, complete launches the
 * activity whose meta-data carries unityplayer.UnityActivity and finishes this one.
 */
package com.evmenex.dfyx;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SplashScreen extends Activity {
	
	private ImageView imageView;
	private SplashItem currentShow;
	private ArrayList<SplashItem> splashItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// requestWindowFeature has to run before setContentView, because Android requires it
		// before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		imageView = new ImageView(this);
		setContentView(imageView);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); 
		this.loadConfig();
	}
	
	void loadConfig(){
		
		SAXParserFactory spf = SAXParserFactory.newInstance();  
		spf.setNamespaceAware(true);
        try { 
            SAXParser parser = spf.newSAXParser();  
            XMLContentHandler handler = new XMLContentHandler();
          	InputStream is = this.getResources().getAssets().open("splash.xml");
          	parser.parse(is,handler);
          	is.close();
          	splashItems = handler.getItems();
          	// A file with no item elements skips straight to the launch.
          	if(splashItems==null||splashItems.size()==0)complete();
          	else
          	showNext();
        } catch (Exception e) {  
            Log.e("Unity", e.getMessage());
            // Any failure, including a missing splash.xml or a non-numeric attribute, ends the
            // splash and launches the game activity.
            complete();  
        }
	}
	
	void showNext(){
		
		// Clearing the previous bitmap first leaves the view blank once the last item has been
		// shown.
		this.imageView.setImageBitmap(null);
		if(this.splashItems.size()==0){
			complete();
			return;
		}
		this.currentShow = this.splashItems.get(0);
		this.splashItems.remove(0);
		AssetManager am = this.getResources().getAssets();
		Bitmap bmp = null;
		try{
			InputStream is = am.open(currentShow.img);
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		}catch(IOException e){
			// If the image cannot be opened, the bitmap stays null and the item still runs its
			// full timing over a blank view.
			Log.e("Unity", e.getMessage());
		}
	
		imageView.setImageBitmap(bmp);
	
		AlphaAnimation fadein = new AlphaAnimation(0, 1.0f);     
		fadein.setDuration(this.currentShow.fadein);
		fadein.setAnimationListener(fadeinListener);  
		imageView.setAnimation(fadein);
	}
	
	void fadeinComplete(){
		
		AlphaAnimation fadeout = new AlphaAnimation(1, 0);     
		fadeout.setDuration(this.currentShow.fadeout);
		fadeout.setAnimationListener(fadeoutListener); 
		// The fade-out starts after the item's duration, so each item lasts fadein + duration +
		// fadeout; with defaults that is 1000 + 2000 + 1000 = 4000 ms.
		fadeout.setStartOffset(this.currentShow.duration);
		imageView.setAnimation(fadeout);
	}
	
	void complete(){
		try{
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA
							+ PackageManager.GET_ACTIVITIES);
			// Only the first matching activity is launched; if none matches, this activity stays
			// open.
			for (int i = 0; i < pi.activities.length; i++) {
				ActivityInfo a = pi.activities[i];
				if (a.metaData != null
						&& a.metaData.containsKey("unityplayer.UnityActivity")) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(a.packageName, a.name));
					startActivity(intent);
					finish();
					break;
				}
			}
		}catch(PackageManager.NameNotFoundException e){
			Log.e("Unity", e.getMessage());
		}
		
	}
	
	
	Animation.AnimationListener fadeinListener = new Animation.AnimationListener(){  
	    public void onAnimationStart(Animation animation) {}
	    public void onAnimationRepeat(Animation animation) {}
	    public void onAnimationEnd(Animation animation) {
	    	fadeinComplete();
	    }
	};
	
	Animation.AnimationListener fadeoutListener = new Animation.AnimationListener(){  
	    public void onAnimationStart(Animation animation) {
	    }
	    public void onAnimationRepeat(Animation animation) {
	    }
	    public void onAnimationEnd(Animation animation) {
	    	showNext();
	    }
	};
	
	class XMLContentHandler extends DefaultHandler {
		
		private ArrayList<SplashItem> items = new ArrayList<SplashItem>();
	
		  @Override  
		  public void startElement(String uri, String localName, 
		    String qName, Attributes attributes) throws SAXException {		  
		   // Each item element becomes one entry, in document order; absent attributes keep the
		   // defaults in SplashItem.
		   if(localName.equals("item")){
			   SplashItem item = new SplashItem();
			   items.add(item);
			   item.img =attributes.getValue("img");
			   String d = attributes.getValue("duration");
			   if(d!=null) item.duration = Long.parseLong(d);		   
			   d = attributes.getValue("fadein");
			   if(d!=null) item.fadein = Long.parseLong(d);
			   d = attributes.getValue("fadeout");
			   if(d!=null) item.fadeout = Long.parseLong(d);
		   }
		  }  
		  
		  public ArrayList<SplashItem> getItems(){
			  return this.items;
		  }
	}

	/**
	 * Timing values are milliseconds; img is an asset path passed to AssetManager.open.
	 */
	class SplashItem{
		public String img;
		public long duration=2000;
		public long fadein = 1000;
		public long fadeout = 1000;
	}
}
