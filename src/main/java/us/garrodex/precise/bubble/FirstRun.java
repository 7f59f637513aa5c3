/*
 * Builds a launcher screen that promotes related apps and shows interstitial ads from three ad
 * SDKs. onCreate counts launches in private preferences: on launches where the count is a multiple
 * of three it runs DownloadTask, which fetches a text page, extracts a package name and, if that
 * package is missing, has DownloadTask2 fetch an image for a HouseAdsDialog; on the other launches
 * it shows a splash ad. Up to four icons of uninstalled apps from the parallel arrays are added to
 * a row, and a background loop animates one of them at random every few seconds. onPause stops
 * that loop and onResume starts a new one.
 */
package us.garrodex.precise.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FirstRun extends Activity {
	// GUI variables
		private LinearLayout houseapps;
		
		// Activities variables
		public static final String ADMOBID = "YOUR_ADMOB_AD_UNIT_ID";
		public static final String APPNEXTID = "YOUR_APPNEXT_PLACEMENT_ID";
		private InterstitialAd mInterstitialAd;
		private Interstitial interstitial_Ad;
		private SharedPreferences prefs;
		public static final String STARTAPPID = "YOUR_STARTAPP_APP_ID";
		
		// generic animation
		private Animation bounce;
		private Animation upDown;
		private Animation showFromTop;
		
		/**
		 * Starts true so that the first onResume after onCreate does not start a second loop next
		 * to the one onCreate already started; only onPause sets it false.
		 */
		private volatile boolean shakingIcons = true;
		/**
		 * Flipped after every shake so shakes alternate between bounce and upDown.
		 */
		private boolean animationType = true;
		
		/**
		 * Views the shake loop picks from; filled once in onCreate with either one placeholder or
		 * one to four app icons, so it is never empty when a shake runs.
		 */
		private List<ImageView> iconsViews = new ArrayList<ImageView>(); 
		// packagesInOrder and iconsInOrder are parallel arrays
		public static String[] packagesInOrder = { "us.garrodex.callsimulation",
				"us.garrodex.callsimulation",
				"us.garrodex.whistle.finder.phone",
				"us.garrodex.whistle.finder.phone",
				"com.drinkbeer.withphone",
				"com.drinkbeer.withphone",
				"us.garrodex.precise.bubble",
				"us.garrodex.precise.bubble",
				"us.garrodex.callsimulation",
				"us.garrodex.callsimulation",
				"us.garrodex.callsimulation",
				"us.garrodex.callsimulation" };
		public static int[] iconsInOrder = { R.drawable.weight,
				R.drawable.thermo,
				R.drawable.whistlephonefinder, 
				R.drawable.zoom, 
				R.drawable.beer,
				R.drawable.fakecall,
				R.drawable.clapphone,
				R.drawable.spider,
				R.drawable.bodyscan,
				R.drawable.cigarette,
				R.drawable.lighter,
				R.drawable.hourglass
				};
		
		
		// Each shake loop runs only while it is the newest one, so a loop that outlives a quick
		// pause and resume ends when onResume starts the next.
		private static volatile Thread  shakeThread;
		private Handler mHandler = new Handler();
		/**
		 * Milliseconds each loop sleeps before posting a shake, so one icon moves about every five
		 * seconds.
		 */
		private int timeBetweenShakes = 5000;
		
		/**
		 * Built in a field initializer with the activity itself as its context.
		 */
		private StartAppAd startAppAd = new StartAppAd(this);
		/**
		 * Lets the anonymous listeners below refer to the activity, since inside them this is the
		 * listener.
		 */
		private Context c = this;
		  
	/**
	 * Returns true when the package manager has a record of the package and false when the lookup
	 * throws NameNotFoundException.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    @Override
    protected void onPause() {
    	// Ends the running shake loop at its next check after sleeping, and marks the loop as
    	// stopped so onResume knows to start a new one.
    	shakingIcons = false;
		super.onPause();
	}
    
    @Override
    protected void onResume() {
    	// Only after a pause: the first resume finds the flag still true and keeps the loop
    	// onCreate started.
    	if (! shakingIcons){
    	shakingIcons=true;
    	// Clearing the shared thread reference first makes any older loop fail its identity check
    	// even if no new loop is started below.
    	shakeThread = null;
    	
    	if (bounce != null && iconsViews != null) {
        // The new thread is assigned before it starts, so its own identity check passes on the
        // first iteration.
        shakeThread= new Thread(new Runnable() { 
			  public void run() { 
			    while (shakingIcons && shakeThread == Thread.currentThread()) {
			      try {
			    	  // An interrupt here lands in the empty catch below and the loop goes on to
			    	  // its next check.
			    	  Thread.sleep(timeBetweenShakes); 
			        // The shake is posted to the main-thread handler because views may only be
			        // animated on the UI thread.
			        mHandler.post(new Runnable() { 
			          public void run() {
			        	int index = new Random().nextInt(iconsViews.size());
			        	if (animationType) {
			        	iconsViews.get(index).startAnimation(bounce);
			        	} else {
			        		iconsViews.get(index).startAnimation(upDown);
			        	}
			        	animationType =! animationType;
			          } 
			        }); 
			      } catch (Exception e) { 
			    	  
			      } 
			     } 
			  } 
			}); 
           shakeThread.start();
    	}
       
    	
    	}
		super.onResume();
	}
    
    private void showAds() {
    	// Below Ice Cream Sandwich interstitial_Ad is never created in onCreate, so that branch
    	// uses only the AdMob interstitial.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		if(interstitial_Ad.isAdLoaded()){
			interstitial_Ad.showAd();
			// Loads the next ad right after showing one so a later call has something to show.
			interstitial_Ad.loadAd();    		
    		} else {
    			if (mInterstitialAd.isLoaded()) {
        			mInterstitialAd.show();
          		  }
    			AdRequest adRequest = new AdRequest.Builder()
        		.build();
        		// A new request is made whether or not an ad was just shown.
        		mInterstitialAd.loadAd(adRequest);
    			interstitial_Ad.loadAd();
    		}
    	} else {
    		if (mInterstitialAd.isLoaded()) {
    			mInterstitialAd.show();
      		  }
    		AdRequest adRequest = new AdRequest.Builder()
    		.build();
    		mInterstitialAd.loadAd(adRequest);
    	}
    }

    
    @Override
	public void onBackPressed() {

	    // Passes the back press to the StartApp ad object before the default handling finishes the
	    // activity.
	    startAppAd.onBackPressed();
	    super.onBackPressed();
	    
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	
    	super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   
        
        // Initialised before the splash below, which relies on the SDK.
        StartAppSDK.init(this, STARTAPPID, true);
        
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);        

        
        // every third launch looks for a house ad instead of showing the splash
        if (prefs.getLong("runned", 0)%3==0){
        	DownloadTask downloadTask = new DownloadTask(this);
     	  
           downloadTask.execute("https://ads-host.example/wp-content/uploads/house.html");
        } else {
        	
        	StartAppAd.showSplash(this, savedInstanceState, 
				new SplashConfig()
								.setTheme(SplashConfig.Theme.GLOOMY)
								);   
        	
        }
        
        // commit writes synchronously, so the new count is stored before the layout is set up.
        prefs.edit().putLong("runned", prefs.getLong("runned", 0)+1).commit();
        setContentView(R.layout.activity_launcher);
        
        //creating Admob
    	mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(ADMOBID);

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder()
		.build();

		// Begin loading your interstitial.
		mInterstitialAd.loadAd(adRequest);
		// Same version gate as showAds, which keeps interstitial_Ad non-null whenever showAds
		// reaches it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			interstitial_Ad = new Interstitial(this, APPNEXTID);
			interstitial_Ad.loadAd();
		// When the AppNext ad fails, shows the AdMob interstitial if it has one ready and requests
		// another.
		interstitial_Ad.setOnAdErrorCallback(new OnAdError(){
		  
		    @Override
		    public void adError(String error) {
		  
		    	if (mInterstitialAd.isLoaded()) {
        			mInterstitialAd.show();
          		  }
        		AdRequest adRequest = new AdRequest.Builder()
        		.build();
        		mInterstitialAd.loadAd(adRequest);
		    }
		});
		}
		
        ImageView start = findViewById(R.id.imageView1);
        ImageView share = findViewById(R.id.imageView2);
        
        start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				
				// Opens the L activity.
				startActivity(new Intent(c, L.class));
			}
		});
        
        share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				try {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				    sharingIntent.setType("text/plain");
				    // Shares a Play Store link built from this app's own package name.
				    String shareBody = "https://play.google.com/store/apps/details?id="+c.getPackageName();
				    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				    startActivity(Intent.createChooser(sharingIntent, "Share via"));
				} catch (Exception e) {
					// If the share chooser cannot be started, an interstitial is shown instead.
					showAds();
				}
			}
		});
        
        showFromTop = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.show_from_corner);
        
        bounce = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bounce);
        upDown = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.up_down);
        
        
        houseapps = findViewById(R.id.houseapps);
        final List<String> packagesNotInstalled = new ArrayList<String>();
        List<Integer> iconsNotInstalled = new ArrayList<Integer>();
        // Filters both parallel arrays with the same index so each kept icon stays paired with its
        // package; several icons share one package, so a missing package can be kept more than
        // once with different icons.
        for (int i = 0; i < packagesInOrder.length; i++){
        	if (! isPackageInstalled(packagesInOrder[i], getApplicationContext())) {
        		packagesNotInstalled.add(packagesInOrder[i]);
        		iconsNotInstalled.add(iconsInOrder[i]);
        	}        	
        }
        
        
        
        // When every listed package is installed, one full-size placeholder image takes the whole
        // row instead of app icons.
        if (packagesNotInstalled.size() == 0) {
        	
        	 final ImageView imageView = new ImageView(this);
             imageView.setImageResource(R.drawable.appdayoff);
             LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
             ll.setMargins(30, 30, 30, 30);
             imageView.setLayoutParams(ll);
             
             imageView.setOnTouchListener(new View.OnTouchListener() {
     			
     			@Override
     			public boolean onTouch(View v, MotionEvent event) {
     			
     				// Swaps to the pressed image on touch down and back on release, then shows an
     				// ad.
     				if (event.getAction() == MotionEvent.ACTION_DOWN) {
     					imageView.setImageResource(R.drawable.appdayon);
     				} else if (event.getAction() == MotionEvent.ACTION_UP) {
     					imageView.setImageResource(R.drawable.appdayoff);
     					showAds();
     				}
     				// Returning true consumes the touch, which is what makes the later ACTION_UP
     				// reach this listener.
     				return true;
     			}
     		});

             iconsViews.add(imageView);
          houseapps.addView(imageView);
          houseapps.startAnimation(showFromTop);
        }
        else for (int i = 0 ; i < packagesNotInstalled.size(); i++) {        	
            // Only the first four uninstalled entries get an icon; the rest are skipped.
            if( i < 4) {
             ImageView imageView = new ImageView(this);
             imageView.setImageResource(iconsNotInstalled.get(i));
             // Zero width with weight 1 splits the row equally among the icons added.
             LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
             ll.setMargins(30, 30, 30, 30);
             imageView.setLayoutParams(ll);

             // Copied to a final local so the click listener can capture the loop index.
             final int index = i;
             imageView.setOnClickListener(new View.OnClickListener() {
     			
     			@Override
     			public void onClick(View v){
     				try {
     				Intent intent = new Intent(Intent.ACTION_VIEW);
 					// Opens the store page of the package paired with this icon; if no app handles
 					// the market URI, startActivity throws and an ad is shown instead.
 					intent.setData(Uri.parse("market://details?id="+packagesNotInstalled.get(index)));
 					startActivity(intent);
     				} catch (Exception e) {
     					showAds();
     				}
     			}
     		});

             iconsViews.add(imageView);
          houseapps.addView(imageView);
          // Restarted for each icon added, so the row animates in once it is fully built.
          houseapps.startAnimation(showFromTop);
            }
        }
        
        
        // First shake loop; onResume starts identical ones after each pause.
        shakeThread= new Thread(new Runnable() { 
  		  public void run() { 
  		    while (shakingIcons && shakeThread == Thread.currentThread()) {
  		      try {
  		    	  Thread.sleep(timeBetweenShakes); 
  		        mHandler.post(new Runnable() { 
  		          public void run() {
  		        	int index = new Random().nextInt(iconsViews.size());
  		        	if (animationType) {
  		        	iconsViews.get(index).startAnimation(bounce);
  		        	} else {
  		        		iconsViews.get(index).startAnimation(upDown);
  		        	}
  		        	animationType =! animationType;
  		          } 
  		        }); 
  		      } catch (Exception e) { 
  		    	  
  		      } 
  		     } 
  		  } 
  		}); 
     shakeThread.start();     
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                // Shows a HelpDialog for this activity.
                HelpDialog alert = new HelpDialog();
                alert.showDialog(this);
                return true;
            case R.id.action_settings2:
            	try {
    			Intent intent = new Intent(Intent.ACTION_VIEW);
    			// Opens this app's own store page, falling back to an ad when no app handles the
    			// market URI.
    			intent.setData(Uri.parse("market://details?id="+getPackageName()));
    			startActivity(intent);
            	}catch (Exception e) {
            		showAds();
				}
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Runs the text download off the main thread; the result reaches onPostExecute on the UI
     * thread, or null on any failure.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
    	private Context context;
    	  
        public DownloadTask(Context c) {
            context = c;
        }
            
      @Override
      protected String doInBackground(String... sUrl) {
              InputStream is = null;

           
      HttpURLConnection	urlConnection;
        URL url;
              // At most this many characters of the response are read.
              int len = 1000;
                  
              try {
                  url = new URL(sUrl[0]);
                  

                   urlConnection = (HttpURLConnection) url.openConnection();
                  // Waits 15 seconds to connect and 10 seconds per read before the call throws and
                  // the task returns null.
                  urlConnection.setReadTimeout(10000 /* milliseconds */);
                  urlConnection.setConnectTimeout(15000 /* milliseconds */);
                  urlConnection.setRequestMethod("GET");
                  urlConnection.setDoInput(true);
                  
                  // Starts the query
                  urlConnection.connect();
                  is = urlConnection.getInputStream();

     
                  // Convert the InputStream into a string
                  return readIt(is, len);
                      
              } catch (Exception e) {
              } finally {
                  // Runs after the return inside try as well, so the stream is closed on success
                  // and on failure.
                  if (is != null) {
                      try {
                          is.close();
                      } catch (IOException e) {
                      }
                  }
              
              }
              return null;
      }
          
      // Reads an InputStream and converts it to a String.
      public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
          // Decodes the response as UTF-8 and does one read into a buffer of len characters.
          Reader reader = new InputStreamReader(stream, "UTF-8");        
          char[] buffer = new char[len];
          // A single read may return fewer characters than the buffer; only those it read are
          // kept, so no unused '\0' slots end up in the package name.
          return new String(buffer, 0, reader.read(buffer));
      }
    
          @Override
          protected void onPostExecute(String result) {
        	  // Null or empty text means the download failed, so nothing more happens.
        	  if (null != result && result.length() > 0) {
        		  try {
        			  // the package name follows the first '=' of the first word
        			  String p = result.split(" ")[0].split("=")[1];
        			  if (! isPackageInstalled(p, context)) {
        				  // The image is fetched only for a package that is not already installed.
        				  DownloadTask2 downloadTask = new DownloadTask2(p, context);
        			  
        				  downloadTask.execute("https://ads-host.example/wp-content/uploads/iconeads.png");
        			  }
        			  
        		  } catch (Exception e) {}
        	  }
          }
              
    /**
     * Same check as the activity's method, done with the context the task was given.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
    	        PackageManager pm = context.getPackageManager();
    	        try {
    	            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
    	            return true;
    	        } catch (PackageManager.NameNotFoundException e) {
    	            return false;
    	        }
    	    }
          
  }
    
    
    /**
     * Downloads and decodes the house-ad image off the main thread, then shows it in a dialog
     * along with the package name.
     */
    private class DownloadTask2 extends AsyncTask<String, Integer, Bitmap> {
    	private Context context;
    	private String pack;
    	  
        public DownloadTask2(String p, Context c) {
            context = c;
            pack = p;
        }
            
      @Override
      protected Bitmap doInBackground(String... sUrl) {
              InputStream is = null;
              Bitmap bMap = null;
      HttpURLConnection	urlConnection;
        URL url;
              try {
  				  url = new URL(sUrl[0]);
  	              urlConnection = (HttpURLConnection) url.openConnection();
  	            // No timeouts are set here, so the connection uses the platform defaults.
  	            urlConnection.setDoInput(true);
  	              
  	              // Starts the query
  	              urlConnection.connect();
  	              is = urlConnection.getInputStream();

              // decode Stream
              bMap = BitmapFactory.decodeStream(is);
  			
  		} catch (IOException e) {
  			// Only IOException is caught, and bMap stays null when one occurs.
  			e.printStackTrace();
  		} finally {
  			if (is != null) {
  				try {
  					is.close();
  				} catch (IOException e) {
  				}
  			}
  		}
              // Null when the download or the decoding failed.
              return bMap;
      }
          
      @Override
      protected void onPostExecute(Bitmap result) {
    	  // The context is the activity handed down from onCreate through DownloadTask, so the
    	  // cast holds; a dialog is shown only while that activity is still running.
    	  if (null != result && ! ((Activity) context).isFinishing()) {
    		  HouseAdsDialog alert = new HouseAdsDialog();
    	        alert.showDialog((Activity) context, pack, result);
    	  }
    	  
      }
  }

}
