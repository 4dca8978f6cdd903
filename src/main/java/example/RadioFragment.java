/*
 * Plays one radio stream whose station details come from the fragment arguments. It shows the
 * station name and cover, and replaces them with track art and a blurred copy as stream metadata
 * arrives. onCreate reads the station fields. onCreateView builds two ad banners, connects the
 * shared RadioManager, wires the play, favorite and share buttons, posts a trending request, and
 * schedules an automatic start one second later. Metadata callbacks update the title on the UI
 * thread and start the cover lookup, and stopping a started stream rebuilds the radio connection.
 * Banner clicks set a flag that onResume reads to open a session dialog when the user returns.
 */
package example;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.library.radio.RadioListener;
import co.mobiwise.library.radio.RadioManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.appnext.banners.BannerView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.myradio.fm.AppController;
import com.myradio.fm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadioFragment extends BaseFragment implements RadioListener

{
    static int toRest = 0;
    /**
     * Station fields are filled from the arguments in onCreate; currentTrack holds the latest
     * metadata title and feeds the share text and the play button's title update.
     */
    public String radioId, radioName, radioImage, mainUrl, radioUrl, it, title, currentTrack, category, activityname, subTitle, image_file;
    BannerView bannerView;
    List<Object> lstNativeAds = new ArrayList<Object>();
    Button playBtn;
    Button favBtn;
    Button shareBtn;
    TextView titletxt;
    ImageView backImage;
    ImageView playerImage;
    private Activity activity;
    /**
     * Read by stopChannel to decide whether the connection must be rebuilt; reconnectRadio resets
     * it to false.
     */
    private boolean isStarted;
    private FavoritesStore favoritesStore;
    RadioManager radioManager;
    private View rootView;
    AppController appController;
    private static int timeoutMs = 7000;
    private static int retryCount = 2;
    AdView bannerAdView;
    com.facebook.ads.AdView AdViewFb;
    com.facebook.ads.AdView adView1Fb;
    private int rendError = 0;

    /**
     * Replaced by getArguments() in onCreate, so the empty bundle is only a starting value.
     */
    Bundle b = new Bundle();
    /**
     * Values in use: -1 means idle, 1 means a banner was clicked, and 2 means the click matched
     * the app count check in onResume, which passes the flag to the dialog and resets it to -1.
     */
    private int flag = -1; // 1=clcked fb ad

    /**
     * Must run after AdViewFb is created. An error resets the flag. A click sets it to 1 and
     * stores the current app count under "appCount", so onResume can compare counts when the user
     * comes back.
     */
    private void setFbAdListener() {

        AdViewFb.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("setFbAdListener", "onError " + adError.getErrorMessage());
                flag = -1;

            }

            @Override
            public void onAdLoaded(Ad ad) {


            }

            @Override
            public void onAdClicked(Ad ad) {
                flag = 1;
                PrefsStore pref = new PrefsStore(getHostActivity());
                pref.setInt("appCount", AppCounter.getAppCount(getHostActivity()));

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }

    /**
     * Same handling for the second banner; both banners write the one shared flag, so a click on
     * either one triggers the onResume check.
     */
    private void setFbAdListener1() {

        adView1Fb.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("setFbAdListener", "onError " + adError.getErrorMessage());
                flag = -1;

            }

            @Override
            public void onAdLoaded(Ad ad) {


            }

            @Override
            public void onAdClicked(Ad ad) {
                flag = 1;
                PrefsStore pref = new PrefsStore(getHostActivity());
                pref.setInt("appCount", AppCounter.getAppCount(getHostActivity()));

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }

    /**
     * Builds a fresh manager after a stop. Errors from disconnect are swallowed so the rebuild
     * always goes ahead. Both listeners are registered on the new instance, and the cover is reset
     * to the station image, dropping any track art.
     */
    private void reconnectRadio() {
        try {
            radioManager.disconnect();
        } catch (Exception e) {
        }
        RadioManager.flush();
        radioManager = RadioManager.with(activity);
        radioManager.connect();
        radioManager.registerListener(this);
        radioManager.registerListener(RadioEventLogger.getInstance(activity.getBaseContext()));
        isStarted = false;
        ImageLoader.with(this).load(radioImage).placeholder(R.drawable.radio_default).into(playerImage);
    }

    /**
     * Copies the source into ARGB_8888, then runs the RenderScript blur intrinsic into a new
     * bitmap of the same size. If the copy fails, the stack trace is printed and the original
     * bitmap is blurred instead.
     */
    @SuppressLint("NewApi")
    private Bitmap blurImage(Bitmap bmp, int radius) throws Exception {
        try {
            // The copy gives the bitmap the four 8-bit channel layout that the U8_4 element below
            // expects, whatever config it was decoded with.
            bmp = copyImage(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create another bitmap that will hold the results of the filter.
        Bitmap blurredBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

        // Create the Renderscript instance that will do the work.
        RenderScript rs = RenderScript.create(getHostActivity());

        // Allocate memory for Renderscript to work with
        final Allocation input = Allocation.createFromBitmap(rs, bmp);
        final Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);

        // U8_4 describes four unsigned 8-bit channels per pixel, which matches ARGB_8888.
        final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setInput(input);

        // animateBackground passes 25, the largest radius this intrinsic accepts.
        theIntrinsic.setRadius(radius);
        theIntrinsic.forEach(output);
        // forEach writes only into the allocation; without this copy blurredBitmap would stay
        // blank.
        output.copyTo(blurredBitmap);

        // A RenderScript context is created on every call, so it is released here before
        // returning.
        rs.destroy();

        return blurredBitmap;

    }

    /**
     * Records the title as currentTrack, then asks AppCover for art matching that title. A
     * non-null bitmap goes into the player image as is and into the background after blurring; a
     * null bitmap leaves both images unchanged.
     */
    private void animateBackground(String title) {
        currentTrack = title;

        AppCover.loadCover(title, new AppCover.CoverCallback() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {

                if (bitmap != null) {
                    playerImage.setImageBitmap(bitmap);
                    Bitmap blurred = null;
                    try {
                        blurred = blurImage(bitmap, 25);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If blurring failed, blurred is null and the background is cleared.
                    backImage.setImageBitmap(blurred);
                }

            }
        }, activity);
    }

    /**
     * Reads every pixel into one int array with a stride of one row width and writes them into a
     * new ARGB_8888 bitmap. For example, a 300x300 cover needs 90,000 ints.
     */
    private Bitmap copyImage(Bitmap bmp) throws Exception {
        Bitmap bmpDuplicate;

        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        bmpDuplicate = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        bmpDuplicate.setPixels(pixels, 0, bmpDuplicate.getWidth(), 0, 0, bmpDuplicate.getWidth(), bmpDuplicate.getHeight());

        return bmpDuplicate;
    }

    /**
     * After a stream has started, the manager is rebuilt, so radioManager refers to a new instance
     * once this returns.
     */
    public void stopChannel() {
        radioManager.stopRadio();
        if (isStarted) {
            reconnectRadio();
        }
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {

    }

    /**
     * Expects an arguments bundle; getArguments() returning null would throw at the first
     * getString. A missing key leaves its field null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("called oncreate");


        favoritesStore = new FavoritesStore(getHostActivity());
        // Cached for the later radio callbacks, the reconnect and the notification, which run
        // outside this method.
        activity = getHostActivity();
        b = getArguments();
        radioId = b.getString("id");
        radioName = b.getString("radioName");
        radioImage = b.getString("radioImage");
        mainUrl = b.getString("radiourl");
        activityname = b.getString("activity");
        image_file = b.getString("image_file");
        System.out.println("called RadioFragment-radioName-" + radioName + ", radioImage-" + radioImage + ", url-" + mainUrl);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.activity_radio, container, false);

        System.out.println("called oncreateview");




          /*-------------------------START FACEBOOK AD--------------------------*/

        try {
            // Both banners share one try block, so a failure on the first skips the second and
            // both listeners, while the rest of the view setup still runs.
            RelativeLayout ad_layout = rootView.findViewById(R.id.fblayout_ad);
            AdViewFb = new com.facebook.ads.AdView(getHostActivity(), getResources().getString(R.string.fbbanner), AdSize.BANNER_HEIGHT_50);
            ad_layout.addView(AdViewFb);
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
            AdViewFb.loadAd();
            setFbAdListener();

            RelativeLayout ad1_layout = rootView.findViewById(R.id.fblayout_ad1);
            adView1Fb = new com.facebook.ads.AdView(getHostActivity(), getResources().getString(R.string.fbbanner), AdSize.BANNER_HEIGHT_50);
            ad1_layout.addView(adView1Fb);
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
            adView1Fb.loadAd();
            setFbAdListener1();

        } catch (Exception e) {
            e.printStackTrace();
        }
         /*-------------------------END FACEBOOK AD--------------------------*/

        radioManager = RadioManager.with(getHostActivity());
        // Registered before connecting so that events sent during connect already reach the logger
        // and this fragment.
        radioManager.registerListener(RadioEventLogger.getInstance(activity.getBaseContext()));
        radioManager.registerListener(this);

        radioManager.setLogging(true);
        radioManager.enableNotification(true);


        try {
            // An already connected manager is stopped and reconnected, so a stream left playing
            // elsewhere ends before this station starts. Failures are printed and do not stop view
            // creation.
            if (radioManager.isConnected()) {
                System.out.println("RADIO if");
                radioManager.stopRadio();
                radioManager.disconnect();
                radioManager.connect();

            } else {
                System.out.println("RADIO else");
                radioManager.connect();
            }
        } catch (Exception e) {
            System.out.println("RADIO catch ");
            e.printStackTrace();

        }


        playBtn = rootView.findViewById(R.id.playBtn);
        shareBtn = rootView.findViewById(R.id.chatBtn);
        favBtn = rootView.findViewById(R.id.favBtn);
        titletxt = rootView.findViewById(R.id.radiotextField);
        playerImage = rootView.findViewById(R.id.coverImage);
        backImage = rootView.findViewById(R.id.playerBackImage);

        titletxt.setText(radioName);
        it = radioImage;
        // Shows the default drawable until the station image loads.
        ImageLoader.with(this).load(radioImage).placeholder(R.drawable.radio_default).into(playerImage);

        // The application object must be an AppController, or this cast throws ClassCastException.
        appController = (AppController) getHostActivity().getApplicationContext();

        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // favor_Click adds the station only when the store's canAdd check allows it.
                favor_Click(v);
                Toast.makeText(getHostActivity(), "The radio was added to your Favorites list.", Toast.LENGTH_SHORT).show();

            }
        });


        playBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while no connected manager exists.
                if (radioManager != null && radioManager.isConnected()) {
                    System.out.println("click play onclick");

                    if (!radioManager.isPlaying()) {

                        radioManager.startRadio(mainUrl);
                        appController.setPlaying(true);
                        // The notification uses the station name and the default drawable, not the
                        // current track art.
                        radioManager.updateNotification(radioName, activity.getResources().getString(R.string.notification_subtitle), R.drawable.radio_default, BitmapFactory.decodeResource(activity.getResources(), R.drawable.radio_default));
                        playBtn.setText("PAUSE");
                        // Shows the last metadata title; before any metadata arrives currentTrack
                        // is null and the text is cleared.
                        titletxt.setText(currentTrack);


                    } else {

                        // May replace radioManager through reconnectRadio, so later taps use the
                        // new instance.
                        stopChannel();
                        playBtn.setText("PLAY");
                        appController.setPlaying(false);


                    }
                }


            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                // currentTrack comes from the latest metadata title.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "I listen : " + currentTrack + " inGlobalapplication. Download app http://radioapp.example");

                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // Sends the current radioId; the response is handed to the request's own callbacks.
        loadTrendingRadios();


        // The handler is created on the main thread in onCreateView, so run() executes on that
        // thread one second later. Each branch ends with mainUrl playing and the button reading
        // PAUSE.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                System.out.println("RUN oncreate handler");

                // When still disconnected, the manager connects and starts the stream in the same
                // step.
                if (!radioManager.isConnected()) {
                    radioManager.connect();
                    radioManager.startRadio(mainUrl);
                    appController.setPlaying(true);
                    playBtn.setText("PAUSE");
                    System.out.println("RUN handler not connected");
                } else {

                    // Another stream is stopped first, so this station replaces it.
                    if (radioManager.isPlaying()) {
                        radioManager.stopRadio();
                        radioManager.startRadio(mainUrl);
                        appController.setPlaying(true);
                        playBtn.setText("PAUSE");
                        System.out.println("RUN handler playing");
                    } else {
                        radioManager.startRadio(mainUrl);
                        appController.setPlaying(true);
                        playBtn.setText("PAUSE");
                        System.out.println("RUN handler else");
                    }
                }


            }
        }, 1000);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both listeners come off the manager so callbacks stop reaching views that are gone.
        radioManager.unregisterListener(this);
        radioManager.unregisterListener(RadioEventLogger.getInstance(activity.getBaseContext()));
        // The two ad views are released along with the fragment's views.
        AdViewFb.destroy();
        adView1Fb.destroy();
    }

    @Override
    public void onRadioLoading() {
    }

    @Override
    public void onRadioConnected() {
    }

    @Override
    public void onRadioStarted() {
    }

    @Override
    public void onRadioStopped() {
    }

    /**
     * Reacts only to "StreamTitle" or "title" keys with a non-empty value. For example,
     * ("StreamTitle", "Artist - Song") sets the title text and starts a cover lookup for "Artist -
     * Song". The view update is posted to the UI thread, while the lookup starts on the calling
     * thread.
     */
    @Override
    public void onMetaDataReceived(final String key, final String value) {
        if (key != null) {
            if (key.equals("StreamTitle") || key.equals("title")) {
                if (!value.equals("")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTrackTitle(value);
                            title = value;

                        }
                    });

                    animateBackground(value);
                }
            }
        }
    }


    @Override
    public void onError() {
    }


    /**
     * Saves the name, stream URL, image and id only when the store's canAdd check allows this id.
     */
    public void favor_Click(View view) {
        if (favoritesStore.canAdd(radioId)) {
            favoritesStore.addItem(radioName, mainUrl, radioImage, radioId);
            System.out.println("called RadioActivity addItem-" + radioName + ",image-" + radioImage + ",url-" + mainUrl + ",id-" + radioId);
        }

    }


    /**
     * A null title hides the text view. A non-null title sets the text and makes the view visible
     * again if it was hidden.
     */
    public void setTrackTitle(String title) {
        this.title = title;
        if (title != null)
            titletxt.setText(title);

        if (title != null && titletxt.getVisibility() == View.GONE) {
            titletxt.setVisibility(View.VISIBLE);
        } else if (title == null) {
            titletxt.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a form-encoded POST carrying radio_id and an API key field, then adds it to the
     * app-wide request queue. The response string goes to onTrendingLoaded.
     */
    public void loadTrendingRadios() {
        JsonPostRequest loadJson = new JsonPostRequest(Request.Method.POST, "http://app.radioapp.example/global/index.php/endpoint/trend/radio", new RequestCallbacks.ResponseListener() {

            @Override
            public void onResponse(Object response) {
                onTrendingLoaded((String) response);
            }

            public void onTrendingLoaded(String response) {
            }

        }, new RequestCallbacks.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                // Matches the form encoding that Volley applies to the map from getParams.
                header.put("Content-Type", "application/x-www-form-urlencoded");
                return header;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<String, String>();
                params.put("radio_id", radioId);
                params.put("X-API-KEY", "testkey");


                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(loadJson);
    }

    /**
     * Builds the same share chooser as the share button listener.
     */
    public void onShareClick(View view) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "I listen : " + currentTrack + " inGlobalapplication. Download app http://radioapp.example");
        startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("called onResume");

        System.out.println("RUN onresume handler");

        // Reconnects a manager that dropped its connection while the fragment was in the
        // background.
        if (!radioManager.isConnected()) {
            radioManager.connect();
        }

        // returning after a facebook ad was clicked
        if (flag == 1) {
            PrefsStore pref = new PrefsStore(getHostActivity());

            // Adds one to the count stored at click time and compares it with the current count.
            // For example, if 4 was stored and the count is now 5, then 4+1 equals 5 and flag
            // becomes 2; otherwise it stays 1.
            int fbadCount = pref.getInt("appCount") + 1;

            if (fbadCount == AppCounter.getAppCount(getHostActivity())) {
                flag = 2;
            }

            int wd = 1080;

            // The dialog receives the flag and a width of 1080, and the flag is reset afterwards
            // so the dialog opens once per click.
            new SessionDialog(getHostActivity(), wd, flag);
            flag = -1;
        }
    }

}
