/*
 * Fetches a remote JSON playlist and plays its items in the top video area, using an embedded
 * YouTube player for service_type 1 and a WebView that loads the item's "youtube_id" value as a
 * URL for service_type 2. selectedFragment is the external entry point: it skips the fetch within
 * 10 minutes of the last stored fetch time, otherwise runs an AsyncTask whose onPostExecute fills
 * the shared playlist fields, cues the first item and builds the thumbnail strip. Thumbnail taps
 * then switch items using those same fields. Fullscreen views from either player are moved into a
 * frame owned by the activity. stopMovie blanks or pauses playback and leaves a flag so the next
 * selectedFragment call restores the WebView.
 */
package jp.co.calronex.kbcapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import jp.co.calronex.kbcapp.R;
import jp.co.calronex.kbcapp.main.MainActivity;
import jp.co.calronex.kbcapp.main.SpAppPref;
import jp.co.calronex.kbcapp.util.HttpManager;
import jp.co.calronex.kbcapp.util.ImageManager;
import jp.co.calronex.kbcapp.widget.LandscapeFrameLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopYouTubeFragment extends Fragment {
	private final String TAG = "TopYouTube";
	private FirebaseAnalytics mFirebaseAnalytics;
	SharedPreferences mSp;
	YouTubePlayerView homeYouTubeView;
	TextView homeYouTubeTitle;
	/**
	 * Cleared each time a video is cued and set on the first PLAYING state, so the play event and
	 * access log fire once per cued video.
	 */
	private Boolean hasLogged = false;

	WebView mJstreamWebView;
	/**
	 * True when the current item went to the YouTube player; stopMovie only blanks the WebView
	 * when this is false.
	 */
	private Boolean isYouTube = true;

	/**
	 * Stays false until a response parses, and until then selectedFragment always fetches without
	 * checking the stored time.
	 */
	private boolean hasLoaded;
	private boolean hasMovieLoaded;
	private JSONArray mYouTubeList;
	/**
	 * Index of the selected playlist item, set to -1 after the last item is chosen.
	 */
	private int movieIndex;
	ImageView selectedThumb;
	/**
	 * For service_type 2 this holds the URL passed to the WebView, not a YouTube ID.
	 */
	private String mYouTubeID = "";
	private boolean isRequesting;
	private String headerTitle = "";
	private View mVideoView;
	/**
	 * 1 selects the YouTube player and 2 the WebView, with any other value cueing nothing.
	 */
	int mServiceType;
	/**
	 * Set by stopMovie and consumed by selectedFragment, which reloads the WebView if it is called
	 * again within the 10-minute window.
	 */
	private Boolean hasStopJStream = false;
	/**
	 * Looked up in the activity, not this fragment's view, so the activity layout must contain
	 * video_parent_frame for fullscreen to work.
	 */
	private LandscapeFrameLayout mFrameLayout;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A new view starts unloaded, so the next selectedFragment fetches again.
		isRequesting = false;
		hasLoaded = false;
		hasMovieLoaded = false;

		View view = inflater.inflate(R.layout.fragment_top_youtube, null);
		mSp = SpAppPref.getPref(getActivity());
		homeYouTubeTitle = (TextView) view.findViewById(R.id.homeYouTubeTitle);
		homeYouTubeView = view.findViewById(R.id.youtube_player_view);
		mFrameLayout = getActivity().findViewById(R.id.video_parent_frame);

		// Enabling the fullscreen button is what makes the player call the FullscreenListener
		// registered below.
		IFramePlayerOptions iFramePlayerOptions = new IFramePlayerOptions.Builder().controls(1).fullscreen(1).build();
		homeYouTubeView.initialize(new AbstractYouTubePlayerListener() {
			@Override
			public void onReady(YouTubePlayer youTubePlayer) {
			}

			@Override
			public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
				super.onStateChange(youTubePlayer, state);
				// Only the first PLAYING state after a cue is logged, which keeps pause and resume
				// from logging again.
				if (!hasLogged) {
					if (state == PlayerConstants.PlayerState.PLAYING) {
						Bundle bundle = new Bundle();
						bundle.putString("YouTubeID", mYouTubeID);
						mFirebaseAnalytics.logEvent("kbc_youtube_play", bundle);
						((MainActivity) getActivity()).accessInfo.callAccessLogApiWithParam("トップ動画再生", mYouTubeID);
						hasLogged = true;
					}
				}
			}
		}, iFramePlayerOptions);
		// The player view observes the fragment view lifecycle, so it follows the view's pause and
		// destroy.
		getViewLifecycleOwner().getLifecycle().addObserver(homeYouTubeView);
		// The player's fullscreen view is moved into the activity frame, and mVideoView keeps the
		// reference so exit can remove the same view; the WebChromeClient below shares this field.
		homeYouTubeView.addFullscreenListener(new FullscreenListener() {
			@Override
			public void onEnterFullscreen(@NonNull View fullscreenView, @NonNull Function0<Unit> function0) {
				mFrameLayout.setVisibility(View.VISIBLE);
				mVideoView = fullscreenView;
				mFrameLayout.addView(mVideoView);
			}

			@Override
			public void onExitFullscreen() {
				mFrameLayout.removeView(mVideoView);
				mFrameLayout.setVisibility(View.GONE);
				mVideoView = null;
				if (null != homeYouTubeView) {
					homeYouTubeView.setVisibility(View.VISIBLE);
				}
			}
		});

		ImageView youTubeButton = (ImageView) view.findViewById(R.id.homeYouTubeButton);
		youTubeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "https://www.youtube.com/channel/CHANNEL_ID";
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				// The analytics event and access log are sent before the external viewer is
				// started.
				mFirebaseAnalytics.logEvent("kbc_youtube_youtube", new Bundle());
				((MainActivity) getActivity()).accessInfo.callAccessLogApi("トップ動画YouTubeボタン");

				startActivity(intent);
			}
		});

		ImageView kbcCinema = (ImageView) view.findViewById(R.id.homeKbcCinemaButton);
		kbcCinema.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "https://cinema.example/";
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				mFirebaseAnalytics.logEvent("kbc_youtube_cinema", new Bundle());
				((MainActivity) getActivity()).accessInfo.callAccessLogApi("トップ動画KBCシネマ");

				startActivity(intent);
			}
		});

		mJstreamWebView = view.findViewById(R.id.homeJstreamWebView);

		WebSettings webSettings = mJstreamWebView.getSettings();
		// JavaScript is enabled because the WebView loads a web video page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultTextEncodingName("utf-8");

		mJstreamWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A playlist stream URL (.m3u8) is stopped here and handed to another app via
				// ACTION_VIEW, while any other URL loads in this WebView; both branches return
				// true.
				if (url.contains(".m3u8")) {
					mJstreamWebView.stopLoading();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				} else {
					mJstreamWebView.loadUrl(url);
					return true;
				}
			}
		});
		mJstreamWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
				mFrameLayout.setVisibility(View.VISIBLE);
				mVideoView = view;
				mFrameLayout.addView(mVideoView);
			}

			@Override
			public void onHideCustomView() {
				super.onHideCustomView();
				mFrameLayout.removeView(mVideoView);
				mFrameLayout.setVisibility(View.GONE);
				mVideoView = null;
				if (null != mJstreamWebView) {
					mJstreamWebView.setVisibility(View.VISIBLE);
				}
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void selectedFragment() {
		// Prevents a second fetch while one is in flight, since isRequesting is cleared only in
		// onPostExecute.
		if (isRequesting) {
			return;
		}

		FragmentActivity activity = getActivity();
		if (null == activity) {
			return;
		}
		SharedPreferences sp = SpAppPref.getPref(activity);
		if (hasLoaded) {
			// Example: fetched at 12:00, a call at 12:05 has a limit of 11:55, so the fetch time
			// is after it and the method returns; a call at 12:12 has a limit of 12:02 and fetches
			// again.
			long getDateLong = sp.getLong("GetYouTubeDate", 0);
			if (0 != getDateLong) {
				// 前回取得から10分以内なら再取得しない
				Date getDate = new Date(getDateLong);
				Date nowDate = new Date();
				Calendar limitCal = Calendar.getInstance();
				limitCal.setTime(nowDate);
				limitCal.add(Calendar.MINUTE, -10);

				if (getDate.after(limitCal.getTime())) {
					// Restores a WebView blanked by stopMovie by loading the saved URL again.
					if (hasStopJStream) {
						hasStopJStream = false;
						mJstreamWebView.loadUrl(mYouTubeID);
						mJstreamWebView.setVisibility(View.VISIBLE);
					}
					return;
				}
				// A refetch after the window may cue the first item again.
				hasMovieLoaded = false;
				hasStopJStream = false;
			}
		}

		isRequesting = true;
		@SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, String> httpTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpManager httpManager = new HttpManager();
				String result = null;
				try {
					result = httpManager.doGet("https://api.example/api/interface/youtube/get_youtube_list3.php");
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// Cleared before the early returns so a failed or discarded response still allows
				// the next call.
				isRequesting = false;
				if (null == result) {
					return;
				}
				if (null == getActivity() || null == getView()) { // レスポンス待ち中の画面遷移に備えて
					return;
				}

				View view = getView();

				Date nowDate = new Date();
				SharedPreferences.Editor editor = sp.edit();
				// The time is stored before parsing, but it is only checked once hasLoaded is
				// true.
				editor.putLong("GetYouTubeDate", nowDate.getTime());
				editor.apply();

				try {
					JSONObject responseJson = new JSONObject(result);
					// A missing "play_list" throws JSONException, which is caught below, so
					// nothing is shown or cued.
					mYouTubeList = responseJson.getJSONArray("play_list");
					movieIndex = 0;
					int isLive = responseJson.optInt("is_live", 0);

					// setThumbnail resets movieIndex's highlight to item 0, which matches the
					// index set above.
					setThumbnail();
					hasLoaded = true;
					// An empty play_list throws here after hasLoaded is set, leaving the
					// thumbnails empty and nothing cued.
					JSONObject itemJson = (JSONObject) mYouTubeList.get(0);
					mYouTubeID = itemJson.optString("youtube_id", "");
					homeYouTubeTitle.setText(itemJson.optString("title", ""));
					headerTitle = itemJson.optString("header_title", "LiveNews");
					mServiceType = itemJson.optInt("service_type", 1);

					// The YouTube branch also requires that no video was cued since the last
					// reset, while the WebView branch has no such check.
					if ((homeYouTubeView != null) && (!"".equals(mYouTubeID)) && (!hasMovieLoaded) && (1 == mServiceType)) {
						// 動画ロード処理...
						homeYouTubeView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
							@Override
							public void onYouTubePlayer(@NonNull YouTubePlayer youTubePlayer) {
								hasLogged = false;
								homeYouTubeView.setVisibility(View.VISIBLE);
								youTubePlayer.cueVideo(mYouTubeID, 0f);
							}
						});

						hasMovieLoaded = true;
						isYouTube = true;
					} else if ((null != mJstreamWebView) && (!"".equals(mYouTubeID)) && (2 == mServiceType)) {
						// The window is hardware accelerated before the WebView loads video.
						getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
						homeYouTubeView.setVisibility(View.GONE);
						mJstreamWebView.setVisibility(View.VISIBLE);

						mJstreamWebView.loadUrl(mYouTubeID);
						ViewGroup.LayoutParams lp = mJstreamWebView.getLayoutParams();
						// The height is set to a 16:9 ratio of the fragment's width in integer
						// steps, e.g. width 1080 gives 1080 / 16 = 67, times 9 = 603.
						lp.height = getView().getWidth() / 16 * 9;
						mJstreamWebView.setLayoutParams(lp);

						isYouTube = false;
					}
					// When "is_live" is 1, the thumbnail strip and its caption are hidden.
					if (1 == isLive) {
						view.findViewById(R.id.homeYouTubeContinueText).setVisibility(View.GONE);
						view.findViewById(R.id.homeYouTubeThumbScroll).setVisibility(View.GONE);
					} else {
						view.findViewById(R.id.homeYouTubeContinueText).setVisibility(View.VISIBLE);
						view.findViewById(R.id.homeYouTubeThumbScroll).setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		};
		httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Rebuilds the thumbnail strip from mYouTubeList, and it needs getView() to be non-null, which
	 * onPostExecute checks before calling it.
	 */
	private void setThumbnail() {
		final LinearLayout thumbParent = (LinearLayout) getView().findViewById(R.id.homeYouTubeThumbParent);
		thumbParent.removeAllViews();
		if (null == mYouTubeList) {
			return;
		}
		LayoutInflater thumbInflater = LayoutInflater.from(getActivity());
		int count = mYouTubeList.length();
		for (int i = 0; i < count; ++i) {
			try {
				JSONObject itemJson = mYouTubeList.getJSONObject(i);
				// The default here is 0, while onPostExecute and a tap default to 1. An item without
				// "service_type" shows its "thumb_img" here but is cued as YouTube when it is
				// first in the list.
				int serviceType = itemJson.optInt("service_type", 0);
				String itemUrlStr;
				if (1 == serviceType) {
					// A YouTube thumbnail URL is built from the ID, and getString throws when
					// "youtube_id" is missing, which ends the loop.
					itemUrlStr = "https://img.youtube.com/vi/" + itemJson.getString("youtube_id") + "/mqdefault.jpg";
				} else {
					itemUrlStr = itemJson.optString("thumb_img", "");
				}

				final ImageView thumbImageView = (ImageView) thumbInflater.inflate(R.layout.inc_home_youtube_thumb, thumbParent, false);
				thumbParent.addView(thumbImageView);
				new ImageManager(thumbImageView).execute(itemUrlStr);

				final int index = i;
				// The first thumbnail starts highlighted to match movieIndex 0.
				if (0 == i) {
					selectedThumb = thumbImageView;
					selectedThumb.setBackgroundColor(Color.BLUE);
				}
				thumbImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the item already selected does nothing.
						if (movieIndex == index) {
							return;
						}
						selectedThumb.setBackgroundColor(Color.alpha(0));
						selectedThumb = (ImageView) v;
						selectedThumb.setBackgroundColor(Color.BLUE);

						movieIndex = index;
						try {
							if (null != mJstreamWebView) {
								// Both players are stopped first, so the previous item stops
								// whichever player it used.
								mJstreamWebView.loadUrl("about:blank");
							}

							if (homeYouTubeView != null) {
								homeYouTubeView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
									@Override
									public void onYouTubePlayer(@NonNull YouTubePlayer youTubePlayer) {
										youTubePlayer.pause();
									}
								});
							}

							JSONObject oneItemJson = (JSONObject) mYouTubeList.get(movieIndex);
							mYouTubeID = oneItemJson.optString("youtube_id", "");
							homeYouTubeTitle.setText(oneItemJson.optString("title", ""));
							// Here a missing "service_type" defaults to 1, unlike the thumbnail
							// default of 0 above.
							mServiceType = oneItemJson.optInt("service_type", 1);

							if (1 == mServiceType) {
								if ((homeYouTubeView != null) && (!"".equals(mYouTubeID))) {
									homeYouTubeView.setVisibility(View.VISIBLE);
									mJstreamWebView.setVisibility(View.GONE);
									homeYouTubeView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
										@Override
										public void onYouTubePlayer(@NonNull YouTubePlayer youTubePlayer) {
											hasLogged = false;
											youTubePlayer.cueVideo(mYouTubeID, 0f);
										}
									});
									hasMovieLoaded = true;
									isYouTube = true;
								}
							} else if (2 == mServiceType) {
								if ((null != mJstreamWebView) && (!"".equals(mYouTubeID))) {
									homeYouTubeView.setVisibility(View.GONE);
									mJstreamWebView.setVisibility(View.VISIBLE);
									mJstreamWebView.loadUrl(mYouTubeID);
									if (null != homeYouTubeView) {
										// The YouTube player is paused again once ready, in case
										// it was not ready when the earlier pause was requested.
										homeYouTubeView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
											@Override
											public void onYouTubePlayer(@NonNull YouTubePlayer youTubePlayer) {
												youTubePlayer.pause();
											}
										});
									}

									ViewGroup.LayoutParams lp = mJstreamWebView.getLayoutParams();
									lp.height = getView().getWidth() / 16 * 9;
									mJstreamWebView.setLayoutParams(lp);

									isYouTube = false;
								}
							}
							// Example: with 3 items, tapping index 2 sets movieIndex to -1, so
							// tapping index 2 again is not ignored and reloads that item.
							if (mYouTubeList.length() - 1 <= movieIndex) {
								movieIndex = -1;
							}

						} catch (JSONException e) {
							Log.e(TAG, e.getMessage());
						}
					}
				});

			} catch (JSONException e) {
				// A bad item stops the loop, so later items get no thumbnail.
				break;
			}
		}
	}

	public void setMaximumDsp() {
	}

	public void setMinimumDisp() {
	}

	/**
	 * Blanks and hides the WebView only when the current item is a web item, and pauses the
	 * YouTube player in every case once it is ready.
	 */
	public void stopMovie() {
		if (null != mJstreamWebView) {
			if ((!"".equals(mYouTubeID)) && (!isYouTube)) {
				mJstreamWebView.loadUrl("about:blank");
				mJstreamWebView.setVisibility(View.GONE);
				hasStopJStream = true;
			}
		}
		if (homeYouTubeView != null) {
			homeYouTubeView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
				@Override
				public void onYouTubePlayer(@NonNull YouTubePlayer youTubePlayer) {
					youTubePlayer.pause();
				}
			});
		}
	}

}
