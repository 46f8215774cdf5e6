package jp.co.calronex.kbcapp.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.beaconbank.manager.BbManager;
import jp.co.calronex.kbcapp.adapter.TopPageAdapter;
import jp.co.calronex.kbcapp.bean.SubscriptionInfoData;
import jp.co.calronex.kbcapp.bean.TelopData;
import jp.co.calronex.kbcapp.fragment.TopAsadesuFragment;
import jp.co.calronex.kbcapp.fragment.TopHawksFragment;
import jp.co.calronex.kbcapp.fragment.TopNewsFragment;
import jp.co.calronex.kbcapp.fragment.TopPointFragment;
import jp.co.calronex.kbcapp.fragment.TopRadioFragment;
import jp.co.calronex.kbcapp.fragment.TopShoppingFragment;
import jp.co.calronex.kbcapp.fragment.TopWeatherFragment;
import jp.co.calronex.kbcapp.fragment.TopWishFragment;
import jp.co.calronex.kbcapp.fragment.TopYouTubeFragment;
import jp.co.calronex.kbcapp.util.AppVersion;
import jp.co.calronex.kbcapp.util.EmergencyEventSwitch;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.HttpTaskSendDailyStep;
import jp.co.calronex.kbcapp.util.ImageManager;
import jp.co.calronex.kbcapp.util.MySplashUtils;
import jp.co.calronex.kbcapp.util.StringUtils;
import jp.co.calronex.kbcapp.util.TopViewPager;
import jp.co.calronex.kbcapp.widget.MyAdBannerView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends RnbBaseFragmentActivity {

	/**
	 * Log tag used by the Log.e and Log.i calls in this class.
	 */
	private final String TAG = "MainActivity";

	/**
	 * Boolean extra; when true at launch, onCreate marks the special page as opened so the next
	 * onResume starts the emergency check with checkPermission false.
	 */
	static final String INTENT_EXTRA_FROM_SPECIFIC = "from_specific";
	/**
	 * Boolean extra meaning the launch came from a badge; onWindowFocusChanged then skips its
	 * initial tab positioning once.
	 */
	static final String INTENT_EXTRA_KEY_IS_FROM_BADGE = "is_from_badge";
	/**
	 * Boolean extra asking the pager to start on the video tab.
	 */
	static final String INTENT_EXTRA_KEY_IS_YOUTUBE_LIVE = "is_youtube_live";
	/**
	 * String extra holding an in-app link that tryOpen dispatches.
	 */
	static final String INTENT_EXTRA_KEY_TARGET = "target";

	/**
	 * Request code for the coarse-location request made by startMap; onRequestPermissionsResult
	 * uses it to open the map with or without coordinates.
	 */
	private static final int REQUEST_PERMISSIONS_REQUEST_CODE_GPS = 0;
	/**
	 * Created lazily in getLastLocation on first use and then reused.
	 */
	private FusedLocationProviderClient mFusedLocationClient;

	/**
	 * Request code for fine-location (and on some OS levels Bluetooth or background) requests made
	 * for the beacon SDK; a grant leads to the background-location dialog on Android Q and later.
	 */
	private final static int PERMISSIONS_REQUEST_BEACONBANK = 1;

	/**
	 * Request code used when only BLUETOOTH_SCAN is requested on Android S and later.
	 */
	private final static int PERMISSIONS_REQUEST_BACKGROUND_BEACONBANK = 2;

	/**
	 * Request code used by the background-location dialog's positive button.
	 */
	private final static int PERMISSIONS_REQUEST_BACKGROUND = 3;

	/**
	 * Receives a logEvent call for slide views, menu taps, ad displays and ticker taps.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;

	//メイン画面
	TopViewPager topPager;
	/**
	 * Builds the pager's fragments; makeFragmentName uses its item ids to find them again by tag.
	 */
	TopPageAdapter topPageAdapter;

	//遷移系
	Boolean isTopVisible = false;
	/**
	 * Visibility flags for the three slide-in menus; the open buttons set them and the close
	 * methods clear them. The gray overlay and the ad-display logging read them to know which menu
	 * is on screen.
	 */
	Boolean isLeftVisible = false;
	Boolean isRightVisible = false;
	Boolean isBottomVisible = false;
	/**
	 * True until the first onWindowFocusChanged positions the pager; tryOpen uses it to decide
	 * between switching tabs now and recording a pending tab in schemeTabNo.
	 */
	Boolean isFirstLayout = true;
	/**
	 * Set after the first successful ticker fetch; only after that does getTelopData honour its
	 * 10-minute cache window, so the first onResume fetches regardless of the stored time.
	 */
	Boolean hasLoadTelop = false;

	/**
	 * Requests the video tab at first layout; tryOpen also sets it when the video fragment does
	 * not exist yet, so the request survives until onWindowFocusChanged.
	 */
	Boolean isYouTubeLive = false;

	/**
	 * Copied from the stored LAUNCHED_APP flag in onCreate, which also resets that flag to false;
	 * while true, onResume skips re-selecting the slide and reloading the tab menu, and onPause
	 * clears it.
	 */
	Boolean isLaunchedApp = false;
	/**
	 * Set by tryOpen for home-tab links that arrive before the first layout; onWindowFocusChanged
	 * then opens schemeTabNo and clears the flag.
	 */
	Boolean isOpenByScheme = false;
	Boolean isFromBadge = false;
	int schemeTabNo;

	/**
	 * False until the first focus pass has run the default-position branch; later passes fall back
	 * to the last stored slide.
	 */
	Boolean hasSlidePositioned = false;

	//各画面サイズ取得
	int dispSizeX,dispSizeY;
	/**
	 * Screen density used to turn pixel widths into dp for ad sizes and dp margins into pixels for
	 * the layout check.
	 */
	float density;
	/**
	 * Set to 15% of the screen height in onCreate, for example 300 px on a 2000 px tall display.
	 */
	int doMoveDistanceY;

	//タブレイアウト
	TabLayout tabLayout;

	//各メニュー
	LinearLayout leftMenuLayout,rightMenuLayout,bottomMenuLayout;
	/**
	 * Dim overlay shown behind an open menu; touching it closes the menu.
	 */
	View grayView;
	//各メニュータブNo(最大12)
	//----0 ...左ダミー(ホークスへ切替)
	//----1 ...左ダミー(ニュースへ切替)
	//----2 ...ポイント
	//----3 ...天気
	//----4 ...アサデス。TV
	//----5 ...ウィッシュ
	//----6 ...動画
	//----7 ...ラジオ
	//----8 ...ショッピング
	//----9 ...ホークス
	//-----10...ニュース
	//-----11...右ダミー(ポイントへ切替)
	//-----12...右ダミー(天気へ切替)
	final int TAB_NUM_LEFT_DUMMY1=0;
	/**
	 * Tab positions: 0 and 1 repeat Hawks (9) and News (10) before Point, and 11 and 12 repeat
	 * Point (2) and Weather (3) after News. When the pager settles on one of these repeats, the
	 * page-change listener jumps to the real tab without animation, which makes swiping circular.
	 */
	final int TAB_NUM_LEFT_DUMMY2=1;
	final int TAB_NUM_POINT=2;
	final int TAB_NUM_NEWS=10;
	final int TAB_NUM_ASADESU=4;
	final int TAB_NUM_WISH=5;
	final int TAB_NUM_YOUTUBE=6;
	final int TAB_NUM_RADIO=7;
	final int TAB_NUM_GALLERY=8;
	final int TAB_NUM_HAWKS=9;
	final int TAB_NUM_WEATHER=3;
	final int TAB_NUM_RIGHT_DUMMY1=11;
	final int TAB_NUM_RIGHT_DUMMY2=12;

	//telop
	List<TelopData> telopList;
	/**
	 * Holds one inflated ticker row per TelopData, or a blank placeholder when the list is empty.
	 */
	ViewFlipper flipperView;
	/**
	 * True while a swipe-triggered flip animation runs; onScroll ignores further swipes until
	 * onAnimationEnd clears it.
	 */
	private boolean isTelopSliding;
	GestureDetector telopGesture;
	Animation.AnimationListener telopListener;
	View.OnLayoutChangeListener telopChangeListener;

	//emerge
	private TextView mEmergeTextButton;
	/**
	 * Created on the UI thread in onCreate; the emergency check posts its button update through it
	 * from a worker thread.
	 */
	private Handler mEmergeButtonHandler;

	//特設画面遷移を開いたか
	private boolean mOpenedSpecific;

	/**
	 * Read from the stored rnb_id in onCreate.
	 */
	String mUserId;

	//広告ID
	int dispedAdIdLeft = 0;
	/**
	 * Id of the house ad image currently loaded in each menu, or 0 when none; a menu-open display
	 * event is logged only when the stored ad id still equals this value.
	 */
	int dispedAdIdRight = 0;
	int dispedAdIdBottom = 0;

	/**
	 * Written from checkAdMobFlag's worker thread and read by changeHomeSlide; true lets the
	 * centre banner be shown on tabs other than video.
	 */
	private Boolean mAdmobDispFlag = false;

	/**
	 * Filled from the default display in onCreate; its scaledDensity sets the padding of the
	 * empty-ticker placeholder.
	 */
	DisplayMetrics metrics;

	/**
	 * Each flag makes checkMenuAdmob load a menu's AdMob banner at most once per activity
	 * instance.
	 */
	private boolean hasLeftAdmobLoaded = false;
	private boolean hasBottomAdmobLoaded = false;
	private boolean hasRightAdmobLoaded = false;

	/**
	 * Set by getRadiko when the target package is found, then used to build the launch intent.
	 */
	String radikoPackageName;

	/**
	 * Lets the ticker's layout-change listener skip its first call, so the initial layout is not
	 * logged as a ticker display.
	 */
	private boolean isDispTelopFirst = true;

	/**
	 * Disables swiping between pager pages, for example while a page handles its own horizontal
	 * gestures.
	 */
	public void stopViewPager() {
		topPager.setPagingEnabled(false);
	}
	/**
	 * Re-enables the swiping turned off by stopViewPager.
	 */
	public void startViewPager() {
		topPager.setPagingEnabled(true);
	}

	// ViewPagerがFragmentに付けるタグ名を組み立てる
	private String makeFragmentName(TopPageAdapter adapter, int viewId, int position) {
		// Rebuilds the "android:switcher:<viewId>:<itemId>" tag under which a FragmentPagerAdapter
		// registers its pages, so findFragmentByTag can reach a tab's fragment; it returns null
		// before the adapter has created that page.
		return "android:switcher:" + viewId + ":" + adapter.getItemId(position);
	}

	/**
	 * Number of ticker items that name a thumbnail file in the current fetch.
	 */
	private int thumbCount;

	/**
	 * Thumbnails resolved so far, from the cache or the network; when it equals thumbCount,
	 * thumbMap is written back to the cache.
	 */
	private int loadedThumbCount;

	/**
	 * Thumbnail file name to Base64 PNG; rebuilt on each ticker fetch and filled from both the UI
	 * thread and loadThumbImage's worker thread, hence the ConcurrentHashMap set in getTelopData.
	 */
	private Map<String, String> thumbMap;
	/**
	 * Runs the one-time layout work here because view heights are known by the time the window
	 * first gains focus, which is not yet the case in onCreate.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Stays true after the badge early return, so the whole block runs again on the next focus
		// gain.
		if(isFirstLayout == true) {

			//スライド位置を調整するため各座標を取得
			LinearLayout leftBtnLayout = (LinearLayout)findViewById(R.id.homeButtonBase);

			//端末の縦座標の中点
			int linearHeadY=dispSizeY / 2 ;

			//握りつぶされ防止を考慮し少し余裕
			linearHeadY = linearHeadY + Math.round(density * 5);

			//ボタンレイアウトの高さ取得
			int buttonLayoutHeight=findViewById(R.id.homeBottonViews).getHeight();

			//テロップの高さ取得
			FrameLayout telopLayout = (FrameLayout)findViewById(R.id.telopParent);
			// Heights are in pixels; the dp margins below are scaled by density to match them.
			int telopHeight=telopLayout.getHeight();

			//ボタンとレイアウトの余裕高さ
			int buttonLayoutWaitingHeight = Math.round(density * 15);

			// Height of the homeButtonBase row, used below as the pager tab strip height.
			int pagerTabHeight=leftBtnLayout.getHeight();

			// Screen height left after the bottom buttons, ticker and a 15 dp gap.
			int noGripHeight=dispSizeY-(buttonLayoutHeight+telopHeight+buttonLayoutWaitingHeight);

			// The weather fragment is fetched by tag; it may be null if the pager has not created
			// it yet, which the check below allows for.
			String weatherFragmentId = makeFragmentName(topPageAdapter,topPager.getId(),TAB_NUM_WEATHER);
			TopWeatherFragment topWeatherFragment = (TopWeatherFragment)getSupportFragmentManager().findFragmentByTag(weatherFragmentId);
			// Example: a 2000 px screen at density 3 with buttons 400, ticker 200 and tab row 100
			// gives noGripHeight 2000 - 645 = 1355 and remainHeight 1295. That exceeds 1015 + 45,
			// so the weather slide keeps its normal size.
			double remainHeight = noGripHeight - pagerTabHeight * 0.6;
			//残りの高さが足りない場合は天気を最小表示にする
			if(remainHeight>linearHeadY+15*density ||
			   remainHeight>linearHeadY-10*density+pagerTabHeight){
			}else{
				// Reached only when both height tests fail; the weather slide then switches to its
				// compact display.
				if(topWeatherFragment != null)
					topWeatherFragment.setMinimumDisp();
			}

			// Passed as the smooth-scroll argument; only the stored-slide branch turns it off, so
			// restoring the last slide jumps without animation.
			boolean doDefaultAppear = true;

			// Tab choice, in priority order: a pending in-app link, the video request, the Point
			// tab on the first pass, no change when launched from a badge, and otherwise the last
			// stored slide.
			int tabNo = TAB_NUM_POINT;
			// Clearing isYouTubeLive here lets a link take priority over a video request that
			// arrived at the same time.
			if(isOpenByScheme) {
				isOpenByScheme = false;
				isYouTubeLive = false;

				tabNo = schemeTabNo;
			}
			else if(isYouTubeLive) {
				// Sets the flag to false so the video request is used once.
				isYouTubeLive = !isYouTubeLive;

				tabNo = TAB_NUM_YOUTUBE;
			}
			//初回は前回ページは気にせずポイント画面になる
			else if (!hasSlidePositioned) {
				// First pass with no special request: tabNo stays TAB_NUM_POINT, ignoring the
				// stored slide.
				hasSlidePositioned = true;
			}
			else if(isFromBadge) {
				isFromBadge = false;
				// Returns before isFirstLayout is cleared, so positioning and ad loading are
				// retried on the next focus gain.
				return;
			}
			else{
				doDefaultAppear = false;

				SharedPreferences pref;
				pref = SpAppPref.getPref(MainActivity.this);
				// onPause stores the current item under LAST_DISPLAY_SLIDE; a repeat position is
				// mapped to its real tab so the first layout does not land on a repeat page.
				int lastDisplayTab = pref.getInt("LAST_DISPLAY_SLIDE",TAB_NUM_POINT);
				//ダミータブの場合は対応する実タブへ
				if(lastDisplayTab == TAB_NUM_LEFT_DUMMY1)
					tabNo = TAB_NUM_HAWKS;
				else if(lastDisplayTab == TAB_NUM_LEFT_DUMMY2)
					tabNo = TAB_NUM_NEWS;
				else if(lastDisplayTab == TAB_NUM_RIGHT_DUMMY1)
					tabNo = TAB_NUM_POINT;
				else if(lastDisplayTab == TAB_NUM_RIGHT_DUMMY2)
					tabNo = TAB_NUM_WEATHER;
				else
					tabNo = lastDisplayTab;
			}

			// Moves the pager and runs the selected fragment's selectedFragment hook and view
			// logging.
			changeHomeSlide(tabNo, doDefaultAppear);

			// Cleared after positioning so later focus changes do not move the pager.
			isFirstLayout = false;

			// Banners are loaded here rather than in onCreate because their adaptive size depends
			// on measured view widths.
			loadAdMob();
			checkMenuAdmob();
		}
	}

	//change
	private void changeHomeSlide(int tabNo,Boolean hasSmoothScroll){
		// Looked up before branching because the video fragment is needed both when leaving the
		// tab (stop playback) and when entering it.
		String youTubeFragmentId = makeFragmentName(topPageAdapter,topPager.getId(),TAB_NUM_YOUTUBE);
		TopYouTubeFragment topYouTubeFragment = (TopYouTubeFragment)getSupportFragmentManager().findFragmentByTag(youTubeFragmentId);

		// The centre banner is hidden on the video tab; on other tabs it shows only if the server
		// flag allowed it.
		if(tabNo == TAB_NUM_YOUTUBE) {
			//動画タブだけAdMob非表示
			findViewById(R.id.centerAdmobParent).setVisibility(View.INVISIBLE);
		}
		else {
			// Leaving the video tab stops playback; the fragment can be null before the pager
			// creates it.
			if(topYouTubeFragment != null)
				topYouTubeFragment.stopMovie();

			if(mAdmobDispFlag)
				findViewById(R.id.centerAdmobParent).setVisibility(View.VISIBLE);
		}

		// Each branch follows the same steps: move the pager, find the fragment by tag and, if it
		// exists, call selectedFragment and log a view both to the access log and to Firebase. Tab
		// numbers not listed here, such as the repeat positions, change nothing except the banner
		// visibility above.
		if(tabNo == TAB_NUM_POINT) {
			topPager.setCurrentItem(tabNo,hasSmoothScroll);

			String pointFragmentId = makeFragmentName(topPageAdapter,topPager.getId(),TAB_NUM_POINT);
			TopPointFragment topPointFragment = (TopPointFragment)getSupportFragmentManager().findFragmentByTag(pointFragmentId);
			if(topPointFragment != null) {
				topPointFragment.selectedFragment();
				accessInfo.callAccessLogApi("ポイントスライドを表示");
				mFirebaseAnalytics.logEvent("kbc_top_point_disp", new Bundle());
			}

			// Also marks the matching repeat tab at the strip's far end as selected, so the
			// wrap-around copy looks the same as the real tab.
			tabLayout.getTabAt(TAB_NUM_RIGHT_DUMMY1).getCustomView().setSelected(true);
		}
		else if(tabNo == TAB_NUM_WEATHER) {
			// Weather follows the Point steps, and its repeat at position 12 is marked selected as
			// well.
			topPager.setCurrentItem(tabNo,hasSmoothScroll);

			String weatherFragmentId = makeFragmentName(topPageAdapter,topPager.getId(),TAB_NUM_WEATHER);
			TopWeatherFragment topWeatherFragment = (TopWeatherFragment)getSupportFragmentManager().findFragmentByTag(weatherFragmentId);
			if(topWeatherFragment != null) {
				topWeatherFragment.selectedFragment();
				accessInfo.callAccessLogApi("天気スライドを表示");
				mFirebaseAnalytics.logEvent("kbc_top_weather_disp", new Bundle());
			}
			// Keeps the weather repeat tab's highlight in step with the real weather tab.
			tabLayout.getTabAt(TAB_NUM_RIGHT_DUMMY2).getCustomView().setSelected(true);
		}
		else if(tabNo == TAB_NUM_NEWS) {
			topPager.setCurrentItem(tabNo,hasSmoothScroll);

			String newsFragmentId = makeFragmentName(topPageAdapter,topPager.getId(),TAB_NUM_NEWS);
			TopNewsFragment topNewsFragment = (TopNewsFragment)getSupportFragmentManager().findFragmentByTag(newsFragmentId);
			if(topNewsFragment != null) {
				topNewsFragment.selectedFragment();
				accessInfo.callAccessLogApi("ニューススライドを表示");
				mFirebaseAnalytics.logEvent("kbc_top_news_disp", new Bundle());
			}
			// Marks the News repeat at position 1 as selected.
			tabLayout.getTabAt(TAB_NUM_LEFT_DUMMY2).getCustomView().setSelected(true);
		}
		else if(tabNo == TAB_NUM_ASADESU) {
			// Asadesu, Wish, video, radio and shopping have no repeat positions, so no extra tab
			// highlight is set.
			topPager.setCurrentItem(tabNo, hasSmoothScroll);

			String asadesuFragmentId = makeFragmentName(topPageAdapter,topPager.getId(),TAB_NUM_ASADESU);
			TopAsadesuFragment topAsadesuFragment = (TopAsadesuFragment)getSupportFragmentManager().findFragmentByTag(asadesuFragmentId);
			if(topAsadesuFragment != null){
				topAsadesuFragment.selectedFragment();
				accessInfo.callAccessLogApi("アサデス。TVスライドを表示");
				mFirebaseAnalytics.logEvent("kbc_top_asadesu_tv_disp", new Bundle());
			}
		}
		else if(tabNo == TAB_NUM_HAWKS) {

			// Hawks also highlights its repeat at position 0.
			topPager.setCurrentItem(tabNo, hasSmoothScroll);
			//ホークスタブへ
			String hawksFragmentId = makeFragmentName(topPageAdapter,topPager.getId(),TAB_NUM_HAWKS);
			TopHawksFragment topHawksFragment = (TopHawksFragment)getSupportFragmentManager().findFragmentByTag(hawksFragmentId);
			if(topHawksFragment != null) {
				topHawksFragment.selectedFragment();
				accessInfo.callAccessLogApi("ホークススライドを表示");
				mFirebaseAnalytics.logEvent("kbc_top_hawks_disp", new Bundle());
			}
			// Marks the Hawks repeat at position 0 as selected.
			tabLayout.getTabAt(TAB_NUM_LEFT_DUMMY1).getCustomView().setSelected(true);
		}
		else if(tabNo == TAB_NUM_WISH) {
			topPager.setCurrentItem(tabNo, hasSmoothScroll);

			String wishFragmentId = makeFragmentName(topPageAdapter,topPager.getId(),TAB_NUM_WISH);
			TopWishFragment topWishFragment = (TopWishFragment)getSupportFragmentManager().findFragmentByTag(wishFragmentId);
			if(topWishFragment != null) {
				topWishFragment.selectedFragment();
				accessInfo.callAccessLogApi("Wishスライドを表示");
				mFirebaseAnalytics.logEvent("kbc_top_wish_disp", new Bundle());
			}
		}
		else if(tabNo == TAB_NUM_YOUTUBE) {
			// Cleared so onResume, which skips re-selecting while this is true, resumes normal
			// behaviour after the video tab is shown.
			isYouTubeLive = false;
			topPager.setCurrentItem(tabNo, hasSmoothScroll);

			if(topYouTubeFragment != null) {
				topYouTubeFragment.selectedFragment();

				accessInfo.callAccessLogApi("動画スライドを表示");
				mFirebaseAnalytics.logEvent("kbc_top_youtube_disp", new Bundle());
			}
		}
		else if(tabNo == TAB_NUM_RADIO) {
			topPager.setCurrentItem(tabNo,hasSmoothScroll);
			String radioFragmentId = makeFragmentName(topPageAdapter,topPager.getId(),TAB_NUM_RADIO);
			TopRadioFragment topRadioFragment = (TopRadioFragment)getSupportFragmentManager().findFragmentByTag(radioFragmentId);
			if(topRadioFragment != null) {
				topRadioFragment.selectedFragment();
				accessInfo.callAccessLogApi("ラジオスライドを表示");
				mFirebaseAnalytics.logEvent("kbc_top_radio_disp", new Bundle());
			}
		}
		else if(tabNo == TAB_NUM_GALLERY) {
			topPager.setCurrentItem(tabNo,hasSmoothScroll);
			String shoppingFragmentId = makeFragmentName(topPageAdapter,topPager.getId(),TAB_NUM_GALLERY);
			TopShoppingFragment topShoppingFragment = (TopShoppingFragment)getSupportFragmentManager().findFragmentByTag(shoppingFragmentId);
			if(topShoppingFragment != null) {
				topShoppingFragment.selectedFragment();
				accessInfo.callAccessLogApi("ショッピングスライドを表示");
				mFirebaseAnalytics.logEvent("kbc_top_shopping_disp", new Bundle());
			}
		}
	}

	 /**
	  * Plays the fade resource on the pager and both custom tab bars together; onTabSelected calls
	  * it when a repeat tab is tapped, before the pager settles and jumps to the real tab.
	  */
	 private void fadeAnimPager() {
	 	Animation fadeAnim = AnimationUtils.loadAnimation(this,R.anim.pager_alpha_fadeinout);
	 	topPager.startAnimation(fadeAnim);
		findViewById(R.id.originalTabBar1).startAnimation(fadeAnim);
		findViewById(R.id.originalTabBar2).startAnimation(fadeAnim);
	}

	 /**
	  * Loads the centre banner with an anchored adaptive size; the width is converted from px to
	  * dp, for example 1080 px at density 2.625 gives 411 dp.
	  */
	 private void loadAdMob() {
	 	//TOP ADMOB
		MyAdBannerView adView = (MyAdBannerView)findViewById(R.id.centerAdmobParent);
		adView.setAdUnitIds(getString(R.string.gam_unit_banner_top), getString(R.string.admob_app_unit_banner_top));
		// If the view has not been measured its width is 0, which gives a 0 dp request;
		// onWindowFocusChanged calls this only after layout for that reason.
		AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int)(adView.getWidth() / density));
		adView.setAdSize(adSize);
		adView.loadAd();
	 }

	 /**
	  * For each menu, hides the AdMob container when a house ad id is stored (non-zero); otherwise
	  * it shows the container and loads an AdMob banner once. It is called at first layout,
	  * whenever the left or right menu opens, and after house ads are refreshed.
	  */
	 private void checkMenuAdmob() {
		// It can run from a network callback after the activity began finishing, so it stops early
		// there.
		if (isFinishing()) {
			return;
		}

	 	//メニューAIDCheck
	 	//====================================================================
	 	SharedPreferences sp = SpAppPref.getPref(this);
		// The ids are written by updateKoukoku; 0, the default, means no house ad for that menu.
		int adIdLeft = sp.getInt("AdIdLeft", 0);
		int adIdRight = sp.getInt("AdIdRight", 0);
		int adIdBottom = sp.getInt("AdIdBottom", 0);
		//=====================================================================
		//左Menu
		if (adIdLeft != 0){
			// A house ad is present, so the AdMob container is hidden.
			findViewById(R.id.leftAdmobConst).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.leftAdmobConst).setVisibility(View.VISIBLE);
			MyAdBannerView adView = (MyAdBannerView)findViewById(R.id.leftAdmobParent);
			adView.setVisibility(View.VISIBLE);

			// Loading waits until the view has a non-zero width, because a zero width would yield
			// a zero-size banner; a later call retries.
			if(!hasLeftAdmobLoaded && adView.getWidth() != 0){
				adView.setAdUnitIds(getString(R.string.gam_unit_banner_sub), getString(R.string.admob_app_unit_banner_sub));
				// Example: 1080 px at density 3 gives a 360 dp banner width.
				int width = (int)(adView.getWidth() / density);
				AdSize adSize1 = new AdSize(width,(int)(width * 10.0f / 32.0f));
				// The adaptive anchored size is the one applied; adSize1 above is built but not
				// passed to the view.
				AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, width);
				adView.setAdSize(adSize);
				adView.loadAd();
				hasLeftAdmobLoaded = true;
			}
		}
		//右Menu
		if (adIdRight != 0){
			findViewById(R.id.rightAdmobConst).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.rightAdmobConst).setVisibility(View.VISIBLE);
			MyAdBannerView adView = (MyAdBannerView)findViewById(R.id.rightAdmobParent);
			adView.setVisibility(View.VISIBLE);
			// Same width guard and one-time load as the left menu.
			if(!hasRightAdmobLoaded && adView.getWidth() != 0) {
				adView.setAdUnitIds(getString(R.string.gam_unit_banner_sub), getString(R.string.admob_app_unit_banner_sub));
				int width = (int)(adView.getWidth() / density);
				AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, width);
				adView.setAdSize(adSize);
				adView.loadAd();
				hasRightAdmobLoaded = true;
			}
		}
		//下Menu
		if (adIdBottom != 0){
			// Same rule for the bottom menu: a stored house ad id hides AdMob.
			findViewById(R.id.bottomAdmobConst).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.bottomAdmobConst).setVisibility(View.VISIBLE);
			MyAdBannerView adView = (MyAdBannerView)findViewById(R.id.bottomAdmobParent);

			adView.setVisibility(View.VISIBLE);
			// No width check here; the size comes from bottomLayout instead of the banner view.
			if(!hasBottomAdmobLoaded){
				adView.setAdUnitIds(getString(R.string.gam_unit_banner_sub), getString(R.string.admob_app_unit_banner_sub));
				// Uses 80% of the bottom menu width: 1080 px at density 3 is 360 dp, giving a 288
				// dp request.
				AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int)(findViewById(R.id.bottomLayout).getWidth() / density * 0.8));
				adView.setAdSize(adSize);
				adView.loadAd();
				hasBottomAdmobLoaded = true;
			}
		}
		//=======================================
	}

	//create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up everything that does not need measured sizes; tab positioning and banner loading
		// wait for onWindowFocusChanged.
		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps this window's contents out of screenshots and off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// The beacon manager and local broadcast manager must exist before syncApplication, which
		// registers the receiver with the latter.
		bbManager = BbManager.getInstance(getApplicationContext());
		localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

		// Registers the receiver before confirmTermsOfUse so a callback from that call can be
		// received.
		syncApplication();
		// Asks the beacon SDK to confirm terms of use; its agree and not-agree result arrives
		// through the ACTION_BB_CALLBACK broadcast handled by BeaconBankBroadcastManager.
		bbManager.confirmTermsOfUse(true,false,true,null);

		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Created here on the main thread so posts from the emergency worker thread run on the UI
		// thread.
		mEmergeButtonHandler = new Handler();

		// 特設ページから起動された場合
		if (getIntent().getBooleanExtra(INTENT_EXTRA_FROM_SPECIFIC, false)) {
			// Marks the special page as just opened, so the emergency check in onResume runs with
			// checkPermission false.
			setSpecificOpened();
		}

		// Notification channels exist from Android O; below that this block is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final NotificationManager notificationManager = getSystemService(NotificationManager.class);

			// 旧チャンネル削除
			final String oldChannelId = getString(R.string.channel_id_old);
			// Deletes the old channel id if it is still registered, so the user no longer sees it
			// in system settings.
			NotificationChannel oldChannel = notificationManager.getNotificationChannel(oldChannelId);
			if (oldChannel != null) {
				notificationManager.deleteNotificationChannel(oldChannelId);
			}

			// チャンネル作成
			final String newChannelId = getString(R.string.channel_id_new);
			// Creates the current channel only if missing; re-creating would not change
			// user-modified settings anyway.
			NotificationChannel newChannel = notificationManager.getNotificationChannel(newChannelId);
			if (newChannel == null) {
				final String title = getString(R.string.channel_name);
				final String description = getString(R.string.channel_description);

				newChannel = new NotificationChannel(newChannelId, title, NotificationManager.IMPORTANCE_DEFAULT);
				newChannel.setDescription(description);
				// Turns off launcher badges for notifications on this channel.
				newChannel.setShowBadge(false);
				notificationManager.createNotificationChannel(newChannel);
			}
		}

		Intent intent = getIntent();
		final SharedPreferences sp = SpAppPref.getPref(this);

		//起動時に動画タブを開くか、バッジから起動されたか
		this.isYouTubeLive = intent.getBooleanExtra(INTENT_EXTRA_KEY_IS_YOUTUBE_LIVE, false);
		// The two flags are copied into fields before the extras are removed, so a later
		// getIntent() read, for example after recreation, sees them as false.
		this.isFromBadge = intent.getBooleanExtra(INTENT_EXTRA_KEY_IS_FROM_BADGE, false);
		intent.removeExtra(INTENT_EXTRA_KEY_IS_YOUTUBE_LIVE);
		intent.removeExtra(INTENT_EXTRA_KEY_IS_FROM_BADGE);
		// Empty string when no id has been stored.
		mUserId = sp.getString("rnb_id", "");

		//起動管理
		isLaunchedApp = sp.getBoolean("LAUNCHED_APP", false);
		// Resets LAUNCHED_APP to false right after reading it, so the value applies to this
		// creation only.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("LAUNCHED_APP",false);
		editor.apply();

		// No flip animation is running yet.
		isTelopSliding = false;

		// デバイスの表示密度を取得
		density = getResources().getDisplayMetrics().density;

		// オブジェクトを生成
		metrics = new DisplayMetrics();
		// getMetrics fills the metrics field used for the empty-ticker padding.
		Display disp = getWindowManager().getDefaultDisplay();
		disp.getMetrics(metrics);

		// Shared by both swipe directions; when a swipe animation ends, the flipper's default
		// animations are restored.
		telopListener = new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				isTelopSliding = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// After a backward swipe, the next automatic flip would otherwise still use the
			// left-in and right-out pair.
			@Override
			public void onAnimationEnd(Animation animation) {
				// アニメーション終了時のイベント
				isTelopSliding = false;
				// Restores right-in and left-out as the flipper's animations for automatic
				// advancing.
				flipperView.setInAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.telop_right_in));
				flipperView.setOutAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.telop_left_out));
			}
		};

		// スワイプ処理
		telopGesture = new GestureDetector(this,new GestureDetector.OnGestureListener() {
			// Scroll distance is the previous position minus the current one, so a positive
			// distanceX means the finger moved left. Movement under 20 px is ignored as jitter.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

				// isTelopSliding blocks a second swipe while the previous flip animation is still
				// running.
				if (!isTelopSliding && Math.abs(distanceX) > 20) {
					flipperView.stopFlipping();
					// Finger moved left: shows the next item, entering from the right.
					if (distanceX > 0) {
						// setFillBefore applies the start state before the animation begins, so
						// the incoming row does not flash in its final position.
						Animation in = AnimationUtils.loadAnimation(MainActivity.this, R.anim.telop_right_in);
						in.setFillBefore(true);
						flipperView.setInAnimation(in);
						Animation out = AnimationUtils.loadAnimation(MainActivity.this, R.anim.telop_left_out);
						out.setFillBefore(true);
						// The listener goes on the outgoing animation only; its start and end
						// toggle isTelopSliding.
						out.setAnimationListener(telopListener);
						flipperView.setOutAnimation(out);
						// Advances one item; ViewFlipper wraps from the last child to the first.
						flipperView.showNext();
					} else {
						// Finger moved right: shows the previous item, entering from the left.
						Animation in = AnimationUtils.loadAnimation(MainActivity.this, R.anim.telop_left_in);
						in.setFillBefore(true);
						flipperView.setInAnimation(in);
						Animation out = AnimationUtils.loadAnimation(MainActivity.this, R.anim.telop_right_out);
						out.setFillBefore(true);
						out.setAnimationListener(telopListener);
						flipperView.setOutAnimation(out);
						// Goes back one item, wrapping to the last child from the first.
						flipperView.showPrevious();
					}
					// Stopping and restarting the flipper restarts the automatic interval after a
					// manual swipe.
					flipperView.startFlipping();
				}
				// Returns true for any scroll, including those under the threshold.
				return true;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				// Returning false for a down event lets the flipper's own touch handling run, so a
				// plain tap still reaches its click listener.
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Flings are consumed with no action; swiping is handled in onScroll.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e){
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Taps are left to the flipper's click listener.
				return false;
			}
		});

		// 画面サイズを取得
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Screen size in pixels from the default display.
		dispSizeX = size.x;
		dispSizeY = size.y;

		// Example: 0.15 × 2000 = 300 px.
		doMoveDistanceY = (int)(0.15 * dispSizeY);

		topPager = (TopViewPager)findViewById(R.id.mainPager);
		// The adapter gets the activity's fragment manager, so its pages can be found with
		// getSupportFragmentManager().findFragmentByTag.
		topPageAdapter = new TopPageAdapter(getSupportFragmentManager());

		topPager.setAdapter(topPageAdapter);
		// With 13 positions, a limit of 12 keeps every page alive, so the tag lookups elsewhere
		// find a fragment for any tab once the pager has built its pages.
		topPager.setOffscreenPageLimit(12);

		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		// Creates one tab per pager page; getTabAt below is used for positions 0 to 12.
		tabLayout.setupWithViewPager(topPager);

		//レイアウトを設定
		tabLayout.getTabAt(TAB_NUM_LEFT_DUMMY1).setCustomView(R.layout.tab_kbc);
		// All positions, repeats included, share the same custom tab layout so they look
		// identical.
		tabLayout.getTabAt(TAB_NUM_LEFT_DUMMY2).setCustomView(R.layout.tab_kbc);

		tabLayout.getTabAt(TAB_NUM_POINT).setCustomView(R.layout.tab_kbc);
		tabLayout.getTabAt(TAB_NUM_WEATHER).setCustomView(R.layout.tab_kbc);

		tabLayout.getTabAt(TAB_NUM_NEWS).setCustomView(R.layout.tab_kbc);
		tabLayout.getTabAt(TAB_NUM_ASADESU).setCustomView(R.layout.tab_kbc);
		tabLayout.getTabAt(TAB_NUM_HAWKS).setCustomView(R.layout.tab_kbc);
		tabLayout.getTabAt(TAB_NUM_YOUTUBE).setCustomView(R.layout.tab_kbc);
		tabLayout.getTabAt(TAB_NUM_RADIO).setCustomView(R.layout.tab_kbc);
		tabLayout.getTabAt(TAB_NUM_WISH).setCustomView(R.layout.tab_kbc);
		tabLayout.getTabAt(TAB_NUM_GALLERY).setCustomView(R.layout.tab_kbc);

		tabLayout.getTabAt(TAB_NUM_RIGHT_DUMMY1).setCustomView(R.layout.tab_kbc);
		tabLayout.getTabAt(TAB_NUM_RIGHT_DUMMY2).setCustomView(R.layout.tab_kbc);

		//イベント
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			// Fires on a tab tap or when the pager changes page.
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int tabPos = tab.getPosition();
				// Selecting a repeat position fades the pager, hiding the jump the page-change
				// listener makes once scrolling stops.
				if (tabPos == TAB_NUM_LEFT_DUMMY1 || tabPos == TAB_NUM_LEFT_DUMMY2 || tabPos == TAB_NUM_RIGHT_DUMMY1 || tabPos == TAB_NUM_RIGHT_DUMMY2) {
					fadeAnimPager();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		//スクロールイベント
		topPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// Acts only when scrolling has fully stopped, so the jump from a repeat position does
			// not interrupt a swipe in progress.
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					int curtab = topPager.getCurrentItem();
					// Each repeat position is replaced by its real tab without animation, and the
					// real tab's custom view is marked selected.
					if (curtab == TAB_NUM_LEFT_DUMMY1) {
						changeHomeSlide(TAB_NUM_HAWKS, false);
						tabLayout.getTabAt(TAB_NUM_HAWKS).getCustomView().setSelected(true);
					} else if (curtab == TAB_NUM_LEFT_DUMMY2) {
						changeHomeSlide(TAB_NUM_NEWS, false);
						tabLayout.getTabAt(TAB_NUM_NEWS).getCustomView().setSelected(true);
					} else if (curtab == TAB_NUM_RIGHT_DUMMY1) {
						changeHomeSlide(TAB_NUM_POINT, false);
						tabLayout.getTabAt(TAB_NUM_POINT).getCustomView().setSelected(true);
					} else if (curtab == TAB_NUM_RIGHT_DUMMY2) {
						changeHomeSlide(TAB_NUM_WEATHER, false);
						tabLayout.getTabAt(TAB_NUM_WEATHER).getCustomView().setSelected(true);
					} else {
						// A real tab was reached, so it is selected with smooth scrolling.
						changeHomeSlide(curtab, true);
					}
				}
			}
		});

		// The three menus start hidden and slide in when their buttons are tapped.
		leftMenuLayout = (LinearLayout)findViewById(R.id.leftLayout);
		rightMenuLayout = (LinearLayout)findViewById(R.id.rightLayout);
		bottomMenuLayout = (LinearLayout)findViewById(R.id.bottomLayout);

		// Menu bodies consume every touch so taps inside a menu do not fall through to the pager
		// or gray overlay below.
		findViewById(R.id.leftMain).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		findViewById(R.id.rightMain).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		findViewById(R.id.bottomMain).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		//左メニュー広告設置
		int leftAdId = sp.getInt("AdIdLeft", 0);
		// House ad image for the left menu: hidden when no ad id is stored, otherwise loaded
		// asynchronously from the stored image URL.
		ImageView leftImage = (ImageView)findViewById(R.id.leftMenuAd);
		if(leftAdId == 0){
			leftImage.setVisibility(View.GONE);
		}else{
			ImageManager asyncImageView = new ImageManager(leftImage);
			asyncImageView.execute(sp.getString("AdImgUrlLeft", ""));
			leftImage.setVisibility(View.VISIBLE);
			// Records which ad is displayed so the open button can log its display only if it
			// still matches.
			dispedAdIdLeft = leftAdId;
		}
		// The listener reads the link and id from preferences when tapped, so a later
		// updateKoukoku refresh is picked up without re-registering.
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String getUrl = sp.getString("AdUrlLeft", "");
				// Ignores taps when no link is stored.
				if(!"".equals(getUrl)){

					//ADMOB関連
					String gaId = String.valueOf(sp.getInt("AdIdLeft", 0));
					Bundle bundle = new Bundle();
					bundle.putString("id", gaId);
					bundle.putString("position", "左メニュー");
					mFirebaseAnalytics.logEvent("kbc_app_ad_tap", bundle);

					// Logs the tap to both Firebase and the access log with the ad id as text.
					accessInfo.callAccessLogApiWithParam("広告管理:タップ", gaId);
					Uri uri;
					uri = Uri.parse(getUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// Opens the link in an outside app; startActivitySafely swallows
					// ActivityNotFoundException when none can handle it.
					startActivitySafely(intent);
					// Closes the menu after a one-second delay without animation.
					closeLeftMenu(false);
				}
			}
		});

		//右メニュー広告設置
		int rightAdId = sp.getInt("AdIdRight", 0);
		// Right menu house ad, handled like the left one with the "Right" preference keys.
		ImageView rightImage = (ImageView)findViewById(R.id.rightMenuAd);
		if(rightAdId == 0){
			rightImage.setVisibility(View.GONE);
		}else{
			ImageManager asyncImageView = new ImageManager(rightImage);
			asyncImageView.execute(sp.getString("AdImgUrlRight", ""));
			rightImage.setVisibility(View.VISIBLE);
			dispedAdIdRight = rightAdId;
		}
		// Right menu ad tap: same steps as the left with the right-menu keys and label.
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String getUrl = sp.getString("AdUrlRight", "");
				if(!"".equals(getUrl)){

					//ADMOB関連
					String gaId = String.valueOf(sp.getInt("AdIdRight", 0));
					Bundle bundle = new Bundle();
					bundle.putString("id", gaId);
					bundle.putString("position", "右メニュー");
					mFirebaseAnalytics.logEvent("kbc_app_ad_tap", bundle);

					accessInfo.callAccessLogApiWithParam("広告管理:タップ", gaId);
					Uri uri;
					uri = Uri.parse(getUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivitySafely(intent);
					closeRightMenu(false);
				}

			}
		});

		//下メニュー広告設置
		int bottomAdId = sp.getInt("AdIdBottom", 0);
		// Bottom menu house ad, handled like the left one with the "Bottom" preference keys.
		ImageView bottomImage = (ImageView)findViewById(R.id.bottomMenuAd);
		if(bottomAdId == 0) {
			bottomImage.setVisibility(View.GONE);
		}else{
			ImageManager asyncImageView = new ImageManager(bottomImage);
			asyncImageView.execute(sp.getString("AdImgUrlBottom", ""));
			bottomImage.setVisibility(View.VISIBLE);
			dispedAdIdBottom = bottomAdId;
		}
		// Bottom menu ad tap: same steps with the bottom-menu keys and label.
		bottomImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String getUrl = sp.getString("AdUrlBottom", "");
				if(!"".equals(getUrl)){

					//ADMOB関連
					String gaId = String.valueOf(sp.getInt("AdIdBottom", 0));
					Bundle bundle = new Bundle();
					bundle.putString("id", gaId);
					bundle.putString("position", "下メニュー");
					mFirebaseAnalytics.logEvent("kbc_app_ad_tap", bundle);

					accessInfo.callAccessLogApiWithParam("広告管理:タップ", gaId);
					Uri uri;
					uri = Uri.parse(getUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivitySafely(intent);
					closeBottomMenu(false);
				}

			}
		});

		// ----------------------------------------------------------
		grayView = (View)findViewById(R.id.grayView);
		// The overlay swallows every touch; if a menu is open it closes it with animation,
		// checking left, then right, then bottom.
		grayView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (isLeftVisible || isRightVisible || isBottomVisible) {
					if (isLeftVisible) {
						closeLeftMenu(true);
					} else if (isRightVisible) {
						closeRightMenu(true);
					} else {
						closeBottomMenu(true);
					}
				}

				return true;
			}
		});

		// ----------------------------------------------------------
		ImageView btn_send = (ImageView)findViewById(R.id.home_btn_send);
		// Opens the bottom menu. Unlike the left and right buttons, it does not call
		// checkMenuAdmob first.
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Animation 設定
				TranslateAnimation anim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0
				);
				// Slides the menu up from one own-height below its final place to 0 over 300 ms;
				// fill-after is off because setVisibility below already leaves it shown.
				anim.setDuration(300);
				anim.setRepeatCount(0);
				anim.setFillAfter(false);
				bottomMenuLayout.startAnimation(anim);

				// Fades the overlay in over the same 300 ms.
				AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
				anim2.setDuration(300);
				anim2.setFillAfter(false);
				grayView.startAnimation(anim2);
				grayView.setVisibility(View.VISIBLE);

				bottomMenuLayout.setVisibility(View.VISIBLE);
				// Must be set so the overlay and loadTabMenuData know which menu is open.
				isBottomVisible = true;

				//ADMOB関連
				int admobId = sp.getInt("AdIdBottom", 0);
				// Logs a display only when an ad is stored and it is the same id whose image was
				// loaded, so a refreshed but not yet displayed ad is not counted.
				if(admobId != 0){
					if(admobId == dispedAdIdBottom){

						String gaId = String.valueOf(admobId);
						Bundle bundle = new Bundle();
						bundle.putString("id", gaId);
						bundle.putString("position", "下メニュー");
						mFirebaseAnalytics.logEvent("kbc_app_ad_disp", bundle);

						accessInfo.callAccessLogApiWithParam("広告管理:表示", gaId);
					}
				}
			}
		});
		ImageView btn_bottom_back = (ImageView)findViewById(R.id.slideBackBottomBtn);
		// Back button inside the bottom menu: closes it with animation.
		btn_bottom_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBottomMenu(true);
			}
		});
		ImageView btn_show_koukoku = (ImageView)findViewById(R.id.home_btn_know);
		// Opens the right menu; checkMenuAdmob runs first so its AdMob banner is shown or hidden
		// before it appears.
		btn_show_koukoku.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkMenuAdmob();

				// Animation 設定
				TranslateAnimation anim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0
				);
				anim.setDuration(300);
				anim.setRepeatCount(0);
				anim.setFillAfter(false);
				rightMenuLayout.startAnimation(anim);

				AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
				anim2.setDuration(300);
				anim2.setFillAfter(false);
				grayView.startAnimation(anim2);
				grayView.setVisibility(View.VISIBLE);

				rightMenuLayout.setVisibility(View.VISIBLE);
				isRightVisible = true;

				//ADMOB関連
				int admobId = sp.getInt("AdIdRight", 0);
				if(admobId != 0){
					if(admobId == dispedAdIdRight){

						String gaId = String.valueOf(admobId);
						Bundle bundle = new Bundle();
						bundle.putString("id", gaId);
						bundle.putString("position", "右メニュー");
						mFirebaseAnalytics.logEvent("kbc_app_ad_disp", bundle);

						accessInfo.callAccessLogApiWithParam("広告管理:表示", gaId);
					}
				}
			}
		});
		ImageView btn_right_back = (ImageView)findViewById(R.id.slideBackRightBtn);
		btn_right_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeRightMenu(true);
			}
		});
		ImageView btn_show_play = (ImageView)findViewById(R.id.home_btn_play);
		// Opens the left menu with the same steps as the right one.
		btn_show_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkMenuAdmob();

				// Animation 設定
				TranslateAnimation anim = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0
				);
				anim.setDuration(300);
				anim.setRepeatCount(0);
				anim.setFillAfter(false);
				leftMenuLayout.startAnimation(anim);

				AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
				anim2.setDuration(300);
				anim2.setFillAfter(false);
				grayView.startAnimation(anim2);
				grayView.setVisibility(View.VISIBLE);

				leftMenuLayout.setVisibility(View.VISIBLE);
				isLeftVisible = true;

				//ADMOB関連
				int admobId = sp.getInt("AdIdLeft", 0);
				if(admobId != 0){
					if(admobId == dispedAdIdLeft){

						String gaId = String.valueOf(admobId);
						Bundle bundle = new Bundle();
						bundle.putString("id", gaId);
						bundle.putString("position", "左メニュー");
						mFirebaseAnalytics.logEvent("kbc_app_ad_disp", bundle);

						accessInfo.callAccessLogApiWithParam("広告管理:表示", gaId);

					}
				}
			}
		});

		ImageView btn_left_back = (ImageView)findViewById(R.id.slideBackLeftBtn);
		btn_left_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu(true);
			}
		});

		// ----------------------------------------------------------
		View btn = findViewById(R.id.home_btn_setting);
		// Opens the settings screen after logging the tap.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
				accessInfo.callAccessLogApi("設定");
				startActivity(intent);
			}
		});

		// Left menu, first button: opens the ticket page through the in-app link dispatcher.
		View view = findViewById(R.id.leftBtn1);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mFirebaseAnalytics.logEvent("kbc_ticket", new Bundle());
				accessInfo.callAccessLogApi("楽しむ：マイチケット");
				String url = "in-app://ticket/";
				tryOpen(url);
				// Closes after the one-second delay, after the next screen has been started.
				closeLeftMenu(false);
			}
		});
		((ImageView)findViewById(R.id.leftBtn2)).setOnClickListener(new View.OnClickListener(){
			// Left menu, second button: stamp rally list.
			@Override
			public void onClick(View v){

				mFirebaseAnalytics.logEvent("kbc_stamprally", new Bundle());

				accessInfo.callAccessLogApi("楽しむ：スタンプラリー");
				startStamprally();
				closeLeftMenu(false);
			}
		});
		// Left menu, third button: gacha top page.
		findViewById(R.id.leftBtn3).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				mFirebaseAnalytics.logEvent("kbc_gacha", new Bundle());

				accessInfo.callAccessLogApi("楽しむ：ガチャ");
				startGachaTop();
				closeLeftMenu(false);
			}
		});


		// Right menu, first button: official SNS page; startSNS also closes the right menu, so the
		// delayed close is scheduled twice.
		findViewById(R.id.rightBtn1).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mFirebaseAnalytics.logEvent("kbc_sns", new Bundle());

				accessInfo.callAccessLogApi("知る：公式SNS");
				startSNS();
				closeRightMenu(false);
			}
		});

		ImageView view2 = (ImageView)findViewById(R.id.rightBtn2);
		// This listener on rightBtn2 is replaced by the one set at 1136, since a view holds a
		// single click listener.
		view2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mFirebaseAnalytics.logEvent("kbc_topics", new Bundle());

				accessInfo.callAccessLogApi("知る：新着情報");
				startTopics();
				closeRightMenu(false);
			}
		});
		// Final listener on rightBtn2: traffic information.
		findViewById(R.id.rightBtn2).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mFirebaseAnalytics.logEvent("kbc_traffic", new Bundle());

				accessInfo.callAccessLogApi("知る：交通情報");
				startTraffic();
				closeRightMenu(false);
			}
		});
		// Right menu, third button: opens the d-button page.
		findViewById(R.id.rightBtn3).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				mFirebaseAnalytics.logEvent("kbc_d_button", new Bundle());

				accessInfo.callAccessLogApi("知る：ｄボタン広報誌");
				startD_Button();
				closeRightMenu(false);
			}
		});

		((ImageView)findViewById(R.id.bottomBtn1)).setOnClickListener(new View.OnClickListener(){
			// Bottom menu, first button: video post screen (MovieActivity with photo_flag false).
			@Override
			public void onClick(View v){

				mFirebaseAnalytics.logEvent("kbc_movie", new Bundle());

				accessInfo.callAccessLogApi("送る：動画投稿");
				startMovie();
				closeBottomMenu(false);
			}
		});
		((ImageView)findViewById(R.id.bottomBtn2)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				mFirebaseAnalytics.logEvent("kbc_photo", new Bundle());

				accessInfo.callAccessLogApi("送る：写真投稿");
				startPhoto();
				closeBottomMenu(false);
			}
		});
		((ImageView)findViewById(R.id.bottomBtn3)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				mFirebaseAnalytics.logEvent("kbc_message", new Bundle());

				accessInfo.callAccessLogApi("送る：メッセージ");
				startMessage();
				closeBottomMenu(false);
			}
		});
		((ImageView)findViewById(R.id.bottomBtn4)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				mFirebaseAnalytics.logEvent("kbc_contact", new Bundle());

				accessInfo.callAccessLogApi("送る：お問い合わせ");
				startInformation();
				closeBottomMenu(false);
			}
		});
		((ImageView)findViewById(R.id.bottomBtn5)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){

				mFirebaseAnalytics.logEvent("kbc_asadesu_post", new Bundle());

				accessInfo.callAccessLogApi("送る：アサデスPOST");
				// Opens a fixed form link in an outside app.
				Uri uri = Uri.parse("https://forms.gle/ygYbndtPFrMtGM2P8");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivitySafely(intent);

				// Closes after the usual delay, like the other bottom-menu buttons.
				closeBottomMenu(false);
			}
		});

		// ----------------------------------------------------------
		ImageView btn_oshirase = (ImageView)findViewById(R.id.mainOshirase);
		// Notification history button: hides the badge at once and opens the info tab.
		btn_oshirase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mFirebaseAnalytics.logEvent("kbc_badge", new Bundle());

				findViewById(R.id.oshirase_badge).setVisibility(View.GONE);

				Intent intent = new Intent(MainActivity.this, NotificationHistoryActivity.class);
				// The "tab" extra picks which list NotificationHistoryActivity shows; "push" is
				// used by the history link.
				intent.putExtra("tab", "info");
				accessInfo.callAccessLogApi("お知らせバッジ");
				startActivity(intent);

			}
		});

		// テロップ
		flipperView = (ViewFlipper)findViewById(R.id.flipper);

		// Handles a push link only on a fresh creation; after recreation the saved state is
		// present and the link is not replayed.
		if (savedInstanceState == null) {
			Intent intent2 = getIntent();
			if(intent2 != null) {
				if(intent2.getStringExtra("target") != null) {
					// It passes the field-scoped intent; it refers to the same getIntent() object
					// as intent2.
					checkPushNotification(intent);
				}
			}
		}

		// Closes the beacon explanation overlay, records that it was shown so the receiver does
		// not show it again, and continues with the location permission steps.
		findViewById(R.id.closeDialogButton).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				SharedPreferences sp = SpAppPref.getPref(CustomApplication.getInstance());
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("HAS_SHOW_BB_DESCRIPTION", true);
				editor.apply();
				findViewById(R.id.permissionBackGround).setVisibility(View.GONE);
				checkBbLocationPermission();
			}
		});

		// The overlay consumes touches so the screen behind it cannot be used until it is closed.
		findViewById(R.id.permissionBackGround).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	//=====================================================================================================
	//プッシュ通知
	//=====================================================================================================
	@Override
	protected void onNewIntent(Intent intent) {
		// Called instead of onCreate when the activity is already running and a new intent
		// arrives, for example from a notification tap.
		super.onNewIntent(intent);

		if(intent != null) {
			if(intent.getStringExtra("target") != null) {
				// Only intents carrying a "target" link are dispatched.
				checkPushNotification(intent);
			}
		}
	}

	/**
	 * Passes the intent's "target" extra to tryOpen.
	 */
	private void checkPushNotification(Intent intent) {

		String deepLinkInfo = intent.getStringExtra("target");
		tryOpen(deepLinkInfo);
	}

	public void tryOpen(String deepLinkInfo){

		if(deepLinkInfo != null && !deepLinkInfo.isEmpty()) {

			Intent intent;

			// Non in-app links drop to the else branch at the end and are handed to other apps.
			if (deepLinkInfo.startsWith("in-app://")) {

				if (deepLinkInfo.startsWith("in-app://home_") || deepLinkInfo.startsWith("in-app://point/")) {

					// Video, news, map, noa and wish are handled even before the first layout; the
					// video case keeps a fallback flag in case its fragment is not ready yet.
					if (deepLinkInfo.startsWith("in-app://home_youtube/")) {
						// Stays true if the fragment is missing, so onWindowFocusChanged opens the
						// video tab at first layout.
						isYouTubeLive = true;

						// The fragment is looked up before moving the pager; setCurrentItem alone
						// does not run the tab's selection hook.
						String youTubeFragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_YOUTUBE);
						TopYouTubeFragment topYouTubeFragment = (TopYouTubeFragment) getSupportFragmentManager().findFragmentByTag(youTubeFragmentId);
						topPager.setCurrentItem(TAB_NUM_YOUTUBE, true);

						// When the fragment exists it is selected now and the pending flag is
						// cleared.
						if (topYouTubeFragment != null) {
							topYouTubeFragment.selectedFragment();
							isYouTubeLive = false;
						}
					} else if (deepLinkInfo.startsWith("in-app://home_news/")) {
						// News: moves the pager and selects the fragment if it exists; before
						// first layout, onWindowFocusChanged may later move the pager to another
						// tab.
						String fragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_NEWS);
						TopNewsFragment topNewsFragment = (TopNewsFragment) getSupportFragmentManager().findFragmentByTag(fragmentId);
						topPager.setCurrentItem(TAB_NUM_NEWS, true);

						if (topNewsFragment != null)
							topNewsFragment.selectedFragment();
					} else if (deepLinkInfo.startsWith("in-app://home_map/")) {
						// Opens the map screen directly, without the permission check that
						// startMap does.
						intent = new Intent(MainActivity.this, WebMapActivity.class);
						startActivity(intent);
					} else if (deepLinkInfo.startsWith("in-app://home_noa/")) {
						// 何もしない
					} else if (deepLinkInfo.startsWith("in-app://home_wish/")) {
						// Wish tab, handled like news.
						String fragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_WISH);
						TopWishFragment topWishFragment = (TopWishFragment) getSupportFragmentManager().findFragmentByTag(fragmentId);
						topPager.setCurrentItem(TAB_NUM_WISH, true);

						if(topWishFragment != null)
							topWishFragment.selectedFragment();
					}
					//初回レイアウト前はFragmentが作成されていないので、ここでタブ表示すると処理されない
					else if(!isFirstLayout){
						// After the first layout the fragments exist, so these tabs are switched
						// to directly.
						if (deepLinkInfo.startsWith("in-app://home_asadesu/")) {
							String fragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_ASADESU);
							TopAsadesuFragment topAsadesuFragment= (TopAsadesuFragment) getSupportFragmentManager().findFragmentByTag(fragmentId);
							topPager.setCurrentItem(TAB_NUM_ASADESU, true);

							if(topAsadesuFragment != null)
								topAsadesuFragment.selectedFragment();
						}
						else if(deepLinkInfo.startsWith("in-app://home_hawks/")){
							String fragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_HAWKS);
							TopHawksFragment topHawksFragment = (TopHawksFragment) getSupportFragmentManager().findFragmentByTag(fragmentId);
							topPager.setCurrentItem(TAB_NUM_HAWKS, true);

							if(topHawksFragment != null) {
								topHawksFragment.selectedFragment();
							}
						}
						else if (deepLinkInfo.startsWith("in-app://home_radio/")) {
							String fragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_RADIO);
							TopRadioFragment topRadioFragment = (TopRadioFragment) getSupportFragmentManager().findFragmentByTag(fragmentId);
							topPager.setCurrentItem(TAB_NUM_RADIO, true);

							if(topRadioFragment != null) {
								topRadioFragment.selectedFragment();
							}
						}
						else if (deepLinkInfo.startsWith("in-app://home_gallery/")) {
							String fragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_GALLERY);
							TopShoppingFragment topShoppingFragment = (TopShoppingFragment) getSupportFragmentManager().findFragmentByTag(fragmentId);
							topPager.setCurrentItem(TAB_NUM_GALLERY, true);

							if(topShoppingFragment != null) {
								topShoppingFragment.selectedFragment();
							}
						}
						//ポイントスライドを開く
						else if (deepLinkInfo.startsWith("in-app://home_point/") || deepLinkInfo.startsWith("in-app://point/")) {
							// Both the home_point and the bare point links open the Point tab.
							String fragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_POINT);
							TopPointFragment topPointFragment = (TopPointFragment) getSupportFragmentManager().findFragmentByTag(fragmentId);
							topPager.setCurrentItem(TAB_NUM_POINT, true);

							if(topPointFragment != null) {
								topPointFragment.selectedFragment();
							}
						}
					}
					//画面表示される前の処理はこちら
					else{
						//アサデスTV
						if (deepLinkInfo.startsWith("in-app://home_asadesu/")) {
							// Before the first layout, only the tab is recorded;
							// onWindowFocusChanged reads isOpenByScheme and schemeTabNo and then
							// opens it.
							isOpenByScheme = true;
							schemeTabNo = TAB_NUM_ASADESU;
						}
						//ホークス
						else if (deepLinkInfo.startsWith("in-app://home_hawks/")) {
							isOpenByScheme = true;
							schemeTabNo = TAB_NUM_HAWKS;
						}
						//ラジオ
						else if (deepLinkInfo.startsWith("in-app://home_radio/")) {
							isOpenByScheme = true;
							schemeTabNo = TAB_NUM_RADIO;
						}
						//ショッピング
						else if (deepLinkInfo.startsWith("in-app://home_gallery/")) {
							isOpenByScheme = true;
							schemeTabNo = TAB_NUM_GALLERY;
						}
						//ポイント
						else if (deepLinkInfo.startsWith("in-app://home_point/") || deepLinkInfo.startsWith("in-app://point/")) {
							isOpenByScheme = true;
							schemeTabNo = TAB_NUM_POINT;
						}
					}
				} else if (deepLinkInfo.startsWith("in-app://web/")) {

					String param = deepLinkInfo.substring(13);//"in-app://web/"

					// The rest of the link is passed unchanged as the "url" extra.
					intent = new Intent(MainActivity.this, WebViewActivity.class);
					intent.putExtra("url", param);
					startActivity(intent);

				} else if (deepLinkInfo.startsWith("in-app://movie/")) {

					// Movie, photo and message each open their posting screen.
					startMovie();

				} else if (deepLinkInfo.startsWith("in-app://photo/")) {

					startPhoto();

				} else if (deepLinkInfo.startsWith("in-app://message/")) {

					startMessage();

				} else if (deepLinkInfo.startsWith("in-app://prize/")) {

					String param = deepLinkInfo.substring(15);//"in-app://prize/"
					if (param.isEmpty()) {
						// No prize id, so the subscription list opens.
						startSubscription();
					} else {
						// Runs the server checks for that prize before choosing a screen.
						openSubscriptionFromTelop(param);
					}

				} else if (deepLinkInfo.startsWith("in-app://point_shop/")) {

					// Point exchange list.
					startPointShop();

				} else if (deepLinkInfo.startsWith("in-app://point_item/")) {

					// Passes the full link; startPointItem strips the prefix itself.
					startPointItem(deepLinkInfo);
				} else if (deepLinkInfo.startsWith("in-app://topics/")) {

					startTopics();

				} else if (deepLinkInfo.startsWith("in-app://traffic/")) {

					startTraffic();

				} else if (deepLinkInfo.startsWith("in-app://d_button/")) {

					startD_Button();

				} else if (deepLinkInfo.startsWith("in-app://sns/")) {

					startSNS();

				} else if (deepLinkInfo.startsWith("in-app://weather/")) {

					startWeather();

				} else if (deepLinkInfo.startsWith("in-app://history/")) {

					// Opens notification history on its push tab.
					intent = new Intent(MainActivity.this, NotificationHistoryActivity.class);
					intent.putExtra("tab", "push");
					startActivity(intent);

				} else if (deepLinkInfo.startsWith("in-app://information/")) {

					// Hides the badge since the information list is being opened.
					findViewById(R.id.oshirase_badge).setVisibility(View.GONE);

					intent = new Intent(MainActivity.this, NotificationHistoryActivity.class);
					intent.putExtra("tab", "info");
					startActivity(intent);

				} else if (deepLinkInfo.startsWith("in-app://map/")) {

					startMap();

				} else if (deepLinkInfo.startsWith("in-app://asadesu/")) {

					startASADESU();

				} else if (deepLinkInfo.startsWith("in-app://wish/")) {

					startWish();

				} else if (deepLinkInfo.startsWith("in-app://ticket/")) {

					// Reads the stored user id each time so a change since onCreate is used.
					SharedPreferences sp2 = SpAppPref.getPref(this);
					String rnb_id2 = sp2.getString("rnb_id", "");

					// Ticket list page in the WebView, with the user id added as the uuid
					// parameter.
					intent = new Intent(MainActivity.this, WebViewActivity.class);
					// rnb_id2 is appended without URL encoding.
					intent.putExtra("url", "https://api.tv-station.example/api/prize_lottery_list.php?uuid=" + rnb_id2);
					startActivity(intent);

				} else if (deepLinkInfo.startsWith("in-app://youtube/")) {

					startYouTube();

				} else if (deepLinkInfo.startsWith("in-app://cinema/")) {

					startCinema();

				} else if (deepLinkInfo.startsWith("in-app://radiko/")) {

					startRadiko();

				} else if (deepLinkInfo.startsWith("in-app://contact/")) {

					startInformation();

				} else if (deepLinkInfo.startsWith("in-app://pedometer/")) {

					startStep();

				} else if (deepLinkInfo.startsWith("in-app://horoscope/")) {

					startHoroscope();

				} else if (deepLinkInfo.startsWith("in-app://stamprally/")) {

					startStamprally();

				} else if (deepLinkInfo.startsWith("in-app://stamp_pass/")) {

					startStamprallyPass(deepLinkInfo);

				} else if (deepLinkInfo.startsWith("in-app://point_code/")) {
					// QR and code-entry point screens take no link data.
					intent = new Intent(MainActivity.this, PointInputActivity.class);
					startActivity(intent);
				} else if (deepLinkInfo.startsWith("in-app://point_qr/")) {
					intent = new Intent(MainActivity.this, QrPointActivity.class);
					startActivity(intent);
				} else if (deepLinkInfo.startsWith("in-app://point_history/")) {
					startPointHistory();
				} else if (deepLinkInfo.startsWith("in-app://gacha_top/")) {
					startGachaTop();
				} else if (deepLinkInfo.startsWith("in-app://gacha_qr_link/")) {
					startGachaQrCheck(deepLinkInfo);
				}

				else if (deepLinkInfo.startsWith("in-app://qr_gacha/")) {
					startQrGacha();
				}
				else if (deepLinkInfo.startsWith("in-app://keyword_gacha/")) {
					startKeywordGacha();
				}
				else if (deepLinkInfo.startsWith("in-app://login_gacha/")) {
					startLoginGacha();
				}
				else if (deepLinkInfo.startsWith("in-app://game/")) {
					startGame();
				} else if (deepLinkInfo.startsWith("in-app://enquete/")) {
					String param = deepLinkInfo.substring(17);
					// A non-empty remainder is treated as a survey id.
					if (! param.isEmpty()) {
						startChoice(param);
					} else {
						startChoice();
					}
				} else if (deepLinkInfo.startsWith("in-app://shop_item/")) {
					String param = deepLinkInfo.substring(19);
					// Without an item id there is no shopping form to open.
					if (! param.isEmpty()) {
						startShopping(param);
					}
				} else if (deepLinkInfo.startsWith("in-app://shopping_history/")) {
					startShoppingHistory();
				} else if (deepLinkInfo.startsWith("in-app://enquete_contact/")) {
					startContact();
				}
			} else {
				// Any other scheme, http included, is given to the system; startActivitySafely
				// ignores the case where no app handles it.
				Uri uriOtherScheme = Uri.parse(deepLinkInfo);
				// Non in-app links are opened by other apps through ACTION_VIEW.
				startActivitySafely(new Intent(Intent.ACTION_VIEW, uriOtherScheme));
			}
		}
	}

	/**
	 * With animation it slides the menu down by its own height over 300 ms, fades the overlay over
	 * 500 ms, and hides both at once; the animations still play because they are attached to the
	 * views. Without animation it hides both after a one-second delay, used when a menu button has
	 * just started another screen.
	 */
	private void closeLeftMenu(Boolean animation) {

		// The Boolean is unboxed here, so a null argument would throw.
		if(animation) {
			// Animation 設定
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1.0f
			);
			// Fill-after is off because the view is hidden right after starting the animation.
			anim.setDuration(300);
			anim.setRepeatCount(0);
			anim.setFillAfter(false);
			leftMenuLayout.startAnimation(anim);

			AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0.0f);
			// The overlay fade runs 500 ms, longer than the 300 ms slide.
			anim2.setDuration(500);
			anim2.setFillAfter(false);
			grayView.startAnimation(anim2);
			// Hidden right away; the visual change comes from the running animations.
			grayView.setVisibility(View.GONE);

			leftMenuLayout.setVisibility(View.GONE);
			isLeftVisible = false;
		}
		else{
			// A new Handler bound to the calling (main) thread runs the hide one second later;
			// isLeftVisible stays true until then.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run(){
					grayView.setVisibility(View.GONE);
					leftMenuLayout.setVisibility(View.GONE);
					isLeftVisible = false;
				}
			},1000);
		}
	}
	/**
	 * Same two modes as closeLeftMenu, applied to the right menu.
	 */
	private void closeRightMenu(Boolean animation) {

		if(animation) {
			// Animation 設定
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1.0f
			);
			anim.setDuration(300);
			anim.setRepeatCount(0);
			anim.setFillAfter(false);
			rightMenuLayout.startAnimation(anim);

			AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0.0f);
			anim2.setDuration(500);
			anim2.setFillAfter(false);
			grayView.startAnimation(anim2);
			grayView.setVisibility(View.GONE);

			rightMenuLayout.setVisibility(View.GONE);
			isRightVisible = false;
		}else{
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run(){
					grayView.setVisibility(View.GONE);
					rightMenuLayout.setVisibility(View.GONE);
					isRightVisible = false;
				}
			},1000);

		}
	}
	/**
	 * Same two modes as closeLeftMenu, applied to the bottom menu.
	 */
	private void closeBottomMenu(Boolean animation) {

		if(animation) {
			// Animation 設定
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1.0f
			);
			anim.setDuration(300);
			anim.setRepeatCount(0);
			anim.setFillAfter(false);
			bottomMenuLayout.startAnimation(anim);

			AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0.0f);
			anim2.setDuration(500);
			anim2.setFillAfter(false);
			grayView.startAnimation(anim2);
			grayView.setVisibility(View.GONE);

			bottomMenuLayout.setVisibility(View.GONE);
			isBottomVisible = false;
		}
		else{
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run(){
					grayView.setVisibility(View.GONE);
					bottomMenuLayout.setVisibility(View.GONE);
					isBottomVisible = false;
				}
			},1000);
		}
	}

	// ----------------------------------------------------------
	private void getOshiraseCount() {

		// Asks the server how many notices are newer than the last stored badge-tap time and shows
		// or hides the badge from the count.
		SharedPreferences sp = SpAppPref.getPref(this);

		// 0 means no tap was recorded, and the date parameter is then sent empty.
		Long date = sp.getLong("TapOshiraseDate", 0);
		date.getClass();

		// The time is appended to the query below only when one is stored.
		String linkUrl = "https://api.tv-station.example/api/interface/information/get_count.php?date=";

		// Formats the stored epoch milliseconds as date and time.
		if (date != 0) {
			Date tapDate = new java.util.Date(date);
			// The "%20" in the pattern is literal text, so the space between date and time comes
			// out already URL-encoded.
			linkUrl += new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss", Locale.US).format(tapDate);
		}

		// Copied into a final local so the background task can read it.
		final String url = linkUrl;

		// The request runs in doInBackground and the view update runs in onPostExecute on the UI
		// thread.
		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpManager httpManager = new HttpManager();
				String response = null;
				try {
					response = httpManager.doGet(url);
				}
				catch (IOException e) {
					Log.e(TAG,  e.getMessage(), e);
				}
				return response;
			}
			@Override
			protected void onPostExecute(String result) {
				// A failed request leaves the badge as it is, with no error dialog.
				if(result == null) {
					return;
				}
				int count=0;
				try {
					JSONObject root = new JSONObject(result);
					// getInt throws JSONException if "count" is missing or not a number, and the
					// badge is then left unchanged.
					count = root.getInt("count");

					View badge = findViewById(R.id.oshirase_badge);
					// Zero hides the badge; any positive count shows it, and the over-99 branch
					// does the same as the plain one.
					if (count == 0) {
						badge.setVisibility(View.GONE);
					}
					else if (count > 99) {
						badge.setVisibility(View.VISIBLE);

					}
					else {
						badge.setVisibility(View.VISIBLE);

					}
				}
				catch (JSONException e) {
					Log.e(TAG,  e.getMessage(), e);
				}
			}
		};
		// Runs on the shared thread pool so it does not wait behind other AsyncTasks.
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Scans the installed packages for one exact package name; when found it stores the name and
	 * returns true.
	 */
	private boolean getRadiko(){
		final PackageManager packageManager = getPackageManager();
		// On Android 11 and later this list covers only packages visible to this app under the
		// manifest's package-visibility rules.
		final List<ApplicationInfo> applications = packageManager
				.getInstalledApplications(PackageManager.GET_META_DATA);

		for (final ApplicationInfo applicationInfo : applications) {
			Log.d("appli-packageName",applicationInfo.packageName);
			if(!StringUtils.isEmptyTrm(applicationInfo.packageName)){
				// Only an exact match counts; empty names are skipped by the check above.
				if("jp.radiko.Player".equals(applicationInfo.packageName)){
					radikoPackageName = applicationInfo.packageName;
					return true;
				}
			}
		}
		// Not installed, so startRadiko falls back to a web page.
		return false;
	}

	/**
	 * Starts the intent and drops ActivityNotFoundException when no app can handle it; the return
	 * value is false in both cases, so callers cannot tell whether it started.
	 */
	boolean startActivitySafely(Intent intent) {
		try {
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
		}
		return false;
	}

	/**
	 * Sends the day's step count when the device has a step sensor and the user enabled it; the
	 * sensor flag defaults to true and the user flag to false.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		SharedPreferences sp = SpAppPref.getPref(this);
		boolean hasStepSensor = sp.getBoolean("sp.stepsensor.available", true);
		boolean avalilable = sp.getBoolean("sp.stepsensor.user.available", false);
		if(hasStepSensor && avalilable) {
			// The task gets the application context and this activity; it runs on the thread pool.
			HttpTaskSendDailyStep task = new HttpTaskSendDailyStep(getApplicationContext(), this);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Each return to the screen: daily splash check, banner flag, ticker, badge count, version
	 * check, optional tab refresh, access log, and the emergency check.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// スプラッシュ画像の取得処理
		SharedPreferences sp = SpAppPref.getPref(this);

        // The editor is created here but only committed when the splash check runs.
        SharedPreferences.Editor editor = sp.edit();
		// Compares yyyy-MM-dd strings, so the splash data is checked at most once per calendar day
		// on this device's clock.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String currentDate = df.format(new Date());
		String checkSplashDate = sp.getString("checkSplashDate", "");

		// A different date string, or none stored yet, triggers the check and stores today's date.
		if (!currentDate.equals(checkSplashDate)) {
			MySplashUtils.setContext(getApplicationContext());
			MySplashUtils.checkServerData();
			editor.putString("checkSplashDate", currentDate);
			editor.apply();
		}

		// Asks the server whether the centre AdMob banner should appear; runs on its own thread.
		checkAdMobFlag();

		// Reuses the cached ticker if it was fetched in the last 10 minutes.
		getTelopData();

		getOshiraseCount();

		checkAppVersionUp();

		// Skipped only on the resume right after a creation whose stored LAUNCHED_APP flag was
		// true; onPause clears the field, so later resumes refresh.
		if(!isLaunchedApp) {
			// Re-runs the current tab's selection hook and logging, unless a video or badge launch
			// is still pending for onWindowFocusChanged.
			int currentIndex = topPager.getCurrentItem();

			if (!isYouTubeLive && !isFromBadge)
				changeHomeSlide(currentIndex, false);

			// Reloads tab titles and house ads unless they were fetched within 10 minutes.
			loadTabMenuData();
		}

		accessInfo.callAccessLogApi("トップ画面表示");

		// After returning from a special page, the emergency check runs with checkPermission
		// false; the flag is cleared so the next resume uses the default.
		if (mOpenedSpecific) {
			// 特設から戻ってきた場合の処理
			mOpenedSpecific = false;
			// A fresh thread is built each time, since a Thread can be started once.
			getEmergencyEventThread(false).start();
		} else {
			// Default check with checkPermission true.
			getEmergencyEventThread().start();
		}
	}

	//広告関係検索
	private void checkAdMobFlag() {

		//ADMOB関連
		new Thread(new Runnable() {

			// Reads a short text from the server on a worker thread: "1" enables the centre
			// banner, any other body disables it, and a failed or empty response leaves the
			// current state.
			@Override
			public void run() {
				// A new OkHttpClient per call; try-with-resources closes the response.
				OkHttpClient client = new OkHttpClient();

				Request request = new Request.Builder()
						.url("https://api.tv-station.example/api/uploads/admob/banner.txt")
						.build();

				// execute() blocks, which is why this runs off the UI thread.
				try (Response response = client.newCall(request).execute()) {

					// Skips view updates if the activity started finishing during the request.
					if (isFinishing()) {
						return;
					}

					if (response.isSuccessful() == true) {
						ResponseBody body = response.body();

						if (body != null)
						{
							String checkNum = body.string();

							// The body must be exactly "1"; surrounding whitespace or a newline
							// counts as a different value.
							if("1".equals(checkNum) == true){
								// Written from this worker thread; changeHomeSlide reads it on the
								// UI thread.
								mAdmobDispFlag = true;
								// The current item is read from the worker thread; the banner
								// stays hidden while the video tab is showing.
								if(topPager.getCurrentItem() != TAB_NUM_YOUTUBE) {
									runOnUiThread(new Runnable(){
										@Override
										public void run(){
											findViewById(R.id.centerAdmobParent).setVisibility(View.VISIBLE);
										}
									});
								}
							}else{
								// Hides the banner whatever tab is current.
								mAdmobDispFlag = false;
								runOnUiThread(new Runnable(){
									@Override
									public void run(){
										findViewById(R.id.centerAdmobParent).setVisibility(View.INVISIBLE);
									}
								});
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	//destroy
	@Override
	protected void onDestroy() {
		// Removes the ticker layout listener and the beacon receiver registered in onCreate.
		super.onDestroy();

		if (telopChangeListener != null) {
			flipperView.removeOnLayoutChangeListener(telopChangeListener);
		}
		// Both are set in onCreate; the null checks cover a creation that stopped before
		// registering.
		if (localBroadcastManager != null && broadcastManager != null) {
			localBroadcastManager.unregisterReceiver(broadcastManager);
		}
	}

	/**
	 * Reloads tab titles and house ads at most once per 10 minutes; inside that window it only
	 * logs an ad display for an open menu. The editor is final so the background callback can
	 * write the new fetch time and settings.
	 */
	private void loadTabMenuData() {
		// Uses the application instance's preferences, so writes outlive this activity.
		final SharedPreferences sp = SpAppPref.getPref(CustomApplication.getInstance());
		final SharedPreferences.Editor editor = sp.edit();

		// Epoch milliseconds of the last successful tab fetch; 0 means never, which forces a
		// fetch.
		Long date = sp.getLong("GetHomeTabDate", 0);
		date.getClass();
		// Example: a fetch 7 minutes ago falls after the time 10 minutes before now, so the method
		// returns without fetching; 11 minutes ago it refetches.
		if (date != 0) {
			Date getDate = new java.util.Date(date);
			Date nowDate = new java.util.Date();
			// Calendar.add with -10 minutes moves back across hour or day boundaries correctly.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(nowDate);
			calendar.add(Calendar.MINUTE, -10);
			Date tenMinutesBefore = calendar.getTime();

			// 10分以内に取得済みの場合は再取得せず、表示中メニューの広告表示のみ記録
			if (getDate.after(tenMinutesBefore)) {
				//ADMOB関連
				if(isLeftVisible){
					// Logs a display for the open menu's ad only if one is loaded (non-zero).
					if(dispedAdIdLeft != 0){
						String gaId = String.valueOf(dispedAdIdLeft);
						Bundle bundle = new Bundle();
						bundle.putString("id", gaId);
						bundle.putString("position", "左メニュー");
						mFirebaseAnalytics.logEvent("kbc_app_ad_disp", bundle);

						accessInfo.callAccessLogApiWithParam("広告管理:表示", gaId);
					}
				}
				else if(isRightVisible){
					if(dispedAdIdRight != 0){
						String gaId = String.valueOf(dispedAdIdRight);
						Bundle bundle = new Bundle();
						bundle.putString("id", gaId);
						bundle.putString("position", "右メニュー");
						mFirebaseAnalytics.logEvent("kbc_app_ad_disp", bundle);

						accessInfo.callAccessLogApiWithParam("広告管理:表示", gaId);
					}
				}
				else if(isBottomVisible){
					if(dispedAdIdBottom != 0){
						String gaId = String.valueOf(dispedAdIdBottom);
						Bundle bundle = new Bundle();
						bundle.putString("id", gaId);
						bundle.putString("position", "下メニュー");
						mFirebaseAnalytics.logEvent("kbc_app_ad_disp", bundle);

						accessInfo.callAccessLogApiWithParam("広告管理:表示", gaId);
					}
				}
				// Within the cache window house ads are not refreshed either.
				return;
			}
		}

		// Refreshes house ads in parallel with the tab data; both tasks update views when they
		// finish.
		updateKoukoku();
		// Fetches tab settings for map, radio, Hawks, wish and news; each present section is
		// stored and its tab title updated.
		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpManager httpManager = new HttpManager();
				String response = null;
				try {
					response = httpManager.doGet("https://api.tv-station.example/api/interface/gallery/get_home_tab4.php");
				} catch (IOException e) {
					Log.e(TAG, StringUtils.convertStackTrace(e), e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				// A failed request shows the generic network error dialog.
				if (result == null) {
					showServerErrorDialog();
					return;
				}

				// Read before parsing so the selection refresh below compares against the tab on
				// screen when the response arrived.
				int currentIndex = topPager.getCurrentItem();
				try {
					JSONObject data = new JSONObject(result);

					// update updateTime
					Date updateDate = new Date();
					// The fetch time is stored once the body parses as JSON, before any section is
					// read, so a section error still counts as a fetch.
					editor.putLong("GetHomeTabDate", updateDate.getTime());
					// commit writes synchronously here, while the later section writes use apply.
					editor.commit();

					// Map has no tab; only its title, URL and in-app flag are stored.
					JSONObject mapInfo = data.optJSONObject("map");
					if (mapInfo != null) {
						editor.putString("MapTitle", mapInfo.getString("title"));
						editor.putString("MapUrl", mapInfo.getString("url"));
						// in_app defaults to 1 when absent.
						editor.putInt("MapInApp", mapInfo.optInt("in_app", 1));
					}

					JSONObject radioInfo = data.optJSONObject("radio");
					if (radioInfo != null) {
						editor.putString("RadioTitle", radioInfo.getString("title"));
						editor.putString("RadioUrl", radioInfo.getString("url"));
						editor.putInt("RadioInApp", radioInfo.optInt("in_app", 1));
						editor.apply();

						// Each tab section stores title, URL and in-app flag and puts the title on
						// the tab's text1 view.
						final TabLayout.Tab tab = tabLayout.getTabAt(TAB_NUM_RADIO);
						View view = tab.getCustomView();

						if (view != null) {
							// android.R.id.text1 is the standard id for a custom tab view's title
							// TextView.
							TextView textView = (TextView) view.findViewById(android.R.id.text1);
							if (textView != null) {
								textView.setText(radioInfo.getString("title"));
							}

							// If the radio tab is current, re-select it so the fragment picks up
							// the new settings.
							if (currentIndex == TAB_NUM_RADIO) {
								String fragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_RADIO);
								TopRadioFragment topRadioFragment = (TopRadioFragment) getSupportFragmentManager().findFragmentByTag(fragmentId);
								if (topRadioFragment != null)
									topRadioFragment.selectedFragment();
							}
						}
					}

					// Hawks section: same storage and title update; the fragment is re-selected if
					// Hawks is showing.
					JSONObject hawksInfo = data.optJSONObject("hawks");
					if (hawksInfo != null) {
						editor.putString("HawksTitle", hawksInfo.getString("title"));
						editor.putString("HawksUrl", hawksInfo.getString("url"));
						editor.putInt("HawksInApp", hawksInfo.optInt("in_app", 1));
						editor.apply();

						View hawksView = tabLayout.getTabAt(TAB_NUM_HAWKS).getCustomView();
						if (hawksView != null) {
							TextView textView = (TextView) hawksView.findViewById(android.R.id.text1);
							if (textView != null) {
								textView.setText(hawksInfo.getString("title"));
							}

							if (currentIndex == TAB_NUM_HAWKS) {
								String fragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_HAWKS);
								TopHawksFragment topHawksFragment = (TopHawksFragment) getSupportFragmentManager().findFragmentByTag(fragmentId);
								if (topHawksFragment != null) {
									topHawksFragment.selectedFragment();
								}
							}
						}
					}

					// Wish section, same steps.
					JSONObject wishInfo = data.optJSONObject("wish");
					if (wishInfo != null) {
						editor.putString("WishTitle", wishInfo.getString("title"));
						editor.putString("WishUrl", wishInfo.getString("url"));
						editor.putInt("WishInApp", wishInfo.optInt("in_app", 1));
						editor.apply();

						View wishView = tabLayout.getTabAt(TAB_NUM_WISH).getCustomView();
						if (wishView != null) {
							TextView textView = (TextView) wishView.findViewById(android.R.id.text1);
							if (textView != null) {
								textView.setText(wishInfo.getString("title"));
							}

							if (currentIndex == TAB_NUM_WISH) {
								String fragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_WISH);
								TopWishFragment topWishFragment = (TopWishFragment) getSupportFragmentManager().findFragmentByTag(fragmentId);
								if (topWishFragment != null) {
									topWishFragment.selectedFragment();
								}
							}
						}
					}

					// News section; besides the real tab it also renames the repeat at position 1,
					// so both copies show the same title.
					JSONObject newsInfo = data.optJSONObject("news");
					if (newsInfo != null) {
						editor.putString("NewsTabTitle", newsInfo.getString("title"));
						editor.putString("NewsTabUrl", newsInfo.getString("url"));
						editor.putInt("NewsTabInApp", newsInfo.optInt("in_app", 1));
						editor.apply();

						View newsView = tabLayout.getTabAt(TAB_NUM_NEWS).getCustomView();
						if(newsView != null) {
							TextView textView = (TextView) newsView.findViewById(android.R.id.text1);
							if (textView != null) {
								textView.setText(newsInfo.getString("title"));
							}

							if (currentIndex == TAB_NUM_NEWS) {

								String fragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_NEWS);
								TopNewsFragment topNewsFragment = (TopNewsFragment) getSupportFragmentManager().findFragmentByTag(fragmentId);

								if (topNewsFragment != null) {
									topNewsFragment.selectedFragment();
								}
							}
						}

						// Keeps the News repeat tab's title in step with the real tab.
						View newsViewSub = tabLayout.getTabAt(TAB_NUM_LEFT_DUMMY2).getCustomView();

						if(newsViewSub != null) {
							TextView textView = (TextView) newsViewSub.findViewById(android.R.id.text1);
							if (textView != null) {
								textView.setText(newsInfo.getString("title"));
							}
						}

					}
				} catch (JSONException e) {
					Log.e(TAG, StringUtils.convertStackTrace(e));
					showServerErrorDialog();
				}
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Clears stored house ads, fetches fresh ones, stores them, tells the Hawks and Point
	 * fragments to update their ads, refreshes the three menu images, and finally re-runs
	 * checkMenuAdmob.
	 */
	private void updateKoukoku() {
		final SharedPreferences sp = SpAppPref.getPref(CustomApplication.getInstance());
		final SharedPreferences.Editor editor = sp.edit();

		// Removed before the fetch, so a slot missing from the response, or a failed fetch, leaves
		// that slot with no house ad and AdMob takes its place.
		editor.remove("AdIdLeft");
		editor.remove("AdUrlLeft");
		editor.remove("AdImgUrlLeft");
		editor.remove("AdIdRight");
		editor.remove("AdUrlRight");
		editor.remove("AdImgUrlRight");
		editor.remove("AdIdBottom");
		editor.remove("AdUrlBottom");
		editor.remove("AdImgUrlBottom");

		// The Hawks id key is spelled "AdIdHawkd" in both the removal and the write below, so the
		// two stay paired.
		editor.remove("AdIdHawkd");
		editor.remove("AdUrlHawks");
		editor.remove("AdImgUrlHawks");

		editor.remove("AdIdPoint");
		editor.remove("AdUrlPoint");
		editor.remove("AdImgUrlPoint");
		// apply is asynchronous, but reads in this process see the change right away.
		editor.apply();

		// Downloads the ad definitions on the thread pool and applies them on the UI thread.
		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpManager httpManager = new HttpManager();
				String response = null;
				try {
					response = httpManager.doGet("https://api.tv-station.example/api/interface/app_ad/get_ad.php");
				} catch (IOException e) {
					Log.e(TAG, StringUtils.convertStackTrace(e), e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				// On failure the stored ads stay cleared and an error dialog is shown.
				if (result == null) {
					showServerErrorDialog();
					return;
				}
				try {

					JSONObject data = new JSONObject(result);

					// A slot is stored only when its object is present; getInt and getString throw
					// if a field is missing, which skips the rest of the processing.
					JSONObject left = data.optJSONObject("left");
					if (left != null){
						editor.putInt("AdIdLeft", left.getInt("id"));
						editor.putString("AdUrlLeft", left.getString("url"));
						editor.putString("AdImgUrlLeft", left.getString("img_url"));
					}

					JSONObject right = data.optJSONObject("right");
					if (right != null){
						editor.putInt("AdIdRight", right.getInt("id"));
						editor.putString("AdUrlRight", right.getString("url"));
						editor.putString("AdImgUrlRight", right.getString("img_url"));
					}

					JSONObject bottom = data.optJSONObject("bottom");
					if (bottom != null){
						editor.putInt("AdIdBottom", bottom.getInt("id"));
						editor.putString("AdUrlBottom", bottom.getString("url"));
						editor.putString("AdImgUrlBottom", bottom.getString("img_url"));
					}

					JSONObject hawks = data.optJSONObject("hawks");
					if (hawks != null){
						editor.putInt("AdIdHawkd", hawks.getInt("id"));
						editor.putString("AdUrlHawks", hawks.getString("url"));
						editor.putString("AdImgUrlHawks", hawks.getString("img_url"));
					}
					JSONObject point = data.optJSONObject("point");
					if (point != null){
						editor.putInt("AdIdPoint", point.getInt("id"));
						editor.putString("AdUrlPoint", point.getString("url"));
						editor.putString("AdImgUrlPoint", point.getString("img_url"));
					}

					// Applied before reading back below; in-process reads see the new values at
					// once.
					editor.apply();

					// Tells each fragment whether it is the current page when updating its ad.
					int currentIndex = topPager.getCurrentItem();

					//ADMOB関連(AdView作成)
					Boolean isHawksCurrent = currentIndex==TAB_NUM_HAWKS;

					// The fragments may be null if the pager has not created them yet; their
					// update is then skipped.
					String fragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_HAWKS);
					TopHawksFragment topHawksFragment = (TopHawksFragment) getSupportFragmentManager().findFragmentByTag(fragmentId);
					if(topHawksFragment != null)
						topHawksFragment.updateAd(isHawksCurrent);

					Boolean isPointCurrent = currentIndex==TAB_NUM_POINT;

					String pointFragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_POINT);
					TopPointFragment topPointFragment = (TopPointFragment) getSupportFragmentManager().findFragmentByTag(pointFragmentId);
					if(topPointFragment != null)
						topPointFragment.updateAd(isPointCurrent);

					// Same refresh for each menu: hide the image and zero the displayed id when no
					// ad is stored, otherwise load the image and record its id.
					int leftId = sp.getInt("AdIdLeft", 0);
					ImageView leftImage = (ImageView)findViewById(R.id.leftMenuAd);
					// No left ad; zeroing the displayed id stops the open button from logging a
					// display.
					if(leftId == 0){
						leftImage.setVisibility(View.GONE);
						dispedAdIdLeft = 0;
					}else{
						// A new ImageManager task is used per load, since an AsyncTask can be
						// executed once.
						ImageManager asyncImageView = new ImageManager(leftImage);
						asyncImageView.execute(sp.getString("AdImgUrlLeft", ""));
						leftImage.setVisibility(View.VISIBLE);
						// If the left menu is open now, its new ad counts as displayed and is
						// logged at once.
						dispedAdIdLeft = leftId;

						//ADMOB関連
						if(isLeftVisible){

							// Logs the new ad as displayed because the menu is already open.
							String gaId = String.valueOf(leftId);
							Bundle bundle = new Bundle();
							bundle.putString("id", gaId);
							bundle.putString("position", "左メニュー");
							mFirebaseAnalytics.logEvent("kbc_app_ad_disp", bundle);

							accessInfo.callAccessLogApiWithParam("広告管理:表示", gaId);
						}
					}

					int rightId = sp.getInt("AdIdRight", 0);
					ImageView rightImage = (ImageView)findViewById(R.id.rightMenuAd);
					if(rightId == 0){
						rightImage.setVisibility(View.GONE);
						dispedAdIdRight = 0;
					}else{
						ImageManager asyncImageView = new ImageManager(rightImage);
						asyncImageView.execute(sp.getString("AdImgUrlRight", ""));
						rightImage.setVisibility(View.VISIBLE);
						dispedAdIdRight = rightId;

						//ADMOB関連
						if(isRightVisible){

							String gaId = String.valueOf(rightId);
							Bundle bundle = new Bundle();
							bundle.putString("id", gaId);
							bundle.putString("position", "右メニュー");
							mFirebaseAnalytics.logEvent("kbc_app_ad_disp", bundle);

							accessInfo.callAccessLogApiWithParam("広告管理:表示", gaId);
						}
					}

					int bottomId = sp.getInt("AdIdBottom", 0);
					ImageView bottomImage = (ImageView)findViewById(R.id.bottomMenuAd);
					if(bottomId == 0){
						bottomImage.setVisibility(View.GONE);
						dispedAdIdBottom = 0;
					}else{
						ImageManager asyncImageView = new ImageManager(bottomImage);
						asyncImageView.execute(sp.getString("AdImgUrlBottom", ""));
						bottomImage.setVisibility(View.VISIBLE);
						dispedAdIdBottom = bottomId;

						//ADMOB関連
						if(isBottomVisible){
							String gaId = String.valueOf(bottomId);
							Bundle bundle = new Bundle();
							bundle.putString("id", gaId);
							bundle.putString("position", "下メニュー");
							mFirebaseAnalytics.logEvent("kbc_app_ad_disp", bundle);

							accessInfo.callAccessLogApiWithParam("広告管理:表示", gaId);
						}
					}

					//ADMOB関連
					checkMenuAdmob();

				} catch (JSONException e) {
					Log.e(TAG, StringUtils.convertStackTrace(e));
					showServerErrorDialog();
				}
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = SpAppPref.getPref(this);
		// Stores the page on screen so a later first layout can return to it; repeat positions are
		// stored as-is and mapped back in onWindowFocusChanged.
		int currentSlide = topPager.getCurrentItem();
		// Later resumes in this instance then refresh the slide and tab menu.
		isLaunchedApp = false;

		SharedPreferences.Editor editor = sp.edit();
		// apply is asynchronous, so onPause is not delayed by disk I/O.
		editor.putInt("LAST_DISPLAY_SLIDE",currentSlide);
		editor.apply();
	}

	/**
	 * Fetches version info and, when this build's version code is below the required one, shows a
	 * blocking update dialog.
	 */
	private void checkAppVersionUp() {

		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {

				HttpManager httpManager = new HttpManager();
				String response = null;
				try {
					// Version info request; a failure returns null.
					response = httpManager.doGet("https://api.tv-station.example/api/version_info_android.json");
				}
				catch (IOException e) {
					Log.e(TAG, StringUtils.convertStackTrace(e), e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				// A failed request shows the network error dialog.
				if (result == null) {
					Log.e(TAG, "App Version Failed");
					showServerErrorDialog();
					return;
				}

				try {
					JSONObject data = new JSONObject(result);
					String update_url = "";
					// A missing or negative required_version is treated as a server error.
					int requiredVersion = data.optInt("required_version", -1);
					// Negative or missing version triggers the error dialog.
					if(requiredVersion < 0) {
						showServerErrorDialog();
						return;
					}
					// Example: installed version code 40 with required 42 shows the dialog; 42 or
					// higher shows nothing.
					if (AppVersion.getVersionCode(getApplication()) < requiredVersion) {
						update_url = data.optString("update_url", "");
						// null defaults let showUpdateAnnounce fall back to its built-in texts.
						String title = data.optString("title", null);
						String message = data.optString("message", null);
						String btn_text = data.optString("btn_text", null);

						// update_url may be empty, and the dialog then just finishes the activity.
						showUpdateAnnounce(update_url, title, message, btn_text);
					}
				}
				catch (JSONException e) {
					Log.e(TAG, e.getStackTrace().toString(), e);
					showServerErrorDialog();
				}
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows a non-cancelable dialog whose button opens the store link (when given) and finishes
	 * this activity, so the home screen cannot be used without updating.
	 */
	private void showUpdateAnnounce(final String update_url, String title_,String message_,String button_) {

		String title = "アップデートのお知らせ";
		String message = "最新バージョンのアプリが公開されています。アプリをアップデートしてください。";
		String btn = "OK";

		// A value equal to the text "null", which optString yields for a JSON null, counts as
		// absent just like a real null.
		if(title_ != null &&  ! title_.equals("null")) {
			title = title_;
		}

		if(message_ != null &&  ! message_.equals("null")) {
			message = message_;
		}

		if(button_ != null &&  ! button_.equals("null")) {
			btn = button_;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// An empty URL skips opening anything; the activity still finishes.
				if (!update_url.equals("")) {
					Uri uri = Uri.parse(update_url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivitySafely(intent);
				}

				// Finishes whether or not the link could be opened.
				MainActivity.this.finish();
			}
		});
		// Back and outside taps cannot dismiss the dialog.
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Loads ticker items, builds one row per item in the flipper, and fills thumbnails from a
	 * Base64 cache or by downloading them. After the first successful load, reloads within 10
	 * minutes are skipped.
	 */
	private void getTelopData() {

		Log.i(TAG, "getTelopData CALL");

		final SharedPreferences sp = SpAppPref.getPref(this);
		// Before the first success in this instance the cache time is ignored, so a new activity
		// always fetches.
		if(hasLoadTelop == true) {

			// Epoch milliseconds of the last successful fetch, shared across instances through
			// preferences.
			Long date = sp.getLong("GetTelopDate", 0);
			date.getClass();
			if (date != 0) {

				Date getDate = new java.util.Date(date);
				Date nowDate = new java.util.Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(nowDate);
				calendar.add(Calendar.MINUTE, -10);
				Date tenMinutesBefore = calendar.getTime();

				// 10分以内に取得済みなら再取得しない
				boolean isRecentlyLoaded = getDate.after(tenMinutesBefore);
				// Example: fetched 4 minutes ago, so nothing is reloaded.
				if (isRecentlyLoaded)
					return;
			}
		}

		// The counters and map are reset before the task starts, because loadThumbImage tasks from
		// this load update them.
		this.thumbCount = 0;
		this.loadedThumbCount = 0;
		// Concurrent because loadThumbImage writes to it from worker threads.
		this.thumbMap = new ConcurrentHashMap<>();

		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpManager httpManager = new HttpManager();
				String response = null;
				try {
					response = httpManager.doGet("https://api.tv-station.example/api/interface/info_msg/get_list3.php");
				}
				catch (IOException e) {
					Log.e(TAG,  e.getMessage(), e);
				}
				return response;
			}
			@Override
			protected void onPostExecute(String result) {
				// A failed request leaves the old rows and the cache time unchanged.
				if(result == null) {

					return;
				}
				// Marks a successful fetch even if parsing later fails.
				hasLoadTelop = true;

				// The fetch time is saved before parsing, so a malformed body still starts the
				// 10-minute window.
				Date date = new Date();
				Long time = date.getTime();
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("GetTelopDate", time);
				editor.apply();
				try {
					JSONArray root = new JSONArray(result);

					// Replaced each time; the click and layout listeners read this field, so they
					// see the newest list.
					telopList = new ArrayList<TelopData>();

					// Thumbnails are cached as Base64 PNG strings in a separate preferences file
					// named "ThumbData", stored as one JSON object.
					SharedPreferences tSp = getSharedPreferences("ThumbData", MODE_PRIVATE);
					final SharedPreferences.Editor tEditor = tSp.edit();
					// The default is a one-entry object with an empty key, so optString on a real
					// file name returns "".
					JSONObject thumbList = new JSONObject(tSp.getString("ThumbJSON","{\"\":\"\"}"));

					for(int i = 0; i < root.length(); i++) {
						JSONObject child = root.getJSONObject(i);
						TelopData data = new TelopData();
						data.setId(child.optString("info_id", ""));
						data.setMessage(child.optString("message", ""));
						data.setLinkUrl(child.optString("link_url", ""));
						data.setThumbFile(child.optString("thumb_file",""));

						// Counts items with a non-blank thumbnail name; loadedThumbCount must
						// reach this number before the cache is rewritten.
						if(!StringUtils.isEmptyTrm(child.optString("thumb_file", "")))
							thumbCount++;

						data.setAllthumb(child.optString("is_allthumb", ""));
						telopList.add(data);
					}

					// Clears old rows before adding the new ones or the placeholder.
					flipperView.removeAllViews();
					// A non-empty list builds rows; an empty one gets a blank placeholder.
					if (telopList.size() > 0) {

						LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
						for(int i = 0; i < telopList.size(); i++){
							LinearLayout telopView;
							// is_allthumb equal to "1" uses the image-only layout with no message
							// text; anything else shows the message.
							if("1".equals(telopList.get(i).getAllthumb())) {
								telopView = (LinearLayout) inflater.inflate(R.layout.home_telop_allthumb, flipperView, false);
							}
							else {
								telopView = (LinearLayout) inflater.inflate(R.layout.home_telop, flipperView, false);
								((TextView) telopView.findViewById(R.id.homeTelopText)).setText(telopList.get(i).getMessage());
							}

							// The thumbnail view is looked up in both layouts; both are expected
							// to contain homeTelopThumb.
							String thumbFile = telopList.get(i).getThumbFile();
							ImageView thumb = (ImageView) telopView.findViewById(R.id.homeTelopThumb);
							// Thumbnail handling applies when a file name is given, even one of
							// only spaces.
							if(thumbFile != null && !thumbFile.isEmpty()) {
								// optString returns "" when the file is not cached.
								String base64String = thumbList.optString(thumbFile);
								if (base64String.isEmpty()) {

									// Not cached, so it is downloaded; that task encodes it into
									// thumbMap and updates the counter.
									loadThumbImage(thumb, thumbFile);
								}
								else{

									// Cached entry: decodes the Base64 PNG into a bitmap on the UI
									// thread.
									byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
									Bitmap thumbBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

									thumb.setImageBitmap(thumbBitmap);
									// Copies the entry into the new map so it survives the
									// rewrite; files no longer listed drop out of the cache.
									thumbMap.put(thumbFile, base64String);
									// Cache hits count toward the same total as downloads.
									loadedThumbCount++;
									// When the last thumbnail is resolved here, the whole map is
									// saved as JSON, replacing the old cache.
									if(loadedThumbCount == thumbCount) {
										Gson gson = new Gson();
										String savedata = gson.toJson(thumbMap);

										tEditor.putString("ThumbJSON", savedata);
										tEditor.apply();
									}
								}
							}
							// The row's index in telopList, read back by the layout listener to
							// log which item is showing.
							telopView.setTag(i);
							flipperView.addView(telopView);
						}

						// With one item or none there is nothing to rotate.
						if (telopList.size() <= 1) {
							flipperView.setAutoStart(false);
							flipperView.stopFlipping();
						} else {
							// Several items: the flipper advances automatically.
							flipperView.setAutoStart(true);
							flipperView.startFlipping();
						}

						// One listener on the flipper covers every row; it opens the link of the
						// row on screen.
						flipperView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The modulo keeps the index inside the list; displayed child
								// indexes follow telopList order.
								int currentIndex = flipperView.getDisplayedChild() % telopList.size();
								String id = telopList.get(currentIndex).getId();

								String linkUrl = telopList.get(currentIndex).getLinkUrl();

								// Rows without a link ignore taps.
								if(linkUrl != null && !"".equals(linkUrl)){
									Bundle bundle = new Bundle();
									bundle.putString("id", id);
									bundle.putString("url", linkUrl);
									mFirebaseAnalytics.logEvent("kbc_telop", bundle);
									accessInfo.callAccessLogApiWithParam("お知らせテロップ", linkUrl);
									// Routed through tryOpen, so ticker links can be in-app links
									// or outside URLs.
									tryOpen(linkUrl);
								}
							}
						});

						// Removes the previous load's listener so reloads do not stack up
						// duplicate display logs.
						if (telopChangeListener != null) {
							flipperView.removeOnLayoutChangeListener(telopChangeListener);
						}
						// Runs after each layout pass of the flipper, which includes each change
						// of the shown row, and logs which item is showing.
						telopChangeListener = new View.OnLayoutChangeListener() {
							@Override
							public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
								// The first call after creation is skipped; the flag is an
								// activity field, so reloads do not reset it.
								if (isDispTelopFirst) {
									isDispTelopFirst = false;
									return;
								}

								// The tag is the list index set when the row was added.
								Object tag = flipperView.getCurrentView().getTag();

								if (tag == null) {
									return;
								}

								int currentIndex = (Integer) tag;

								// Guards against an index from an older, longer list.
								if (telopList.size() <= currentIndex) {
									return;
								}

								String id = telopList.get(currentIndex).getId();
								String linkUrl = telopList.get(currentIndex).getLinkUrl();

								Bundle bundle = new Bundle();
								bundle.putString("id", id);
								bundle.putString("url", linkUrl);
								// Logs the display to Firebase only, not to the access log.
								mFirebaseAnalytics.logEvent("kbc_telop_disp", bundle);

							}
						};
						// Stored in a field so onDestroy and the next reload can remove it.
						flipperView.addOnLayoutChangeListener(telopChangeListener);
					} else {
						// An empty list gets a three-line blank TextView so the ticker keeps its
						// height.
						TextView telopText = new TextView(MainActivity.this);
						telopText.setPadding((int) (metrics.scaledDensity * 10), 0, (int) (metrics.scaledDensity * 5), 0);
						// Three newlines plus setLines(3) fix the height at three lines of 16 dp
						// text.
						telopText.setText("\n\n\n");
						telopText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
						// Forces exactly three lines whatever the text.
						telopText.setLines(3);
						flipperView.addView(telopText);
					}

					// OnTouchListenerでGestureDetectorの状態をセット(タップ処理との兼ね合い)
					flipperView.setOnTouchListener(new View.OnTouchListener() {
						// Touches go to the gesture detector, which handles swipes and returns
						// false on a down event so the tap path still works.
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// The detector's return value decides whether the flipper's own touch
							// handling also runs.
							return telopGesture.onTouchEvent(event);
						}
					});
				}
				catch (JSONException e) {
					Log.e(TAG,  e.getMessage(), e);
				}
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Downloads one ticker thumbnail, shows it in the given view and adds its Base64 PNG to
	 * thumbMap; whichever task finishes last writes the map to the cache.
	 */
	private void loadThumbImage(final ImageView image, final String file){

		// Uses the default serial executor, so thumbnail downloads run one after another.
		new AsyncTask<String,Void,Bitmap>(){
			// Runs on a worker thread; file and image are captured final parameters rather than
			// task arguments.
			protected Bitmap doInBackground(final String... args) {
				try{
					// The file name is appended to a fixed base path without encoding.
					URL imageUrl=new URL("https://api.tv-station.example/api/uploads/info_msg/" + file);
					InputStream is = null;
					Bitmap bitmap = null;
					BitmapFactory.Options options = new BitmapFactory.Options();
					// false is the default; the stream is decoded fully.
					options.inJustDecodeBounds = false;
					is = (InputStream)imageUrl.getContent();
					// Returns null for data that is not an image, handled just below.
					bitmap = BitmapFactory.decodeStream(is,null, options);
					is.close();
					// An undecodable image adds nothing to thumbMap, though onPostExecute still
					// counts it.
					if (bitmap == null) {
						return null;
					}

					//ベース64に変換
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// Re-encoded as PNG so the cached string decodes the same way as the entries
					// read in getTelopData; the quality value has no effect for PNG.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] imageByteArr = stream.toByteArray();

					// Base64.DEFAULT adds line breaks, which Base64.decode with DEFAULT accepts.
					String base64String = Base64.encodeToString(imageByteArr, Base64.DEFAULT);
					// Written from the worker thread, which thumbMap's concurrent map allows.
					thumbMap.put(file, base64String);
					return bitmap;
				} catch(IOException e){
					e.printStackTrace();
				}
				return null;
			}
			// Runs on the UI thread after the download.
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				// Counted first, even for failures, so the cache write can still happen once every
				// thumbnail has been tried.
				loadedThumbCount++;
				// If the activity is finishing or lacks window focus, it returns before setting
				// the bitmap or checking the counter.
				if(isFinishing() || !hasWindowFocus())
					return;
				if(bitmap != null)
					image.setImageBitmap(bitmap);

				// When this task resolves the last thumbnail, the map is saved as the new cache.
				if(thumbCount == loadedThumbCount) {
					Gson gson = new Gson();
					String savedata = gson.toJson(thumbMap);
					SharedPreferences tSp = getSharedPreferences("ThumbData", MODE_PRIVATE);
					SharedPreferences.Editor tEditor = tSp.edit();
					tEditor.putString("ThumbJSON", savedata);
					tEditor.apply();
				}
			}
		}.execute();
	}

	/**
	 * Fetches a prize's details; a hook_url longer than one character opens in the WebView,
	 * otherwise the JSON is wrapped in SubscriptionInfoData and the entry form opens.
	 */
	private void openSubscriptionForm(final String prize_id) {

		AsyncTask<String, Void , String > asyncTask = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... args) {
				HttpManager httpManager = new HttpManager();
				String response = null;
				try {
					// prize_id is appended without encoding here, unlike
					// openSubscriptionFromTelop.
					response = httpManager.doGet("https://api.tv-station.example/api/interface/prize/get_prize.php?id=" + prize_id);
				}
				catch (IOException e) {
					Log.e(TAG,  e.getMessage(), e);
				}
				return response;
			}
			@Override
			protected void onPostExecute(String result) {
				// A failed request shows the network error dialog.
				if(result == null) {
					showServerErrorDialog();
					return;
				}
				try {
					Intent intent=null;
					JSONObject root = new JSONObject(result);

					// Empty when the field is absent.
					String hook_url = root.optString("hook_url", "");
					if ( hook_url != "" && hook_url.length() > 1 ) {
						Log.d("hook_url", "URL : "+hook_url);
						intent = new Intent(MainActivity.this, WebViewActivity.class);
						intent.putExtra("url", hook_url);
						startActivity(intent);
						return;
					}

					// Builds the form data from the same JSON and passes it to
					// SubscriptionActivity as a "data" extra.
					SubscriptionInfoData data = new SubscriptionInfoData(root);
					intent = new Intent(MainActivity.this, SubscriptionActivity.class);
					intent.putExtra("data", data);
					startActivity(intent);
				}
				catch (JSONException e) {
					Log.e(TAG,  e.getMessage(), e);
				}
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Checks with the server whether this user can enter a prize, then shows a message, a login
	 * prompt, a hook link, a sponsor page or the entry form depending on the reply.
	 */
	public void openSubscriptionFromTelop(final String prize_id) {

		SharedPreferences sp = SpAppPref.getPref(this);
		// The user id and name are read once when the method is called.
		final String uuid = sp.getString("rnb_id", "");
		final String user_name = sp.getString("pointUserName", "");

		AsyncTask<Void , Void , String > asyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... args) {
				HttpManager httpManager = new HttpManager();
				String response = null;
				try {
					// The prize id and name are URL-encoded; uuid is appended as stored.
					response = httpManager.doGet("https://api.tv-station.example/api/interface/prize/get_prize_check.php?id=" + Uri.encode(prize_id) + "&uuid=" + uuid + "&user_name="+Uri.encode(user_name));
				}
				catch (IOException e) {
					Log.e(TAG,  e.getMessage(), e);
				}
				return response;
			}
			@Override
			protected void onPostExecute(String result) {

				if(result == null) {
					showServerErrorDialog();
					return;
				}

				try {
					JSONObject root = new JSONObject(result);

					// Checks run in order: already entered, login needed, status failure, hook
					// link, sponsor page, and finally the entry form.
					String has_sent = root.optString("has_sent", "0");
					if ("1".equals(has_sent)) {
						showMessageDialog("既に応募済みです");
						return;
					}

					// "1" means the user must register or log in first.
					String need_login = root.optString("request_login", "0");
					if ("1".equals(need_login)) {
						// The reply may arrive after the activity has begun finishing, when a
						// dialog could not be shown.
						if (isFinishing() || isDestroyed()) {
							return;
						}

						// Register and log-in buttons open point pages with the user id; Cancel
						// just closes.
						AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setMessage(R.string.subscription_need_login_msg)
								.setPositiveButton("登録はこちら", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										SharedPreferences sp = SpAppPref.getPref(CustomApplication.getInstance());
										String rnb_id = sp.getString("rnb_id", "");
										Intent intent = new Intent(CustomApplication.getInstance(), WebPointActivity.class);
										intent.putExtra("url", "https://api.tv-station.example/api/point/user_reg.php?uuid=" + rnb_id);
										startActivity(intent);

									}
								}).setNegativeButton("ログインはこちら", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										SharedPreferences sp = SpAppPref.getPref(CustomApplication.getInstance());
										String rnb_id = sp.getString("rnb_id", "");
										Intent intent = new Intent(CustomApplication.getInstance(), WebPointActivity.class);
										intent.putExtra("url", "https://api.tv-station.example/api/point/index.php?uuid=" + rnb_id);
										startActivity(intent);

									}
								}).setNeutralButton("キャンセル", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).create();
						// Outside taps do not dismiss it, but the back key still does.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();

						return;
					}

					// A missing status defaults to "0", which counts as a failure.
					String status = root.optString("status", "0");
					if ("0".equals(status)) {
						showMessageDialog("応募情報の取得に失敗しました");
						return;
					}

					// A non-empty hook_url opens outside the app.
					String hook_url = root.optString("hook_url", "");
					if (!hook_url.equals("")) {

						Uri uri = Uri.parse(hook_url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivitySafely(intent);
					} else {

						// Both flags must be "1" for the sponsor page to appear before entry.
						String use_koukoku = root.optString("use_koukoku", "");
						String koukoku_timing = root.optString("koukoku_timing", "");
						// Both use_koukoku and koukoku_timing must be "1"; otherwise the entry
						// form opens directly.
						if("1".equals(use_koukoku)&&"1".equals(koukoku_timing)){

							Intent intent = new Intent(MainActivity.this, SubscriptionListActivity.class);

							SharedPreferences sp = SpAppPref.getPref(MainActivity.this);
							String sex = sp.getString("SEX", "");
							// A negative age from AppModel becomes an empty string in the query.
							int age = AppModel.getAge(MainActivity.this);
							String age_str = (age>=0) ? String.valueOf(age) : "";
							// Defaults are used when no prefecture or city code is stored.
							String pref_code = sp.getString("PREF_CODE", "40");
							String city_code = sp.getString("CITY_CODE", "4013000");

							//応募広告表示
							accessInfo.callAccessLogApiWithParam("応募広告表示", prize_id);

							// Sex, age, prefecture and city are inserted with %s unencoded; only
							// prize_id identifies the prize.
							intent.putExtra("url", "https://api.tv-station.example/api/public_html/prize_koukoku.php"
									+ String.format("?id=%s&s=%s&a=%s&p=%s&c=%s", prize_id, sex, age_str, pref_code, city_code));

							startActivity(intent);
						}
						else{
							openSubscriptionForm(prize_id);
						}
					}
				}
				catch (JSONException e) {
					Log.e(TAG,  e.getMessage(), e);
				}
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows a one-button message dialog unless the activity is finishing or destroyed.
	 */
	private void showMessageDialog(String message) {
		// Results from background tasks can arrive late, and a dialog on a finished activity would
		// fail.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	/**
	 * Consumes menu-key presses; every other key goes to the normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// メニューキーを無効化する
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// Only the down event is swallowed; the menu key's up event still passes through.
			return true;
		}
		// メニュー以外のキーは何もしない
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Generic network error dialog shared by the fetch callbacks; skipped when the activity is
	 * finishing or destroyed.
	 */
	private void showServerErrorDialog() {
		// Callbacks can land after finish, when showing a dialog would fail.
		if (isFinishing() || isDestroyed()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.alert_message_network_error);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();
	}

	//=====================================================================================================
	//遷移系
	//=====================================================================================================
	void startASADESU(){
		// Opens a fixed page in the in-app WebView.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "https://www.tv-station.example/app/app-asadesutv.php");
		startActivity(intent);
	}
	/**
	 * Opens a fixed channel link with ACTION_VIEW after logging the tap; it uses startActivity
	 * directly, so a missing handler throws ActivityNotFoundException.
	 */
	void startYouTube() {
		mFirebaseAnalytics.logEvent("kbc_youtube", new Bundle());
		Uri uri = Uri.parse("https://www.youtube.com/channel/UCv7j3OVeGN6ZLvr8NtgMicg");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	/**
	 * Opens a fixed site outside the app with a plain startActivity call.
	 */
	void startCinema(){
		Uri uri = Uri.parse("https://cinema.tv-station.example/");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	/**
	 * Launches the installed player app when getRadiko finds its package; otherwise opens a web
	 * page.
	 */
	void startRadiko(){
		// getRadiko runs first and sets radikoPackageName as a side effect.
		if(getRadiko() && !StringUtils.isEmptyTrm(radikoPackageName)){
			startActivity(getPackageManager().getLaunchIntentForPackage(radikoPackageName));
		}else{
			Uri uri = Uri.parse("https://www.tv-station.example/app/radio.php");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
	/**
	 * MovieActivity serves both posting modes; photo_flag false selects video.
	 */
	void startMovie() {

		Intent intent = new Intent(this, MovieActivity.class);
		// false selects video posting.
		intent.putExtra("photo_flag", false);
		startActivity(intent);
	}
	/**
	 * Same screen with photo_flag true for photos.
	 */
	void startPhoto() {

		Intent intent = new Intent(this, MovieActivity.class);
		intent.putExtra("photo_flag", true);
		startActivity(intent);
	}
	/**
	 * Opens the message post screen.
	 */
	void startMessage() {
		Intent intent = new Intent(this, MessageActivity.class);
		startActivity(intent);
	}
	void startSubscription() {
		Intent intent = new Intent(this, SubscriptionListActivity.class);
		startActivity(intent);
	}
	/**
	 * Contact page in the in-app WebView.
	 */
	void startInformation() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "https://www.tv-station.example/contact/app/");
		startActivity(intent);
	}
	/**
	 * Step-count page with the stored user id and, when set, the URL-encoded user name.
	 */
	void startStep() {
		Intent intent = new Intent(this, WebHosuuActivity.class);

		SharedPreferences sp = SpAppPref.getPref(this);
		String rnb_id = sp.getString("rnb_id", "");
		String user_name = sp.getString("pointUserName", "");
		// rnb_id is added without encoding; the name below is encoded.
		String url = "https://api.tv-station.example/api/pedometer/pedometer_steps.php?uuid=" + rnb_id;
		// An empty user name is left out of the query.
		if (! "".equals(user_name)) {
			url += "&user_name=" + Uri.encode(user_name);
		}
		intent.putExtra("url", url);
		startActivity(intent);
	}
	/**
	 * Horoscope page, with the stored sign code as the type parameter when one is set.
	 */
	void startHoroscope() {
		Intent intent = new Intent(this, WebViewActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		String code = sp.getString("CONSTELLATION_CODE", "");
		String param = "";
		// A blank or missing code opens the page without a type.
		if (!StringUtils.isEmptyTrm(code)) {
			param = "https://api.tv-station.example/api/horoscope.php?type=" + code;
		}
		else {
			param = "https://api.tv-station.example/api/horoscope.php";
		}
		intent.putExtra("url", param);
		startActivity(intent);
	}
	/**
	 * Stamp rally list page in its dedicated WebView activity.
	 */
	void startStamprally() {
		Intent intent = new Intent(this, WebStamprallyActivity.class);
		String url = "https://api.tv-station.example/api/stamprally/stamprally_list.php";
		intent.putExtra("url", url);
		startActivity(intent);
	}
	void startStamprallyPass(String deepLinkInfo) {

		String param = deepLinkInfo.substring(20);//"in-app://stamp_pass/"

		// Anchored at the start; characters after the spot number are ignored.
		Pattern p = Pattern.compile("^master_(\\d+)_spot_(\\d+)");
		Matcher m = p.matcher(param);
		// Example: "master_4_spot_17" gives masterId "4" and spotId "17"; "master_x_spot_1" fails
		// and nothing opens.
		if (m.find() && m.groupCount() == 2) {

			String masterId = m.group(1);
			String spotId = m.group(2);

			SharedPreferences sp = SpAppPref.getPref(this);
			String rnb_id = sp.getString("rnb_id", "");
			String user_name = sp.getString("pointUserName", "");
			String params = "?master_id=" + masterId
					+ "&spot_id=" + spotId
					+ "&uuid=" + rnb_id
					+ "&user_name=" + Uri.encode(user_name);

			Intent intent = new Intent(this, WebStamprallyActivity.class);
			String url = "https://api.tv-station.example/api/stamprally/stamp_get_from_qr.php" + params;
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}
	/**
	 * Opens the SNS page and schedules a delayed right-menu close; the menu button's own close
	 * runs as well.
	 */
	void startSNS() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "https://www.tv-station.example/sns/");
		startActivity(intent);
		// Delayed close, one second later, with no animation.
		closeRightMenu(false);
	}
	/**
	 * Opens the topics page and schedules the delayed right-menu close.
	 */
	void startTopics() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "https://www.tv-station.example/topics/");
		startActivity(intent);
		closeRightMenu(false);
	}
	/**
	 * Opens the wish page in the WebView.
	 */
	void startWish() {

		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "https://www.tv-station.example/wish/");
		startActivity(intent);
	}
	/**
	 * Opens the map with the current location when coarse location is granted; otherwise requests
	 * it or opens the map without a location.
	 */
	void startMap() {
		if (!checkPermissions()) {
			requestPermissions();
		} else {
			getLastLocation();
		}
	}
	/**
	 * Traffic list in the WebView with its header title.
	 */
	void startTraffic() {
		Intent intent = new Intent(this , WebViewActivity.class);
		intent.putExtra("url", "https://api.tv-station.example/api/traffic_list2.php");
		intent.putExtra("header_title", "交通情報");
		startActivity(intent);
	}
	/**
	 * Opens the d-button page in the WebView.
	 */
	void startD_Button() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "https://www.tv-station.example/d-button/#contents");
		startActivity(intent);
	}
	/**
	 * Opens a travel guide site outside the app.
	 */
	void startTabitsuku() {
		Uri uri = Uri.parse("https://www.travel-guide.example/");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	/**
	 * Opens the dedicated weather screen.
	 */
	void startWeather() {
		Intent intent = new Intent(this, WebWeatherActivity.class);
		startActivity(intent);
	}
	/**
	 * Point my-page with the user id and, when set, the encoded user name.
	 */
	void startPoint() {
		Intent intent = new Intent(this, WebPointActivity.class);

		SharedPreferences sp = SpAppPref.getPref(this);
		String rnb_id = sp.getString("rnb_id", "");
		String user_name = sp.getString("pointUserName", "");
		String url = "https://api.tv-station.example/api/point/mypage.php?uuid=" + rnb_id;
		if (! "".equals(user_name)) {
			url += "&user_name=" + Uri.encode(user_name);
		}
		intent.putExtra("url", url);
		startActivity(intent);
	}
	/**
	 * Point exchange list; same query building as startPoint, with a header title.
	 */
	void startPointShop() {
		Intent intent = new Intent(this, WebPointActivity.class);

		SharedPreferences sp = SpAppPref.getPref(this);
		String rnb_id = sp.getString("rnb_id", "");
		String user_name = sp.getString("pointUserName", "");
		String url = "https://api.tv-station.example/api/point/ex_list.php?uuid=" + rnb_id;
		if (! "".equals(user_name)) {
			url += "&user_name=" + Uri.encode(user_name);
		}
		intent.putExtra("url", url);
		intent.putExtra("header_title", "ポイント交換");
		startActivity(intent);
	}
	/**
	 * Opens one exchange item; the id is the rest of the link after the prefix.
	 */
	void startPointItem(String deepLink) {

		String item_id = deepLink.substring(20);
		if (item_id.isEmpty()) {
			return;
		}

		Intent intent = new Intent(this, WebPointActivity.class);

		SharedPreferences sp = SpAppPref.getPref(this);
		String rnb_id = sp.getString("rnb_id", "");
		String user_name = sp.getString("pointUserName", "");
		String url = "https://api.tv-station.example/api/point/ex_item.php?uuid=" + rnb_id;
		if (! "".equals(user_name)) {
			url += "&user_name=" + Uri.encode(user_name);
		}
		url += "&item_id=" + item_id;
		intent.putExtra("url", url);
		intent.putExtra("header_title", "ポイント交換");
		startActivity(intent);
	}
	/**
	 * Point history page with the same query rules.
	 */
	void startPointHistory() {
		Intent intent = new Intent(this, WebPointActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		String rnb_id = sp.getString("rnb_id", "");
		String user_name = sp.getString("pointUserName", "");
		String url = "https://api.tv-station.example/api/point/point_log.php?uuid=" + rnb_id;
		if (! "".equals(user_name)) {
			url += "&user_name=" + Uri.encode(user_name);
		}
		intent.putExtra("url", url);
		startActivity(intent);
	}
	/**
	 * Opens a fixed page in the WebView.
	 */
	void startAsatore() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "https://www.tv-station.example/asadesu/asatore/");
		startActivity(intent);
	}
	/**
	 * Game list page with the user id, an optional encoded name and a header title.
	 */
	void startGame() {
		Intent intent = new Intent(this, WebViewActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		String rnb_id = sp.getString("rnb_id", "");
		String user_name = sp.getString("pointUserName", "");
		String url = "https://api.tv-station.example/api/game/games.php?uuid=" + rnb_id;
		if (! "".equals(user_name)) {
			url += "&user_name=" + Uri.encode(user_name);
		}
		intent.putExtra("url", url);
		intent.putExtra("header_title", "ゲーム");
		startActivity(intent);
	}
	/**
	 * Gacha top page; here the user name parameter is added even when empty.
	 */
	void startGachaTop() {
		Intent intent = new Intent(this, WebGachaActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		intent.putExtra(
				"url",
				"https://api.tv-station.example/api/gacha/gacha_top.php"
						+ "?uuid=" + sp.getString("rnb_id", "")
						+ "&user_name=" + Uri.encode(sp.getString("pointUserName", "")));
		startActivity(intent);
	}
	/**
	 * Opens the QR gacha screen, which takes no parameters.
	 */
	void startQrGacha() {
		Intent intent = new Intent(this, QrGachaActivity.class);
		startActivity(intent);
		return;
	}
	/**
	 * Keyword gacha entry page with id and encoded name.
	 */
	void startKeywordGacha() {

		Intent intent = new Intent(this, WebGachaActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		intent.putExtra(
				"url",
				"https://api.tv-station.example/api/gacha/input_code.php"
						+ "?uuid=" + sp.getString("rnb_id", "")
						+ "&user_name=" + Uri.encode(sp.getString("pointUserName", "")));
		startActivity(intent);
		return;
	}
	/**
	 * Login gacha page, with type fixed at 13 in the query.
	 */
	void startLoginGacha() {

		Intent intent = new Intent(this, WebGachaActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		intent.putExtra(
				"url",
				"https://api.tv-station.example/api/gacha/gacha_play.php"
						+ "?type=13"
						+ "&uuid=" + sp.getString("rnb_id", "")
						+ "&user_name=" + Uri.encode(sp.getString("pointUserName", "")));
		startActivity(intent);
		return;
	}

	/**
	 * Checks a QR gacha code taken from the link and opens the result page; an empty code does
	 * nothing.
	 */
	void startGachaQrCheck(String deepLink) {
		String kId = deepLink.substring(23);// "in-app://gacha_qr_link/"

		if ("".equals(kId)) {
			return;
		}
		Intent intent = new Intent(this, WebGachaActivity.class);

		SharedPreferences sp = SpAppPref.getPref(this);
		String rnbId = sp.getString("rnb_id", "");
		String userName = sp.getString("pointUserName", "");
		String url = "https://api.tv-station.example/api/gacha/code_check.php?uuid=" + rnbId;
		url += "&user_name=" + Uri.encode(userName);
		url += "&k_id=" + kId;
		url += "&type=qr";
		intent.putExtra("url", url);

		startActivity(intent);
	}

	/**
	 * Survey list for the current user.
	 */
	void startChoice() {
		Intent intent = new Intent(this, WebChoiceActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		String url = "https://api.tv-station.example/api/question/question_list.php" +
				"?uuid=" + sp.getString("rnb_id", "");

		intent.putExtra("INTENT_ACTION_EXTRA_URL", url);
		startActivity(intent);
	}
	/**
	 * One survey by parent id, used when the enquete link carries an id; both values are inserted
	 * unencoded.
	 */
	void startChoice(String enqueneId) {
		Intent intent = new Intent(this, WebChoiceActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		// String.format puts the id in pid and the stored user id in uuid.
		String url = String.format(
				"https://api.tv-station.example/api/question/question_parent.php?pid=%s&uuid=%s",
				enqueneId, sp.getString("rnb_id", ""));

		intent.putExtra("INTENT_ACTION_EXTRA_URL", url);
		startActivity(intent);
	}
	/**
	 * Survey-style contact page for the current user.
	 */
	void startContact() {
		Intent intent = new Intent(this, WebChoiceActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		String url = "https://api.tv-station.example/api/question/contact.php" +
				"?uuid=" + sp.getString("rnb_id", "");

		intent.putExtra("INTENT_ACTION_EXTRA_URL", url);
		startActivity(intent);
	}

	/**
	 * Shopping form for one item; item_id is appended unencoded and the name only when set.
	 */
	void startShopping(String item_id) {
		Intent intent = new Intent(this, WebShoppingActivity.class);

		SharedPreferences sp = SpAppPref.getPref(this);
		String rnb_id = sp.getString("rnb_id", "");
		String user_name = sp.getString("pointUserName", "");
		// item_id goes into the URL as given.
		String url = "https://api.tv-station.example/api/shopping/shopping_form.php?uuid="
				+ rnb_id + "&item_id=" + item_id;
		if (! "".equals(user_name)) {
			url += "&user_name=" + Uri.encode(user_name);
		}
		intent.putExtra("url", url);
		startActivity(intent);
	}
	/**
	 * Purchase history with the same query rules.
	 */
	void startShoppingHistory() {
		Intent intent = new Intent(this, WebShoppingActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		String rnb_id = sp.getString("rnb_id", "");
		String user_name = sp.getString("pointUserName", "");
		String url = "https://api.tv-station.example/api/shopping/shopping_history.php?uuid="
				+ rnb_id;
		if (! "".equals(user_name)) {
			url += "&user_name=" + Uri.encode(user_name);
		}
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Default emergency check with checkPermission true.
	 */
	private Thread getEmergencyEventThread() {
		return getEmergencyEventThread(true);
	}

	/**
	 * Builds a thread that runs the emergency check. When it reports a page, that page opens; when
	 * it reports a button, the button on the Point fragment is updated on the UI thread. The
	 * checkPermission value is passed straight to the EmergencyEventSwitch constructor.
	 */
	private Thread getEmergencyEventThread(boolean checkPermission) {
		// A new Handler here belongs to the calling thread; onResume calls this on the main
		// thread.
		return new Thread(new EmergencyEventSwitch(new Handler(), checkPermission) {
			// Opens the special page and marks it opened, so the next onResume runs the check with
			// checkPermission false.
			@Override
			protected void onOpen(String url) {
				Intent intent = new Intent(MainActivity.this, WebSpecialActivity.class);
				intent.putExtra("url", url);

				// Set before startActivity so the flag is already in place when this activity
				// pauses and later resumes.
				setSpecificOpened();
				startActivity(intent);
			}

			// No action for the through result.
			@Override
			protected void onThrough(Integer code, String message) {
			}

			// Called from the worker thread; view work is posted to mEmergeButtonHandler, and
			// views are looked up inside the post rather than kept in fields.
			@Override
			protected void setEmergeButton(final String url, final String buttonText) {
				// viewは別スレッドの外部から参照されるので変数に保持せず毎回取得
				mEmergeButtonHandler.post(new Runnable() {
					@Override
					public void run() {
						// The button lives in the Point fragment's view, which may not exist yet;
						// then nothing changes.
						String fragmentId = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_POINT);
						TopPointFragment topPointFragment = (TopPointFragment) getSupportFragmentManager().findFragmentByTag(fragmentId);

						// Both the fragment and its view must exist before the button is touched.
						if (topPointFragment != null && topPointFragment.getView() != null) {
							mEmergeTextButton = (TextView) topPointFragment.getView().findViewById(R.id.emerge_text_btn);

							// An empty URL or label hides the button; otherwise it shows the label
							// and opens the URL when tapped.
							if ("".equals(url) || "".equals(buttonText)) {
								mEmergeTextButton.setVisibility(View.GONE);
							} else {
								mEmergeTextButton.setVisibility(View.VISIBLE);
								mEmergeTextButton.setText(buttonText);
								mEmergeTextButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Tapping logs the URL, marks the special page opened, and
										// opens it.
										final Intent intent = new Intent(MainActivity.this, WebSpecialActivity.class);
										intent.putExtra("url", url);
										accessInfo.callAccessLogApiWithParam("災害・イベントボタン", url);

										// Marks the special page as opened before leaving this
										// screen.
										setSpecificOpened();
										startActivity(intent);
									}
								});
							}
						}
					}
				});
			}

			// Gives the check this app's preferences.
			@Override
			protected SharedPreferences sharedPreferences() {
				return SpAppPref.getPref(MainActivity.this);
			}
		});
	}

	/**
	 * Read and cleared in onResume to pick the emergency check variant.
	 */
	void setSpecificOpened() {
		mOpenedSpecific = true;
	}

	/**
	 * True when coarse location is already granted.
	 */
	private boolean checkPermissions() {
		return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * The result arrives in onRequestPermissionsResult with the GPS request code.
	 */
	private void startLocationPermissionRequest() {
		ActivityCompat.requestPermissions(MainActivity.this,
				new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
				REQUEST_PERMISSIONS_REQUEST_CODE_GPS);
	}

	/**
	 * If the system says a rationale should be shown, which happens after an earlier denial, the
	 * map opens without a location instead of asking again; otherwise the permission dialog is
	 * shown.
	 */
	private void requestPermissions() {
		boolean shouldProvideRationale =
				ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_COARSE_LOCATION);

		// Opens the map page without coordinates.
		if (shouldProvideRationale) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "https://www.tv-station.example/map/map.php");
			startActivity(intent);
		} else {
			startLocationPermissionRequest();
		}
	}

	/**
	 * Shows the "allow location all the time" dialog once per install: the flag is saved when the
	 * dialog is shown, whichever button is later pressed.
	 */
	private void showRequestBackgroundDialog() {

		SharedPreferences sp = SpAppPref.getPref(this);
		// Default false means it has not been shown.
		Boolean hasRequested = sp.getBoolean("HAS_REQUEST_BACKGROUND", false);
		hasRequested.getClass();
		// Already shown once, so nothing happens.
		if(hasRequested) {

			return;
		}

		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		// The dialog can be closed only with its buttons.
		builder.setCancelable(false);
		builder.setTitle("位置情報設定のお願い");
		builder.setMessage("より効果的な広告表示のために位置情報の取得を常に許可してください。");

		builder.setPositiveButton("設定する", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Requests background location by its string name; the result comes back with
				// PERMISSIONS_REQUEST_BACKGROUND.
				ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, PERMISSIONS_REQUEST_BACKGROUND);
			}
		});

		builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

		// Saved right after showing, before the user answers.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("HAS_REQUEST_BACKGROUND", true);
		editor.apply();
	}

	/**
	 * Handles the beacon fine-location request and the map's coarse-location request; other
	 * request codes get no extra handling here.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// After the beacon request, the current grant state is checked rather than grantResults,
		// since that request may include several permissions.
		if (requestCode == PERMISSIONS_REQUEST_BEACONBANK) {
			int result1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			if (result1 == PackageManager.PERMISSION_GRANTED) {
				// Background location is a separate step from Android Q onward, so the explanation
				// dialog follows.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					showRequestBackgroundDialog();
				}
			}
		} else if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE_GPS) {
			// An empty result array, such as when the request was interrupted, counts as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getLastLocation();
			} else {
				// Denied: opens the map without a location.
				Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
				intent.putExtra("url", "https://www.tv-station.example/map/map.php");
				startActivity(intent);
			}
		}
	}

	/**
	 * Reads the last known location and opens the map centred there at zoom 15; if none is
	 * available it shows an error and opens the map without coordinates. Callers reach it only
	 * after coarse location is granted.
	 */
	@SuppressWarnings("MissingPermission")
	private void getLastLocation() {
		// Created on first use and reused.
		if (mFusedLocationClient == null) {
			mFusedLocationClient = LocationServices.getFusedLocationProviderClient(MainActivity.this);
		}

		mFusedLocationClient.getLastLocation()
				.addOnCompleteListener(this, new OnCompleteListener<Location>() {
					@Override
					public void onComplete(Task<Location> task) {
						// A successful task can still give a null location when none is cached
						// yet; that case takes the error path.
						if (task.isSuccessful() && task.getResult() != null) {
							Location mLastLocation = task.getResult();

							Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
							// Latitude and longitude are added as query parameters with a fixed
							// zoom of 15.
							intent.putExtra("url", "https://www.tv-station.example/map/map.php?lat=" + mLastLocation.getLatitude()
									+ "&lon=" + mLastLocation.getLongitude()
									+ "&zoom=" + 15);
							startActivity(intent);
						} else {
							// The error dialog and the map open together; the map opens right
							// away.
							showErrorDialog(R.string.msg_get_location_ng);

							Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
							intent.putExtra("url", "https://www.tv-station.example/map/map.php");
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * One-button error dialog with a fixed title; unlike showMessageDialog it does not check
	 * whether the activity is finishing.
	 */
	private void showErrorDialog(int msgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("エラー");
		builder.setMessage(msgId);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * Receiver for the beacon SDK's callbacks; registered in syncApplication and unregistered in
	 * onDestroy.
	 */
	private BeaconBankBroadcastManager broadcastManager;

	/**
	 * Created in onCreate from the application context.
	 */
	private BbManager bbManager = null;

	/**
	 * Delivers the SDK's local broadcasts within this process.
	 */
	private LocalBroadcastManager localBroadcastManager = null;

	/**
	 * Values of KEY_EVENT_CODE in a callback broadcast; only the agree event leads to further
	 * steps.
	 */
	public final static String EVENT_TERMS_NOT_AGREE = "bb.event.terms.notAgree";

	public final static String EVENT_TERMS_AGREE = "bb.event.terms.agree";

	/**
	 * Intent extra that carries the event code.
	 */
	public final static String KEY_EVENT_CODE = "bb.event.code";

	/**
	 * Action the receiver is registered for.
	 */
	public final static String ACTION_BB_CALLBACK = "action.bb.callback";

	/**
	 * Registers the receiver for ACTION_BB_CALLBACK; it needs localBroadcastManager set first, as
	 * onCreate does.
	 */
	private void syncApplication() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BB_CALLBACK);
		broadcastManager = new BeaconBankBroadcastManager();
		localBroadcastManager.registerReceiver(broadcastManager, filter);
	}

	/**
	 * Asks for the permissions the beacon SDK needs on this OS version, one request at a time;
	 * each request's result comes back to onRequestPermissionsResult. It returns early on OS
	 * versions the SDK does not support.
	 */
	private void checkBbLocationPermission() {
		// Stops at once if the SDK reports this OS as unsupported.
		if (!bbManager.isSupportOs()) {
			return;
		}

		// Fine location is the first requirement on every OS level handled below.
		boolean isSingleLocationPermissionGranted =
			ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
			== PackageManager.PERMISSION_GRANTED;

		// Android S and later: fine location and Bluetooth scan first, then Bluetooth scan alone
		// if still missing, then the background-location dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (!isSingleLocationPermissionGranted) {
				ActivityCompat.requestPermissions(
					this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN}, PERMISSIONS_REQUEST_BEACONBANK);
				return;
			}

			// Fine location is granted but Bluetooth scan is not, so only the scan permission is
			// requested.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
				!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(
					this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, PERMISSIONS_REQUEST_BACKGROUND_BEACONBANK);
				return;
			}

			// Both granted: the background dialog runs, which does nothing if it was shown before.
			showRequestBackgroundDialog();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (!isSingleLocationPermissionGranted) {
				ActivityCompat.requestPermissions(
					this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_BEACONBANK);
				return;
			}

			showRequestBackgroundDialog();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (!isSingleLocationPermissionGranted) {
				ActivityCompat.requestPermissions(
					this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}, PERMISSIONS_REQUEST_BEACONBANK);
				return;
			}

			// Background location is checked by its string name.
			boolean isBackgroundLocationPermissionGranted =
				ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED;
			if (!isBackgroundLocationPermissionGranted) {
				showRequestBackgroundDialog();
				return;
			}
		} else if (!isSingleLocationPermissionGranted) {
			// Below Q there is no separate background permission, so only fine location is
			// requested.
			ActivityCompat.requestPermissions(
					this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_BEACONBANK);
		}
	}

	/**
	 * Handles the beacon SDK's terms callback: on agreement it shows the explanation overlay the
	 * first time, and on later agreements goes straight to the permission checks. Other event
	 * codes do nothing.
	 */
	private class BeaconBankBroadcastManager extends BroadcastReceiver {
        @Override
		public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts with no intent, no or a different action, or no event code.
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            if (action == null || !action.equals(ACTION_BB_CALLBACK)) {
                return;
            }

            // The event code travels as a string extra.
            final String callbackCode = intent.getStringExtra(KEY_EVENT_CODE);
            if (callbackCode == null) {
                return;
            }

            // Switch on a String compares with equals; a null code has already returned above.
            switch (callbackCode) {
                case EVENT_TERMS_AGREE:
					SharedPreferences sp = SpAppPref.getPref(CustomApplication.getInstance());
					// The close button on the overlay sets this flag and continues the permission
					// steps there, so the overlay appears once.
					final boolean hasShowed = sp.getBoolean("HAS_SHOW_BB_DESCRIPTION", false);
					if (!hasShowed) {
						// First agreement: the overlay is shown and the permission check waits for
						// its close button.
						findViewById(R.id.permissionBackGround).setVisibility(View.VISIBLE);
						return;
					}
					// Already explained before, so the permission steps run at once.
					checkBbLocationPermission();
                    break;
                // Not agreeing, or any unknown code, needs no action.
                case EVENT_TERMS_NOT_AGREE:
                default:
            }
        }
    }

}
