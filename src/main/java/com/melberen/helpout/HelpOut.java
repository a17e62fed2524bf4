/*
 * Runs a sliding-block puzzle game as one activity: a splash screen, a home screen with a skin
 * flipper, level-set and level pickers, the game board, a step-by-step solution viewer, and score,
 * awards and more-games pages. onCreate shows the splash and schedules a timer; the timer posts
 * TimerTaskM to the UI thread, which runs initGame, and initGame posts MSG_END_INIT_GAME so
 * MessageHandler calls startGame. Screen state lives in shared fields: skin, random, levelSet,
 * level, nMoves, moves, wm and appStatus. Progress is saved through the UserManager singleton.
 * Network replies arrive through the CommListener callbacks and are mostly forwarded to
 * MessageHandler, while BlockAdjuster threads animate blocks and post MSG_END_ADJUST_BLOCK when
 * they finish.
 */
package com.melberen.helpout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melberen.helpout.adapters.AwardAdapter;
import com.melberen.helpout.adapters.LevelAdapter;
import com.melberen.helpout.gameView.GameView;
import com.melberen.helpout.gameView.Move;
import com.melberen.helpout.gameView.WorldModel;
import com.melberen.helpout.resources.CacheManager;
import com.melberen.helpout.resources.CommManager;
import com.melberen.helpout.resources.Constants;
import com.melberen.helpout.resources.CrossPromotionDataManager;
import com.melberen.helpout.resources.DataManager;
import com.melberen.helpout.resources.ImageResourceManager;
import com.melberen.helpout.resources.MoreGame;
import com.melberen.helpout.resources.MoreGamesAdapter;
import com.melberen.helpout.resources.News;
import com.melberen.helpout.resources.UserManager;
import com.melberen.helpout.utility.CrossPromotionData;
import com.melberen.helpout.utility.Utility;
import com.melberen.helpout.utility.media.ImageLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Registered as listener on five separate CommManager instances, one per request kind. Each
 * callback either handles its data directly or passes it to MessageHandler, so the view work runs
 * on the thread that created the handler in onCreate.
 */
public class HelpOut extends Activity implements CommManager.CommListener {
	
	/**
	 * Set in initGame from Utility.isKindleFire. It selects the share strings and the review link,
	 * and since it is static every instance of the activity sees the same value.
	 */
	public static boolean isAmazonKindle;
	
	/**
	 * Message code local to this class. MessageHandler dispatches on it alongside the Constants
	 * MSG_* codes.
	 */
	private static final int 	ON_CROSS_PROMOTION_RECEIVED_MSG						= 10;
	
	/**
	 * Filled in onCreate from the default locale. It falls back to "en" and "US" when the locale
	 * or either part is missing.
	 */
	public static String 		languageCode;
	public static String 		countryCode;
	
	// layout
	private short 				skin;
	/**
	 * Index of the current level set. It is used both as a child index of ALFlipper and as an
	 * index into points, so it must stay within 0..16.
	 */
	private short 				levelSet;
	/**
	 * Zero-based level index within levelSet. Utility.globalLevel turns the pair into the number
	 * shown to the player.
	 */
	private int					level;
	/**
	 * True when the home flipper shows its last child, whose index is N_SKINS. In that case
	 * setLevel draws a random unlocked skin for each level, and skin is set back to N_SKINS on
	 * returning home.
	 */
	private boolean 			random;
	/**
	 * Code from the news count reply: 1 means news and 2 means a new version, as statusNotify
	 * reads it. It is reset to 0 in onRestart before a new count is requested.
	 */
	private short				news;
	/**
	 * One of the Constants APP_ST_* values. It gates drag input (IGVDragListener), the options
	 * menu, undo, pause, solution and back handling.
	 */
	private int					appStatus;
	/**
	 * Offset of the touch point from the held block's view origin, taken on ACTION_DOWN and passed
	 * to the moveBlock* calls. It is cleared to 0 on ACTION_UP.
	 */
	private int					offsetX;
	private int 				offsetY;
	/**
	 * Index into wm.getArrayBlocks() of the block being dragged, or -1 when no block is held. Move
	 * and up events are ignored while it is -1.
	 */
	private int					idBlockClicked;
	/**
	 * Touch position of the previous event. It is updated after every move event, so the drag
	 * direction is always judged against the last event and not against the start of the drag.
	 */
	private int 				oldX;
	private int					oldY;
	/**
	 * At most one of movingRow and movingCol is set on ACTION_DOWN, depending on the block's
	 * orientation; the other stays -1. receiveDragMove and receiveDragUp use this to choose the
	 * axis.
	 */
	private int					movingRow;
	private int					movingCol;
	/**
	 * Grid cell of the held block at drag start. receiveDragUp compares it with the block's grid
	 * cell after the drag to decide whether the drag counts as a move.
	 */
	private int					oldGridX;
	private int					oldGridY;
	/**
	 * In play, the number of counted moves. In the solution viewer, the index of the current step
	 * in the solution string.
	 */
	private int					nMoves;
	/**
	 * Undo stack of the counted moves. Each Move holds the block id and its start and end cell
	 * along the block's axis.
	 */
	private ArrayList<Move>		moves;
	/**
	 * Set by recordAchievements when a gem is earned for the first time, and consumed and cleared
	 * by endAdjustment.
	 */
	private boolean				justAwarded;
	/**
	 * Set by endAdjustment after an award. It lets gameLevelNext jump to the next set page once
	 * the set has all 3 awards.
	 */
	private boolean				jumpAway;
	/**
	 * True while an undo or solution-step animation runs. MessageHandler clears it on
	 * MSG_END_ADJUST_BLOCK, and undo and both solution steppers refuse to start while it is set.
	 */
	private boolean				adjusting;
	/**
	 * Level whose solution was last opened in this session, or -1. Reopening the solution for that
	 * same level skips the wait check in showSolution.
	 */
	private int					lastAccessLevel;
	/**
	 * True between onPause and onResume, and set again in onDestroy. It keeps
	 * displayCrossPromotionAlert from building a dialog while the activity is not in front.
	 */
	private boolean				isPause;
	private	MessageHandler		handler;
	private GameView 			gameView;
	private GameView			gameViewSolution;
	/**
	 * Model of the board being played or replayed. setLevel and menuShowSolution replace it, and
	 * BlockAdjuster threads read it, so a new model should not be installed while an adjuster runs
	 * on the old one.
	 */
	private WorldModel 			wm;
	/**
	 * Used only for the splash delay. startGame drops both references once the game starts.
	 */
	private Timer				timer;
	private	Runnable			Timer_Tick;
	/**
	 * Separate managers for the more-games page, messages, the home-page more-games icon, cross
	 * promotion and news. All report to this activity, which tells the replies apart only by which
	 * callback is called.
	 */
	private CommManager			commManager;
	private CommManager			newsCommManager;
	private CommManager			msgCommManager;
	private CommManager			mghpCommManager;
	private CommManager			crossCommManager;
	private	FirebaseAnalytics	tracker;
	/**
	 * Built once on first use and then reused; see changePlayerName.
	 */
	private Dialog				dialogChangePlayerName;
	private GestureDetector 	homeGestureDetector;
	private OnTouchListener 	homeGestureListener;
	private GestureDetector		allLevelsGestureDetector;
	private OnTouchListener		allLevelsGestureListener;
	/**
	 * Overlays inflated once and reused. goHomeFromFarAway clears them because they belong to the
	 * main2 screen, which is replaced.
	 */
	private RelativeLayout		levelCompleted;
	private RelativeLayout		rlPause;
	private RelativeLayout		quitGame;
	private Typeface 			typeFontFace;
	/**
	 * Cached slide animations. Only the first call to each factory sets the duration, so later
	 * calls with another velocity get the first duration.
	 */
	private Animation 			inFromRight;
	private Animation 			outtoLeft;
	private Animation 			inFromLeft;
	private Animation 			outtoRight;
	/**
	 * Last news date read from external storage, sent with every news count request.
	 */
	private String				newsLastDate;
	/**
	 * Measured height of the splash logo. setLevel and menuShowSolution subtract the board and
	 * header height from it to place the upper background image.
	 */
	private int					availableHeight;
	/**
	 * Header height in pixels plus the screen width, recomputed on each layout pass in setLevel
	 * and menuShowSolution.
	 */
	private int					cHeight;
	/**
	 * First entry of the more-games reply, shown as an icon on the home screen by
	 * moreGamesHPReceived and testMoreGamesHP.
	 */
	private MoreGame			mghp;
	private Toast				skinLockedToast;
	/**
	 * True when the display is at least 600 pixels wide. It is passed to LevelAdapter.
	 */
	private boolean				isTablet;
	/**
	 * Most recent consent form. requestAdConsent replaces it on each call, and the loaded
	 * callbacks show whichever form is current.
	 */
	private ConsentForm 		consentForm;
	/**
	 * Last time a solution was opened, loaded from UserManager in setLevel and used by
	 * showSolution for the wait rule.
	 */
	private Date				lastAccessSolutionDate;
	
	// CrossPromotion
	private String				crossCode;
	/**
	 * Filled from the cross-promotion reply: index 0 is the code, 1 the text, 2 the link, 3 the
	 * title and the optional 4 the icon. The alert's buttons read them later.
	 */
	private String				crossTitle;
	private String				crossText;
	private String				crossLink;
	private String				crossIcon;
	/**
	 * Loader for the cross-promotion icon. It is created only when the reply has five entries.
	 */
	private ImageLoader			il;	
	
	// Ads
	private	String				admobPublisherId;
	
	// layout
	private final int[] points 	= {R.id.RLpoint0,R.id.RLpoint1,R.id.RLpoint2,R.id.RLpoint3,R.id.RLpoint4,R.id.RLpoint5,
		R.id.RLpoint6,R.id.RLpoint7,R.id.RLpoint8,R.id.RLpoint9,R.id.RLpoint10,R.id.RLpoint11,
		R.id.RLpoint12,R.id.RLpoint13,R.id.RLpoint14,R.id.RLpoint15,R.id.RLpoint16 };

	/**
	 * Digit images indexed by the digit value, so cifre[7] draws a 7. setInfoAllLevels uses it to
	 * draw level counts.
	 */
	private final int[] cifre 	= {R.drawable.n0,R.drawable.n1,R.drawable.n2,R.drawable.n3,R.drawable.n4,R.drawable.n5,
		R.drawable.n6,R.drawable.n7,R.drawable.n8,R.drawable.n9};
		
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar
		availableHeight = 0;
		// The device checks run later in initGame. Until then the layout code treats the device as
		// a phone.
		isTablet = false;
		isAmazonKindle = false;
		idBlockClicked = -1;
		HelpOut.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		HelpOut.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Swipes on the home flipper go through this detector. HomeGestureDetector changes skin on
		// a fling.
		homeGestureDetector = new GestureDetector(new HomeGestureDetector());
		// Forwards touches to the detector only when the view, the event and the detector are all
		// present. It reports whether the detector consumed the event, so a false return lets the
		// flipper's normal click handling go on.
		homeGestureListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v != null && event != null) {
					if (homeGestureDetector != null) {
						return homeGestureDetector.onTouchEvent(event);
					}
				}
				return false;
			}
		};
		// Same wiring for the level-set flipper. AllLevelsGestureDetector changes set on a fling.
		allLevelsGestureDetector = new GestureDetector(new AllLevelsGestureDetector());
		allLevelsGestureListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v != null && event != null) {
					if (allLevelsGestureDetector != null) {
						return allLevelsGestureDetector.onTouchEvent(event);
					}
				}
				return false;
			}
		};
		// Created on the UI thread in onCreate, so every message posted from timer, network or
		// BlockAdjuster threads is handled on the UI thread.
		handler = new MessageHandler();
		timer = new Timer();
		Timer_Tick = new TimerTaskM();
		moves			= new ArrayList<Move>();
		isPause = false;
		// The font is loaded once from assets and applied to every label the activity styles.
		typeFontFace = Typeface.createFromAsset(this.getAssets(), Constants.FONT_FACE);
		// The splash layout must be showing when initGame runs, because initGame reads the logo
		// view's height from it.
		setContentView(R.layout.splash1);
		// Set Language
		if (Locale.getDefault() != null) {
			// A missing language or country is filled in separately, so a locale with a language
			// but no country still gets "US".
			languageCode = Locale.getDefault().getLanguage();
			countryCode = Locale.getDefault().getCountry();
			if (languageCode == null) {
				languageCode = "en";
			}
			if (countryCode == null) {
				countryCode = "US";
			}
		} else {
			languageCode = "en";
			countryCode = "US";		
		}
		// Check consent
		admobPublisherId = "pub-0000000000000000";
		if (admobPublisherId != null) {
			// Asks the consent library for the current status of the publisher id. A successful
			// reply stores that status, and an UNKNOWN status loads a consent form that shows
			// itself once loaded. A failed update is ignored, so ad requests use whatever status
			// was stored before.
			ConsentInformation consentInformation = ConsentInformation.getInstance(this.getApplicationContext());
			String[] publisherIds = {admobPublisherId};
	        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
	            @Override
	            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
	                // User's consent status successfully updated.
	            	ConsentInformation consentInformation = ConsentInformation.getInstance(HelpOut.this.getApplicationContext());
	            	consentInformation.setConsentStatus(consentStatus);
	            	// Only UNKNOWN opens the form; PERSONALIZED and NON_PERSONALIZED are only
	            	// stored.
	            	if (consentStatus == ConsentStatus.UNKNOWN){
	            		requestAdConsent(new ConsentFormListener() {
	            	        @Override
	            	        public void onConsentFormLoaded() {
	            	            try {
	    	            	        // consentForm is set by requestAdConsent before load() is
	    	            	        // called, so it normally holds this form by the time the
	    	            	        // loaded callback fires. Any exception from show is printed
	    	            	        // and ignored.
	    	            	        if (consentForm != null) {
	    	            			    consentForm.show();
	    	            	        }
	            	            } catch (Exception e) {
	            	            	e.printStackTrace();
	            	            }
	            	        }
	
	            	        @Override
	            	        public void onConsentFormOpened() {}
	            	            
	            	        @Override
	            	        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
	            	        	// Consent form was closed.
	            	            ConsentInformation consentInformation = ConsentInformation.getInstance(HelpOut.this.getApplicationContext());
	            	        	// The user's choice becomes the stored status. setLevel and
	            	        	// onBackPressed read it to build ad requests.
	            	        	consentInformation.setConsentStatus(consentStatus);
	            	        }
	
	            	        @Override
	            	        public void onConsentFormError(String errorDescription) {}
	            	    });
	            	}
	            }
	            @Override
	            public void onFailedToUpdateConsentInfo(String errorDescription) {}
	        });
		}
		// Analytics
		tracker = FirebaseAnalytics.getInstance(this);
		// Logs the entry screen. setLevel later logs one screen name per opened level.
		tracker.setCurrentScreen(this, "/app_entry_point_andr", null);
		// Init Google Mobile Ads SDK
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		// Marks every later ad request as child-directed. The setLevel and onBackPressed requests
		// also cap ad content rating at "G".
		RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
		        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
		MobileAds.setRequestConfiguration(requestConfiguration);		
		// The splash stays up for Constants.TIMER_SPLASH1 milliseconds before initGame runs.
		startTimerSplash1();
	}
	
	private void startTimerSplash1() {
		// One-shot task on the Timer's own thread. It only hands off to the UI thread through
		// TimerMethod.
		timer.schedule(new TimerTask() {
		public void run() {
			HelpOut.this.TimerMethod();
		}},Constants.TIMER_SPLASH1);
	}
	
	private void TimerMethod() {
		//This method is called directly by the timer
		//and runs in the same thread as the timer.

		//We call the method that will work with the UI
		//through the runOnUiThread method.
		runOnUiThread(Timer_Tick);
	}
	
	/**
	 * Runs on the UI thread through TimerTaskM once the splash delay ends. It measures the screen,
	 * creates the network managers, loads the saved user, applies the daily bonus and then posts
	 * MSG_END_INIT_GAME.
	 */
	private void initGame() {
		ImageView image = (ImageView) findViewById(R.id.image_logo);
		// getHeight returns 0 until a view has been laid out, so this relies on the splash having
		// been drawn during the timer delay.
		availableHeight = image.getHeight();
		// configuration
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (metrics.widthPixels >= 600) {
			isTablet = true;
		}
		// The static flag is set here, not in onCreate, so the share and review code sees its
		// final value only after the splash.
		if(Utility.isKindleFire()) {
			isAmazonKindle = true;
		}
		// network
		commManager	= new CommManager(getApplicationContext());
		commManager.addListener(this);
		// message
		msgCommManager	= new CommManager(getApplicationContext());
		// The message request starts right away. Its reply reaches messagesReceived through
		// MessageHandler, and that may in turn start the cross-promotion request.
		msgCommManager.addListener(this);
		// get messages
		msgCommManager.loadMessages();
		// more games
		mghpCommManager	= new CommManager(getApplicationContext());
		mghpCommManager.addListener(this);
		// cross promotion
		crossCommManager = new CommManager(getApplicationContext());
		crossCommManager.addListener(this);
		// news
		newsCommManager = new CommManager(getApplicationContext());
		newsCommManager.addListener(this);
		DataManager.getInstance();
		// UserManager gets the context here, before every later no-argument getInstance call. A
		// load failure is ignored, so the user keeps UserManager's default values.
		UserManager.getInstance(this.getApplicationContext());
		try {
			UserManager.getInstance().loadUserFromStorage();
		} catch (Exception exc) {}
		// check in game for days of unblocking
		Date lastAcessDate = UserManager.getInstance().getLastAccessDate();
		Calendar today;
		Calendar lastAccess;
		SimpleDateFormat sdf;
		// Awards the daily bonus once per calendar day by comparing yyyyMMdd strings of now and
		// the last access. A last access yesterday evening and a launch this morning give
		// different strings, so days of unblocking go up by 1 and the score by SCORE_DAYS_BONUS.
		// Two launches on the same day give equal strings and no bonus.
		if (lastAcessDate != null) {
			// control whether the last access is earlier than now, only % year, % month, day	
			today = Calendar.getInstance();
			lastAccess = Calendar.getInstance();
			lastAccess.setTime(lastAcessDate);
			sdf = new SimpleDateFormat("yyyyMMdd");
			if (!sdf.format(today.getTime()).equals(sdf.format(lastAccess.getTime()))) {
				UserManager.getInstance().setDaysOfUnblocking(UserManager.getInstance().getDaysOfUnblocking() + 1);
				UserManager.getInstance().setScore(UserManager.getInstance().getScore() + Constants.SCORE_DAYS_BONUS);
			}
		} else {
			// First launch, with no stored access date: the day counter starts at 1 and the bonus
			// is given once.
			UserManager.getInstance().setDaysOfUnblocking(1);
			UserManager.getInstance().setScore(UserManager.getInstance().getScore() + Constants.SCORE_DAYS_BONUS);
		}
		// store last access date
		UserManager.getInstance().setLastAccessDate(new Date());
		
		try {
			// Saves the day counter, score and new access date together. A save failure is
			// ignored, and the same bonus would then be granted again on the next launch.
			UserManager.getInstance().saveUserToStorage();
		} catch (Exception exc) {}
		
		// news
		newsLastDate = "0000-00-00";
		if(Utility.getExternalStorageAvailability(true)) {
			newsLastDate = Utility.readNewsLastDate();
		}
		
		// Posting instead of calling startGame directly lets initGame return first. startGame then
		// runs on a later pass of the UI loop.
		Message m = handler.obtainMessage(Constants.MSG_END_INIT_GAME);
	    handler.sendMessage(m);
	}
	
	@Override
	protected void onRestart() {
		// Coming back to the activity repeats the news check with a fresh date from storage. news
		// is cleared first so a code from an earlier reply can't trigger a second notification.
		super.onRestart();
                
		news = 0;
		// news
		if(Utility.getExternalStorageAvailability(true)) {
			newsLastDate = Utility.readNewsLastDate();
		}
		// The manager is created only in initGame, so a restart during the splash delay finds it
		// null and skips the request.
		if (newsCommManager != null) {
			newsCommManager.loadNewsCount(newsLastDate);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void statusNotify() {
		// write news last date to external storage
		Utility.writeNewsLastDate();
		// get notification manager
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		String tickerText = "";
		String contentTitle = "";
		String contentShortText = "";
		// check if there are news
		if (news == 1) {
			tickerText = getString(R.string.tickerText);
			contentTitle = getString(R.string.title);
			contentShortText = getString(R.string.text);
		} else if (news == 2) {
			Utility.writeNewsLockFile();
			tickerText = getString(R.string.tickerText_newVersion);
			contentTitle = getString(R.string.title_newVersion);
			contentShortText = getString(R.string.text_newVersion);
		}
		// create the notification
		long now = System.currentTimeMillis();
		// create the intent
        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this,NotificationResponse.class), 0);
        Notification.Builder notificationBuilder = new Notification.Builder(this)
	        .setSmallIcon(R.drawable.notification_icon)
	        .setTicker(tickerText)
	        .setWhen(now)
	        .setContentTitle(contentTitle)
	        .setContentText(contentShortText)
	        .setContentIntent(activity);
        // Auto-cancel removes the notification when it is tapped.
        notificationBuilder.setAutoCancel(true);
        Notification notification = notificationBuilder.build();
		// send the notification
		int IDNotifica = 1;
		// The fixed id 1 makes each new notification replace the previous one instead of stacking.
		notificationManager.notify(IDNotifica,notification);
	}
	
	@Override
	public void onNewsCountReceived(Vector<Integer> intVector) {
		// A null or empty reply keeps the current news value, which onRestart has just reset to 0,
		// so no notification is sent.
		if (intVector != null && intVector.size() > 0) {
			news = intVector.get(0).shortValue();
		}
		if (news > 0) {
			statusNotify();
		}
	}
	
	/**
	 * Switches from the splash to the home layout and starts the more-games and news requests. It
	 * then marks locked skins, shows the saved skin or the random page and adds the Continue row
	 * when there is a saved position.
	 */
	private void startGame() {
		// dispose some resources
		timer = null;
		Timer_Tick = null;
		// start
		setContentView(R.layout.main);
		// The flipper holds one page per skin plus a last page for random mode, so its child count
		// is N_SKINS + 1.
		ViewFlipper myViewFlipper = (ViewFlipper)findViewById(R.id.underview);
		// more games
		mghpCommManager.loadMoreGamesHP();
		// retrieve news
		newsCommManager.loadNewsCount(newsLastDate);
		// load images
		DataManager dm = DataManager.getInstance();
		UserManager um = UserManager.getInstance();
		short skinToDisplay = um.getLastSkinSelected();
		boolean rand = um.isRandom();
		// Each skin page keeps its image as child 0. Locked skins get their locked image from
		// DataManager, and unlocked ones keep the layout's image.
		for (int i = 0; i < Constants.N_SKINS; i++) {
			ImageView im = (ImageView)((RelativeLayout)myViewFlipper.getChildAt(i)).getChildAt(0);
			if (!um.getAvailableSkinsAt(i)){
				im.setImageResource(dm.getBlockedSkinImageAt(i));
			}
		}
		skin 			= skinToDisplay;
		random 			= rand;
		// In random mode the last page is shown and skin becomes N_SKINS, replacing the saved skin
		// index.
		if (random){
			myViewFlipper.setDisplayedChild(myViewFlipper.getChildCount() - 1);
			skin = Constants.N_SKINS;
		}
		else {
			myViewFlipper.setDisplayedChild(skin);
		}
		myViewFlipper.setClickable(true);
		myViewFlipper.setOnTouchListener(homeGestureListener);
		checkButtonContinue();
		System.gc();
	}
	
	/**
	 * Swaps Table2 for the home_bit layout when a saved position exists and the Continue row is
	 * not already there. recordAchievements stores -1 as the last set after the final level of set
	 * 16, so the row is left out from then on. The rowContinue check keeps the row from being
	 * inflated twice when returning home.
	 */
	private void checkButtonContinue() {
		UserManager um 		= UserManager.getInstance();
		View rowContinue	= findViewById(R.id.rowContinue);
		short lastLevelSet 	= um.getLastLevelSet();
		
		if (rowContinue == null && lastLevelSet != (short)-1) {
			TableLayout table2 = (TableLayout) findViewById(R.id.Table2);
			RelativeLayout tableContainer = (RelativeLayout) findViewById(R.id.TableContainer);
			tableContainer.removeView(table2);
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater.inflate(R.layout.home_bit, (RelativeLayout)findViewById(R.id.TableContainer));
		}
	}
	
	/**
	 * Shows the instructions page of main2Animation and applies the game font to both labels. Its
	 * back button goes straight to the chosen level.
	 */
	private void showInstructions() {
		ViewAnimator vA = (ViewAnimator)findViewById(R.id.main2Animation);
		vA.setDisplayedChild(Constants.INSTRUCTIONS_CHILD);
		TextView lab = (TextView)findViewById(R.id.instructionLabel);
		lab.setTypeface(typeFontFace);
		lab = (TextView)findViewById(R.id.instructionLabel2);
		lab.setTypeface(typeFontFace);
	}
	
	public void screenInstructionsBack(View view) {
		initGameView();
	}
	
	public void play(View view) {
		playGame(null);
	}
	
	/**
	 * In random mode the lock check is skipped, because skin then holds N_SKINS and not a skin
	 * index. A locked skin shows one reused toast instead of opening the set pages.
	 */
	public void playGame(View view) {
		if (!random && !UserManager.getInstance().getAvailableSkinsAt(skin)) {
			if (skinLockedToast == null) {
				skinLockedToast = Toast.makeText(getApplicationContext(), R.string.skin_blocked, Toast.LENGTH_SHORT);
			}
			skinLockedToast.show();
		}
		else {
			initScreenAllLevels();
		}
	}
	
	/**
	 * Resumes from the saved set and level. The isPressed check makes the handler act only when
	 * the Continue button itself is pressed.
	 */
	public void contPlay(View view) {
		if (view.findViewById(R.id.HomeButtonContinue).isPressed()) {
			if (!random && !UserManager.getInstance().getAvailableSkinsAt(skin)) {
				if (skinLockedToast == null) {
					skinLockedToast = Toast.makeText(getApplicationContext(), R.string.skin_blocked, Toast.LENGTH_SHORT);
				}
				skinLockedToast.show();
			}
			else {
				UserManager um = UserManager.getInstance();
				// retrieve data to know where to start from
				levelSet 	= um.getLastLevelSet();
				level  		= um.getLastLevel();
				// A saved level at or past the set's level count is ignored, so Continue does
				// nothing instead of opening a level that doesn't exist.
				if (level >= DataManager.getInstance().getNMaxLevels(levelSet)) {
					return;
				}
				setContentView(R.layout.main2);
				initGameView();
			}
		}
	}
	
	/**
	 * Steps the home flipper back one page and wraps the skin index. From skin 0, with N_SKINS + 1
	 * pages, skin wraps to N_SKINS, the random page, so random becomes true.
	 */
	public void screenHomeMoveLeft(View v) {
		ViewFlipper myViewFlipper = (ViewFlipper)findViewById(R.id.underview);

		myViewFlipper.setInAnimation(inFromLeftAnimation(Constants.H_SWIPE_VELOCITY));
		myViewFlipper.setOutAnimation(outToRightAnimation(Constants.H_SWIPE_VELOCITY));
		myViewFlipper.showPrevious();
		skin--;
		if (skin < 0) {
			skin = (short)(myViewFlipper.getChildCount()-1);
		}
		if (skin == Constants.N_SKINS) {
			random = true;
		} else {
			random = false;
		}
	}
	
	/**
	 * Steps forward and wraps. From skin N_SKINS the increment equals the child count, so skin
	 * becomes 0 and random becomes false.
	 */
	public void screenHomeMoveRight(View v) {
		ViewFlipper myViewFlipper = (ViewFlipper)findViewById(R.id.underview);

		myViewFlipper.setInAnimation(inFromRightAnimation(Constants.H_SWIPE_VELOCITY));
		myViewFlipper.setOutAnimation(outToLeftAnimation(Constants.H_SWIPE_VELOCITY));
		myViewFlipper.showNext();
		skin++;
		if (skin == myViewFlipper.getChildCount()) {
			skin = 0;
		}
		if (skin == Constants.N_SKINS) {
			random = true;
		} else {
			random = false;
		}
	}
	
	public void screenHomeVisitWebsite(View v) {
		// Opens the developer listing in the app store with an ACTION_VIEW intent.
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setData(Uri.parse("https://market.android.com/developer?pub="
			+ "ExampleDeveloper!"));
		startActivity(myIntent);
	}
	
	public void screenHomeScore(View view) {
		ViewAnimator vA = (ViewAnimator) findViewById(R.id.mainAnimation);
		if (vA != null) {
			vA.setDisplayedChild(Constants.SCORE_CHILD);
			openScore();
		}
	}
	
	/**
	 * Same share chooser as screenHomeShare. When no app can take the chooser, a short toast
	 * replaces it.
	 */
	public void screenHomeTwitter(View view) {
		final Intent shareIntent = new Intent();
    	shareIntent.setAction(Intent.ACTION_SEND);
    	shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(HelpOut.isAmazonKindle ? R.string.share_subject_kindle : R.string.share_subject));
    	shareIntent.putExtra(Intent.EXTRA_TEXT, getString(HelpOut.isAmazonKindle ? R.string.share_text_kindle : R.string.share_text));
    	shareIntent.setType("text/plain");
    	try {
    		startActivity(Intent.createChooser(shareIntent,getString(HelpOut.isAmazonKindle ? R.string.share_title_kindle : R.string.share_title)));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast toast = Toast.makeText(getApplicationContext(), R.string.share_no_prog_found, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	public void screenHomeFb(View view) {
		// Opens a web page. If no app can handle the intent, the exception is swallowed and
		// nothing happens.
		final Uri fbUri = Uri.parse("http://m.facebook.com/pages/ExampleDeveloper/000000000000000?ref=tn_tnmn");
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setData(fbUri);
		try {
			startActivity(myIntent);
		} catch (ActivityNotFoundException exc) {
		}
	}
	
	public void screenHomeShare(View view) {
		final Intent shareIntent = new Intent();
    	shareIntent.setAction(Intent.ACTION_SEND);
    	shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(HelpOut.isAmazonKindle ? R.string.share_subject_kindle : R.string.share_subject));
    	shareIntent.putExtra(Intent.EXTRA_TEXT, getString(HelpOut.isAmazonKindle ? R.string.share_text_kindle : R.string.share_text));
    	shareIntent.setType("text/plain");
    	try {
    		startActivity(Intent.createChooser(shareIntent,getString(HelpOut.isAmazonKindle ? R.string.share_title_kindle : R.string.share_title)));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast toast = Toast.makeText(getApplicationContext(), R.string.share_no_prog_found, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	public void screenHomeAwards(View view) {
		// Acts only when the Awards button is the pressed view, then shows the awards page.
		if (view.findViewById(R.id.HomeButtonAwards).isPressed()) {
			ViewAnimator vA = (ViewAnimator) findViewById(R.id.mainAnimation);
			vA.setDisplayedChild(Constants.AWARDS_CHILD);
			openAwards();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void openScore() {
		UserManager um = UserManager.getInstance();
		int nLevelsCompleted = 0;
		int nStarsCompleted = 0;
		
		for (short i = 0; i < Constants.N_SETS; i++) {
			for (int j = 0; j < DataManager.getInstance().getNMaxLevels(i); j++) {
				if (um.getLevelCompleted(i,j) == Constants.LEVEL_COMPLETED) {
					nLevelsCompleted++;
				}
				else if (um.getLevelCompleted(i,j) == Constants.LEVEL_PERFECTLY_COMPLETED) {
					nLevelsCompleted++;
					nStarsCompleted++;
				}
			}
		}
		// set fonts
		TextView tvFont 	= (TextView) findViewById(R.id.ScorePlayerLabel);
		tvFont.setTypeface(typeFontFace);
		Button bFont 		= (Button) findViewById(R.id.ScorePlayerName);
		bFont.setTypeface(typeFontFace);
		bFont.setText(UserManager.getInstance().getName());
		tvFont 				= (TextView) findViewById(R.id.ScorePlayerScoreLabel);
		tvFont.setTypeface(typeFontFace);
		TextView tvFont1 	= (TextView) findViewById(R.id.ScorePlayerScore);
		tvFont1.setTypeface(typeFontFace);
		tvFont1.setText(String.valueOf(UserManager.getInstance().getScore()));
		tvFont 				= (TextView) findViewById(R.id.ScoreTVGood);
		tvFont.setTypeface(typeFontFace);
		tvFont 				= (TextView) findViewById(R.id.ScoreTVNgems);
		tvFont.setTypeface(typeFontFace);
		tvFont.setText(" x " + String.valueOf(UserManager.getInstance().getNAwardsAchieved()));
		tvFont 				= (TextView) findViewById(R.id.ScoreTVLevelsCompleted);
		tvFont.setTypeface(typeFontFace);
		tvFont.setText(getString(R.string.score_levelscompleted) + String.valueOf(nLevelsCompleted));
		tvFont 				= (TextView) findViewById(R.id.ScoreTVNstars);
		tvFont.setTypeface(typeFontFace);
		tvFont.setText(" x " + String.valueOf(nStarsCompleted));
		tvFont 				= (TextView) findViewById(R.id.ScoreTVDaysUnblocking);
		tvFont.setTypeface(typeFontFace);
		tvFont.setText(getString(R.string.score_daysofunblocking) + String.valueOf(UserManager.getInstance().getDaysOfUnblocking()));
		tvFont 				= (TextView) findViewById(R.id.ScoreTVOverallScore);
		tvFont.setTypeface(typeFontFace);
		tvFont 				= (TextView) findViewById(R.id.ScoreTVOverallScoreScore);
		tvFont.setTypeface(typeFontFace);
		tvFont.setText(String.valueOf(UserManager.getInstance().getScore()));
	}
	
	public void screenScoreHome(View view) {
		HelpOut.this.goHome();
	}
	
	public void screenScoreAwards(View view) {
		ViewAnimator vA = (ViewAnimator) findViewById(R.id.mainAnimation);
		vA.setDisplayedChild(Constants.AWARDS_CHILD);
		openAwards();
	}
	
	/**
	 * Fills the awards header and sets AwardAdapter once. invalidateViews redraws the cells so
	 * awards earned since the last visit appear.
	 */
	private void openAwards() {
		// set fonts
		TextView tvFont = (TextView) findViewById(R.id.PlayerLabel);
		tvFont.setTypeface(typeFontFace);
		Button bFont 	= (Button) findViewById(R.id.PlayerName);
		bFont.setTypeface(typeFontFace);
		bFont.setText(UserManager.getInstance().getName());
		tvFont 			= (TextView) findViewById(R.id.PlayerScoreLabel);
		tvFont.setTypeface(typeFontFace);
		TextView tvFont2 	= (TextView) findViewById(R.id.PlayerScore);
		tvFont2.setTypeface(typeFontFace);
		tvFont2.setText(String.valueOf(UserManager.getInstance().getScore()));
		GridView gV = (GridView) findViewById(R.id.awardsGridView);
		if (gV.getAdapter() == null) {
			gV.setAdapter(new AwardAdapter(this));
		}
		gV.setClickable(false);
		gV.invalidateViews();
	}
	
	public void screenAwardsHome(View view) {
		HelpOut.this.goHome();
	}
	
	public void screenAwardsScore(View view) {
		ViewAnimator vA = (ViewAnimator) findViewById(R.id.mainAnimation);
		vA.setDisplayedChild(Constants.SCORE_CHILD);
		openScore();
	}
	
	
	/**
	 * Both name buttons share one dialog. The id passed tells the dialog which button to update.
	 */
	public void changePlayerNameFromAwards(View view) {
		changePlayerName(view, R.id.PlayerName);
	}
	
	public void changePlayerNameFromScore(View view) {
		changePlayerName(view, R.id.ScorePlayerName);
	}
	
	public void changePlayerName(View view, final int buttonId) {
		
		// The dialog is built once; later calls only show it again, its button set to the name
		// button it was opened from.
		if (dialogChangePlayerName == null) {
			
			dialogChangePlayerName = new Dialog(this);
			dialogChangePlayerName.setContentView(R.layout.dialog_change_player_name);
			dialogChangePlayerName.setTitle(R.string.dialogChangePlayerNameTitle);
			EditText et = (EditText)dialogChangePlayerName.findViewById(R.id.NewPlayerName);
			// The text field is filled from the button only when the dialog is first built. Later
			// openings show whatever was last typed.
			Button b = (Button) findViewById(buttonId);
			String currentName = b.getText().toString();
			et.setText(currentName);
			b = (Button) dialogChangePlayerName.findViewById(R.id.buttonChangePlayerName);
			b.setText(R.string.dialogChangePlayerNameButton);
		}
		// The click listener is replaced on every opening so the new name goes to the button the
		// dialog was opened from.
		dialogChangePlayerName.findViewById(R.id.buttonChangePlayerName).setOnClickListener(new DialogClickListener(dialogChangePlayerName, buttonId));
		dialogChangePlayerName.show();
	}
	
	/**
	 * Switches to the main2 layout and shows the current set's page without a slide, since both
	 * animations are cleared just before the jump. accendiPoint then refreshes every dot and the
	 * arrow images.
	 */
	private void initScreenAllLevels() {
		setContentView(R.layout.main2);
		ViewFlipper myViewFlipper = (ViewFlipper)findViewById(R.id.ALFlipper);
		myViewFlipper.setClickable(true);
		myViewFlipper.setOnTouchListener(allLevelsGestureListener);
		// activates point
		ImageView im = (ImageView)findViewById(points[levelSet]);
		im.setImageResource(R.drawable.setpoint);
		setInfoAllLevels();
		myViewFlipper.setInAnimation(null);
		myViewFlipper.setOutAnimation(null);
		myViewFlipper.setDisplayedChild(levelSet);
		accendiPoint(myViewFlipper);
		System.gc();
	}
	
	/**
	 * Draws the set's completed count right-aligned in the ul* digit slots and its level count
	 * left-aligned in the ml* slots. With 7 completed of 24, the completed row shows empty, empty,
	 * 7. The level row loop first empties slot 2, and then 2 and 4 fill slots 0 and 1.
	 */
	private void setInfoAllLevels() {
		TableRow tR = (TableRow)findViewById(R.id.ALTableLevels);
		int index = 0;
		String levelsCompleted 	= String.valueOf(UserManager.getInstance().getNAchievedLevels(levelSet));
		String maxLevels		= String.valueOf(DataManager.getInstance().getNMaxLevels(levelSet));
		if (levelsCompleted.length()>2) {
			((ImageView)tR.findViewById(R.id.ulCentinaia)).setImageResource(cifre[Character.getNumericValue(levelsCompleted.charAt(index))]);
			index++;
		}
		else {
			((ImageView)tR.findViewById(R.id.ulCentinaia)).setImageResource(R.drawable.empty);
		}
		if (levelsCompleted.length()>1) {
			((ImageView)tR.findViewById(R.id.ulDecine)).setImageResource(cifre[Character.getNumericValue(levelsCompleted.charAt(index))]);
			index++;
		}
		else {
			((ImageView)tR.findViewById(R.id.ulDecine)).setImageResource(R.drawable.empty);
		}
		if (levelsCompleted.length()>0) {
			((ImageView)tR.findViewById(R.id.ulUnita)).setImageResource(cifre[Character.getNumericValue(levelsCompleted.charAt(index))]);
		}
		else {
			((ImageView)tR.findViewById(R.id.ulDecine)).setImageResource(R.drawable.empty);
		}
		// all levels string
		int[] intArray 	= { R.id.mlCentinaia, R.id.mlDecine, R.id.mlUnita};
		// Empties the level-count slots past the number's length before the digits are written
		// from slot 0.
		for (int i = maxLevels.length(); i < intArray.length; i++) {
			((ImageView)tR.findViewById(intArray[i])).setImageResource(R.drawable.empty);
		}
		index = 0;
		if (maxLevels.length() > 2) {
			((ImageView)tR.findViewById(intArray[index])).setImageResource(cifre[Character.getNumericValue(maxLevels.charAt(index))]);
			index++;
		}
		if (maxLevels.length() > 1) {
			((ImageView)tR.findViewById(intArray[index])).setImageResource(cifre[Character.getNumericValue(maxLevels.charAt(index))]);
			index++;
		}
		if (maxLevels.length() > 0) {
			((ImageView)tR.findViewById(intArray[index])).setImageResource(cifre[Character.getNumericValue(maxLevels.charAt(index))]);
		}
		// Set 16, the last entry in points, hides the count row.
		if (levelSet == 16){
			tR.setVisibility(View.INVISIBLE);
		}
		else {
			tR.setVisibility(View.VISIBLE);
		}
	}
	
	public void screenAllLevelsMove(View view) {
		ViewFlipper myViewFlipper = (ViewFlipper)findViewById(R.id.ALFlipper);

		// One handler serves both arrows. It checks which arrow is pressed and moves one set that
		// way.
		if (view.findViewById(R.id.alllevels_right) != null && view.findViewById(R.id.alllevels_right).isPressed()) {
			screenAllLevelsPiu(myViewFlipper);
		}
		else if (view.findViewById(R.id.alllevels_left) != null && view.findViewById(R.id.alllevels_left).isPressed()) {
			screenAllLevelsMeno(myViewFlipper);
		}
	}
	
	private void screenAllLevelsPiu(ViewFlipper myViewFlipper) {
		((GridView) findViewById(R.id.gridView2)).setAdapter(null);
		myViewFlipper.setInAnimation(inFromRightAnimation(Constants.AL_SWIPE_VELOCITY));
		myViewFlipper.setOutAnimation(outToLeftAnimation(Constants.AL_SWIPE_VELOCITY));
		myViewFlipper.showNext();
		levelSet++;
		if (levelSet == myViewFlipper.getChildCount()) {
			levelSet = 0;
		}
		level = 0;
		accendiPoint(myViewFlipper);
	}
	
	private void screenAllLevelsMeno(ViewFlipper myViewFlipper) {
		((GridView) findViewById(R.id.gridView2)).setAdapter(null);
		myViewFlipper.setInAnimation(inFromLeftAnimation(Constants.AL_SWIPE_VELOCITY));
		myViewFlipper.setOutAnimation(outToRightAnimation(Constants.AL_SWIPE_VELOCITY));
		myViewFlipper.showPrevious();
		levelSet--;
		if (levelSet < 0) {
			levelSet = (short)(myViewFlipper.getChildCount()-1);
		}
		level = 0;
		accendiPoint(myViewFlipper);
	}
	
	/**
	 * Lights the dot of the displayed page and dims the rest. It then sets the arrow images, which
	 * are children 1 and 2 of the set page. On a locked set both are hidden for set 16; if the
	 * previous set is unlocked only the left arrow shows, and otherwise only the right. Unlocked
	 * sets hide both. The page is found by levelSet, so callers must keep levelSet equal to the
	 * displayed child.
	 */
	private void accendiPoint(ViewFlipper myViewFlipper) {
		for (int i = 0; i < Constants.N_SETS; i++) {
			if (i == myViewFlipper.getDisplayedChild()) {
				ImageView im = (ImageView)findViewById(points[i]);
				im.setImageResource(R.drawable.setpoint);
			}
			else {
				ImageView im = (ImageView)findViewById(points[i]);
				im.setImageResource(R.drawable.point);
			}
		}
		RelativeLayout rL = (RelativeLayout)myViewFlipper.getChildAt(levelSet);
		ImageView imageButtonLeft = (ImageView)rL.getChildAt(1);
		ImageView imageButtonRight = (ImageView)rL.getChildAt(2);
		
		if (Utility.isSetBlocked(levelSet)) {
			if (levelSet == 16) {
				imageButtonLeft.setVisibility(View.INVISIBLE);
				imageButtonRight.setVisibility(View.INVISIBLE);
			}
			else if (levelSet > 0 && !Utility.isSetBlocked(levelSet - 1)) {
				imageButtonLeft.setVisibility(View.VISIBLE);
				imageButtonRight.setVisibility(View.INVISIBLE);
			}
			else {
				imageButtonLeft.setVisibility(View.INVISIBLE);
				imageButtonRight.setVisibility(View.VISIBLE);
			}
		}
		else {
			imageButtonLeft.setVisibility(View.INVISIBLE);
			imageButtonRight.setVisibility(View.INVISIBLE);
		}
		setInfoAllLevels();
	}
	
	public void screenAllLevelsBack(View view) {
		goHomeFromFarAway();
	}
	
	/**
	 * Reuses the grid's LevelAdapter when there is one and only changes its set. Otherwise it
	 * builds one for the screen width minus 16 pixels. lastAccessLevel is reset so the next
	 * solution request goes through the wait check again.
	 */
	private void initLevelSetsGridView() {
		lastAccessLevel = -1;
		GridView gV = (GridView) findViewById(R.id.gridView2);
		if (! (gV.getAdapter()==null)) {
			LevelAdapter la = (LevelAdapter) gV.getAdapter();
			la.setLevelSet(levelSet);
		}
		else {
			gV.setAdapter(new LevelAdapter(levelSet, getApplicationContext(), getWindowManager().getDefaultDisplay().getWidth()-16, typeFontFace, isTablet));
		}
		// The click listener is set once and reads levelSet when clicked, so it stays correct
		// after the set changes.
		if (gV.getOnItemClickListener() == null) {
			gV.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					// grouped grid
					int rigaGriglia = position / 7;
					if (rigaGriglia < DataManager.getInstance().getNMaxLevels(levelSet) / 2 
							&& rigaGriglia % 2 == 0 
							&& position % 2 == 0) {
						int currentLevel = rigaGriglia / 2 * 4 + (position - rigaGriglia* 7) / 2;
						if (! Utility.isLevelBlocked(levelSet, currentLevel)) {
							level = currentLevel;
							// The first level ever opened shows the instructions and saves the
							// seen flag. From then on levels open straight into the game view.
							if (!UserManager.getInstance().getInstructions()) {
								showInstructions();
								try {
									UserManager.getInstance().setInstructions(true);
									UserManager.getInstance().saveUserToStorage();
								} catch (Exception exc) {}
							}
							else {
								initGameView();
							}
						}
					}
				}	
			});
		}
		gV.invalidateViews();
	}
	
	/**
	 * Opens the levels grid for an unlocked set. The first locked skin tied to this set is
	 * unlocked and selected, random mode is switched off, and the user is saved only when a skin
	 * was unlocked.
	 */
	public void levelsSetSelected(View v) {
		if (! Utility.isSetBlocked(levelSet)) {
			DataManager dm = DataManager.getInstance();
			UserManager um = UserManager.getInstance();
			boolean saveIt = false;
			// look for the corresponding skin
			short skinMatching = 0;
			while (skinMatching < Constants.N_SKINS) {
				if (! um.getAvailableSkinsAt(skinMatching)) {
					if (dm.getSkinSetAt(skinMatching) == levelSet) {
						um.setAvailableSkinsAt(skinMatching);
						skin = skinMatching;
						UserManager.getInstance().setLastSkinSelected(skin);
						random = false;
						UserManager.getInstance().setRandom(random);
						saveIt = true;
						break;
					}
				}
				skinMatching++;
			}
			if (saveIt) {
				try {
					UserManager.getInstance().saveUserToStorage();
				} catch (Exception exc) {}
			}
			initLevelSetsGridView();
			ViewAnimator vA = (ViewAnimator) findViewById(R.id.main2Animation);
			vA.setDisplayedChild(Constants.LEVELS_CHILD);
		}
	}
	
	/**
	 * Returns from the levels grid to the set page without a slide, refreshing dots and arrows.
	 */
	public void screenLevelAllLevels(View view) {
		ViewFlipper myViewFlipper = (ViewFlipper)findViewById(R.id.ALFlipper);
		myViewFlipper.setInAnimation(null);
		myViewFlipper.setOutAnimation(null);
		myViewFlipper.setDisplayedChild(levelSet);
		accendiPoint(myViewFlipper);
		ViewAnimator vA = (ViewAnimator) findViewById(R.id.main2Animation);
		vA.setDisplayedChild(Constants.LEVELS_SETS_CHILD);
	}
	
	public void screenLevelPlay(View view) {
		initGameView();
	}
	
	/**
	 * Shows the board page and sets the skin's backgrounds before setLevel builds the model. In
	 * random mode this is skipped, because setLevel picks the skin first and sets the backgrounds
	 * itself. Small screens never get the lower background.
	 */
	private void initGameView() {
		appStatus = Constants.APP_ST_GAME_VIEW;
		ViewAnimator vA = (ViewAnimator) findViewById(R.id.main2Animation);
		vA.setDisplayedChild(Constants.GAMEVIEW_CHILD);
		if (!random) {
			// set upper background
			ImageView upperBackground = (ImageView)findViewById(R.id.upperTableRow);
			upperBackground.setImageResource(ImageResourceManager.getInstance().getUpperBackgrundImage(skin, level));
			upperBackground.invalidate();
			// set lower background
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {
				TableLayout lowerBackground = (TableLayout)findViewById(R.id.Table1);
				lowerBackground.setBackgroundResource(ImageResourceManager.getInstance().getLowerBackgrundImage(skin, level));
			}
		}
		setLevel();
	}

	public void gameLevelPrec(View view) {
		// && binds tighter than ||, so this does nothing at the very first level or once any move
		// has been counted. From level 0 of set 3 the previous level is the last level of set 2,
		// that is getNMaxLevels(2) - 1.
		if (levelSet == 0 && level == 0 || nMoves > 0) return;
		if (level == 0) {
			levelSet--;
			level = DataManager.getInstance().getNMaxLevels(levelSet) - 1;
		}
		else {
			level--;
		}
		setLevel();
	}

	public void gameLevelNext(View view) {
		// A level with an award id in levelInfo[1] ends the in-game chain. After an award, with
		// all 3 awards of the set collected, it moves to the next set's page; otherwise it shows
		// the levels grid. Any other level just advances to the next level.
		if (DataManager.getInstance().getLevelInfo(levelSet, level)[1] != null) {
			// jump to next level set
			if (jumpAway && UserManager.getInstance().getAwardsAchievedPerSet(levelSet)== 3) {
				levelSet++;
				screenLevelAllLevels(null);
			}
			else {
				((ViewAnimator)findViewById(R.id.main2Animation)).setDisplayedChild(Constants.LEVELS_CHILD);
				initLevelSetsGridView();
			}
		}
		else {
			lastAccessLevel = -1;
			level++;
			setLevel();
		}
	}

	public void gameResetLevel() {
		resetLevelFromContextualMenu();
	}
	
	/**
	 * Locked levels can't be reset. blockOperation shows a toast instead.
	 */
	private void resetLevelFromContextualMenu() {
		if (blockOperation()) return;
		setLevel();
	}
	
	/**
	 * Confirmation dialog whose Yes action is picked by op through PositiveButtonListener. No only
	 * closes it, and the dialog can't be cancelled with back.
	 */
	private void showAlertDialog(String mes, String tit, int op){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mes)
		.setCancelable(false)
		.setTitle(tit)
		.setNeutralButton(null, null)
		.setPositiveButton(getString(R.string.yes), new PositiveButtonListener(op))
		.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds a fresh board for levelSet and level. It clears the moves, picks a random skin if
	 * needed, saves the position for Continue, rebuilds WorldModel from the level's solution
	 * string, sizes and places the views and loads a banner ad. Every path into a level, including
	 * repeat, reset and next, goes through here.
	 */
	private void setLevel() {
		nMoves = 0;
		moves.clear();
		// analytics
		tracker.setCurrentScreen(this, "/open_level_" + level, null);
		// get last access to solution date
		lastAccessSolutionDate = UserManager.getInstance().getLastAccessSolutionDate();
		if (random) { 
			// Draws until an unlocked skin comes up, so at least one skin must be unlocked or this
			// loop never ends.
			do {
				skin = (short)(Math.random() * Constants.N_SKINS);				
			}
			while (!UserManager.getInstance().getAvailableSkinsAt(skin));
			// set upper background
			ImageView upperBackground = (ImageView)findViewById(R.id.upperTableRow);
			upperBackground.setImageResource(ImageResourceManager.getInstance().getUpperBackgrundImage(skin, level));
			upperBackground.invalidate();

			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {
				// set lower background
					TableLayout lowerBackground = (TableLayout)findViewById(R.id.Table1);
					lowerBackground.setBackgroundResource(ImageResourceManager.getInstance().getLowerBackgrundImage(skin, level));
			}
		}
		// save skin / level set / level
		try {
			UserManager.getInstance().setRandom(random);
			UserManager.getInstance().setLastSkinSelected(skin);
			UserManager.getInstance().setLastLevelSet(levelSet);
			UserManager.getInstance().setLastLevel(level);
			UserManager.getInstance().saveUserToStorage();
		} catch (Exception exc) {}
		// level info
		String[] levelInfo = DataManager.getInstance().getLevelInfo(levelSet, level);
		// The image cache is emptied before the new model loads its images, so images of another
		// skin don't stay in memory.
		ImageResourceManager.getInstance().emptyCache();
		// garbage collection
		if (wm != null) wm = null;
		if (gameView != null) gameView.wm = null;
		System.gc();
		// worldModel creation
		wm = new WorldModel(skin, Utility.globalLevel(levelSet, level), levelInfo[3]);
		ImageResourceManager.getInstance(getApplicationContext());
		// gameView creation
		if (gameView == null) {
			gameView = (GameView) findViewById(R.id.gameView);
			gameView.gvdl = new IGVDragListener();
			// layout
			gameView.setMaxHeight(getWindowManager().getDefaultDisplay().getWidth());
			gameView.setMinimumHeight(getWindowManager().getDefaultDisplay().getWidth());
		}
		gameView.wm = wm;
		gameView.invalidate();
		// layout
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ImageView iv = (ImageView)findViewById(R.id.upperTableRow);
		// Header height in dp per screen size class, then scaled to pixels and added to the board
		// height (the screen width). On a normal screen at density 1.5 with width 480, cHeight is
		// 128 * 1.5 + 480 = 672. With an availableHeight of 800, shiftY is 128. The *= on an int
		// truncates the product.
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				cHeight = 50;
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				cHeight = 128;
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				cHeight = 190;
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				cHeight = 250;
				break;
		}
		cHeight *= metrics.density;
		cHeight += getWindowManager().getDefaultDisplay().getWidth();
		int shiftY = availableHeight - cHeight;
		Matrix matrix = new Matrix();
		// Scales the background by the screen width over a base width for the density. At 240 dpi
		// a 480-pixel-wide screen gives 480 / 480 = 1, so no scale is applied. The translation
		// then moves the image by shiftY minus the width: 128 - 480 = -352 in the example above.
		float scale = getWindowManager().getDefaultDisplay().getWidth();
		if(metrics.densityDpi == 120) {//240x336, 240x400, 240x432
			scale = scale/240.0f;
		}
		else if(metrics.densityDpi == 160) {//320x480, 320x533
			scale = scale/320.0f;
		}
		else if(metrics.densityDpi == 240) {
			scale = scale/480.0f;
		}
		else if(metrics.densityDpi == 320) {
			scale = scale/640.0f;
		}
		if (scale != 1.0f) {
			matrix.postScale(scale, scale, 0, 0);
		}
		matrix.postTranslate(0, shiftY - getWindowManager().getDefaultDisplay().getWidth());
		iv.setImageMatrix(matrix);
		TextView tV = (TextView) findViewById(R.id.txt_level);
		tV.setText(getString(R.string.level) +" " +  String.valueOf(Utility.globalLevel(levelSet, level)));
		tV.setMinWidth(getWindowManager().getDefaultDisplay().getWidth()/3);
		tV.setTypeface(typeFontFace);
		displayMoves(nMoves);
		tV = (TextView) findViewById(R.id.txt_least);
		// Least moves is the number of '-'-separated steps, so three steps show "least 3".
		tV.setText(" " + getString(R.string.least) +" " +  (levelInfo[3].split("-")).length);
		tV.setMinWidth(getWindowManager().getDefaultDisplay().getWidth()/3);
		tV.setTypeface(typeFontFace);
		// No block is held when a level starts.
		movingCol = -1;
		movingRow = -1;
		// ad setup
		AdView adView = (AdView)findViewById(R.id.adView);
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		// With non-personalized consent the request carries npa = 1. Both branches cap the ad
		// content rating at "G".
		if (ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
   		    Bundle networkExtras = new Bundle();
   		    networkExtras.putString("npa", "1");
   		    networkExtras.putString("max_ad_content_rating", "G");
   		    adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, networkExtras);
   		} else {
	        Bundle networkExtras = new Bundle();
	        networkExtras.putString("max_ad_content_rating", "G");
	        adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, networkExtras);
   		}
		if (adView != null) {
			adView.loadAd(adBuilder.build());
		}
	}

	private void receiveDrag(MotionEvent event) {
		// Input is dropped once the level is won, so the release after the winning drag never
		// reaches receiveDragUp. Other touch actions, such as cancel, are ignored.
		if (wm.isWinner()) return;
		// get the action
		int action = event.getAction();
		// get the touch position
		int touchX = (int)event.getX();
		int touchY = (int)event.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN : {
				receiveDragDown(touchX, touchY);
				break;
			}
			case MotionEvent.ACTION_UP : {
				receiveDragUp(touchX, touchY);
				break;
			}
			case MotionEvent.ACTION_MOVE : {
				receiveDragMove(touchX, touchY);
				break;
			}
		}
	}
	
	/**
	 * Picks up the block under the touch, or none when checkIfIsBlock returns -1. Horizontal
	 * blocks lock their row and vertical ones their column. The start cell and the offset from the
	 * block's corner are kept for the drag.
	 */
	private void receiveDragDown(int xCoord, int yCoord) {
		idBlockClicked = wm.checkIfIsBlock(xCoord, yCoord);
		if (idBlockClicked != -1) {
			if (wm.getArrayBlocks().get(idBlockClicked).isHorizontal()) {
					movingRow = wm.getArrayBlocks().get(idBlockClicked).getPositionGridY();
			}
			else {
				movingCol = wm.getArrayBlocks().get(idBlockClicked).getPositionGridX();
			}
			oldGridX = wm.getArrayBlocks().get(idBlockClicked).getPositionGridX();
			oldGridY = wm.getArrayBlocks().get(idBlockClicked).getPositionGridY();
			offsetX = (int) (xCoord - wm.getArrayBlocks().get(idBlockClicked).getPositionViewX());
			offsetY = (int) (yCoord - wm.getArrayBlocks().get(idBlockClicked).getPositionViewY());
			oldX = xCoord;
			oldY = yCoord;
		}
	}
	
	/**
	 * Starts a BlockAdjuster that snaps the block to getBlockGridAlignment along its axis. A move
	 * is counted only if the block's grid cell now differs from the start cell; it is pushed as
	 * Move(id, from, to) using X for horizontal and Y for vertical blocks. Releases are cleared
	 * afterwards, so a tap without motion counts nothing.
	 */
	private void receiveDragUp(int xCoord, int yCoord) {
		if (idBlockClicked != -1) {
			int alignedPosition = wm.getBlockGridAlignment(idBlockClicked);
			offsetX = 0;
			offsetY = 0;
			if (movingRow != -1) {
				new BlockAdjuster(idBlockClicked, (int)(wm.getArrayBlocks().get(idBlockClicked).getPositionViewX()), alignedPosition, false, movingRow, gameView).start();
			}
			else {
				new BlockAdjuster(idBlockClicked, (int)(wm.getArrayBlocks().get(idBlockClicked).getPositionViewY()), alignedPosition, true, movingCol, gameView).start();
			}
			if (!(oldGridX == wm.getArrayBlocks().get(idBlockClicked).getPositionGridX() && oldGridY == wm.getArrayBlocks().get(idBlockClicked).getPositionGridY())) {
				nMoves++;
				if (wm.getArrayBlocks().get(idBlockClicked).isHorizontal()) {
					Move newMove = new Move(idBlockClicked, oldGridX, wm.getArrayBlocks().get(idBlockClicked).getPositionGridX());
					moves.add(newMove);
				}
				else {
					Move newMove = new Move(idBlockClicked, oldGridY, wm.getArrayBlocks().get(idBlockClicked).getPositionGridY());
					moves.add(newMove);
				}
				displayMoves(nMoves);
			}
			idBlockClicked = -1;
			movingRow = -1;
			movingCol = -1;
		}
	}
	
	/**
	 * Passes each motion step to the model along the held axis, choosing the direction by
	 * comparing with the previous event. Only rightward moves are checked for a win. A win counts
	 * the move here, because receiveDrag drops the release that would otherwise count it, and
	 * starts the exit animation.
	 */
	private void receiveDragMove(int xCoord, int yCoord) {
		if (idBlockClicked != -1) {
			if (movingCol != -1) {
					if (oldY < yCoord) {
					// moving down
						wm.moveBlockUp(idBlockClicked, oldY, yCoord, offsetY, movingCol, gameView);
					}
					else {
						wm.moveBlockDown(idBlockClicked, oldY, yCoord, offsetY, movingCol, gameView);
					}
			}
			else {
					if (oldX < xCoord) {
					//moving right	
						wm.moveBlockRight(idBlockClicked, oldX, xCoord, offsetX, movingRow, gameView);
						if (wm.isWinner()) {
							nMoves++;
							startWinAnimation();
						}
					}
					else {
						wm.moveBlockLeft(idBlockClicked, oldX, xCoord, offsetX, movingRow, gameView);
					}
			}
			oldX = xCoord;
			oldY = yCoord;
		}
	}
	
	/**
	 * The last block in the model's array is the one that leaves the board. It slides two cells
	 * right along row 2 while the results are recorded on the calling thread.
	 */
	private void startWinAnimation() {
		int idBlock = wm.getArrayBlocks().size()-1;
		new BlockAdjuster(idBlock, (int)wm.getArrayBlocks().get(idBlock).getPositionViewX(), (int)wm.getArrayBlocks().get(idBlock).getPositionViewX()+2*wm.getCellDimension(), false, 2, gameView).start();
		recordAchievements();
	}
	
	/**
	 * Scores and saves a finished level. A result counts as perfect when moves are at most n +
	 * ceil(n * n / 100), where n is the number of solution steps: for n = 12 the limit is 12 +
	 * ceil(1.44) = 14, and for n = 5 it is 6. It then moves the saved position to the next level.
	 */
	private void recordAchievements() {
		String []levelInfo = DataManager.getInstance().getLevelInfo(levelSet, level);
		String idAward = levelInfo[1];
		justAwarded = false;
		int newScore = 0;
		// points
		int achievedState = Constants.LEVEL_COMPLETED;
		if (nMoves <= ((levelInfo[3].split("-")).length + (int)Math.ceil((double)(levelInfo[3].split("-")).length*(levelInfo[3].split("-")).length/100.0))) {
			achievedState = Constants.LEVEL_PERFECTLY_COMPLETED;
		}
		// update state
		UserManager um = UserManager.getInstance();
		short stateBeforeUpdate = um.getLevelCompleted(levelSet, level);
		// A first completion earns (levelSet + 1) * SCORE_SET_MUL, plus that amount times
		// SCORE_PERFECT_BONUS if perfect. Upgrading a completed level to perfect earns only the
		// perfect part. For set index 2 the base is 3 * SCORE_SET_MUL.
		if (stateBeforeUpdate == Constants.LEVEL_NOT_COMPLETED) {
			newScore = um.getScore() + (levelSet + 1) * Constants.SCORE_SET_MUL;
			um.setScore(newScore);
			if (achievedState == Constants.LEVEL_PERFECTLY_COMPLETED) {
				newScore = um.getScore() + (levelSet + 1) * Constants.SCORE_SET_MUL * Constants.SCORE_PERFECT_BONUS;
				um.setScore(newScore);
			}
		}
		else if (stateBeforeUpdate == Constants.LEVEL_COMPLETED && achievedState == Constants.LEVEL_PERFECTLY_COMPLETED) {
			newScore = um.getScore() + (levelSet + 1) * Constants.SCORE_SET_MUL * Constants.SCORE_PERFECT_BONUS;
			um.setScore(newScore);
		}
		// The state is only ever raised, which needs NOT_COMPLETED < COMPLETED <
		// PERFECTLY_COMPLETED. An award is granted only with an improvement and only when its gem
		// is not yet owned.
		if(stateBeforeUpdate < achievedState) {
			um.setLevelCompleted(levelSet, level, (short)achievedState);
			if (idAward != null) {
				if (!UserManager.getInstance().getAwardsAchievedAt(Integer.parseInt(idAward))) {
					// the award ( gem ) is achieved for the first time
					justAwarded = true;
					um.setAwardAchievedAt(Integer.parseInt(idAward), levelSet);
					newScore = um.getScore() + (levelSet + 1) * Constants.SCORE_SET_MUL * Constants.SCORE_AWARD_BONUS;
					um.setScore(newScore);
				}
			}
		}
		// next level
		if (level == DataManager.getInstance().getNMaxLevels(levelSet) - 1) {
			// After the last level of set 16 the saved position becomes -1/-1, which removes
			// Continue. After the last level of any other set it points to level 0 of the next
			// set. Otherwise only the level moves on, since setLevel already saved the set.
			if (levelSet == 16) {
				UserManager.getInstance().setLastLevelSet((short)-1);
				UserManager.getInstance().setLastLevel(-1);
			}
			else {
				UserManager.getInstance().setLastLevelSet((short)(levelSet + 1));
				UserManager.getInstance().setLastLevel(0);
			}
		}
		else {
			UserManager.getInstance().setLastLevel(level + 1);
		}
		try {
			um.saveUserToStorage();
		} catch (Exception exc) {}
	}
	
	/**
	 * Runs on the UI thread after each adjuster that did not start a new win, so it also runs
	 * after undo and ordinary snaps. It acts only when the board is won. The overlay is inflated
	 * once, and removeView before addView keeps it from being attached twice.
	 */
	private void endAdjustment() {
		if (wm.isWinner()) {
			displayMoves(nMoves);
			appStatus = Constants.APP_ST_LEVEL_COMPLETED;
			unregisterForContextMenu(findViewById(R.id.main2Animation));
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (levelCompleted == null) {
				levelCompleted = (RelativeLayout) mInflater.inflate(R.layout.level_completed, null);
			}
			RelativeLayout rLGameMain = (RelativeLayout) findViewById(R.id.RLGameMain);
			String[] levelInfo = DataManager.getInstance().getLevelInfo(levelSet, level);
			ImageView iV;
			iV = (ImageView) levelCompleted.findViewById(R.id.levelcompleted);
			
			// Uses the same perfect limit as recordAchievements. The award image then replaces
			// either choice and sets jumpAway.
			if (nMoves <= ((levelInfo[3].split("-")).length + (int)Math.ceil((double)(levelInfo[3].split("-")).length*(levelInfo[3].split("-")).length/100.0))) {
				iV.setImageResource(R.drawable.levelcompleted_perfect);
			}
			else {
				iV.setImageResource(R.drawable.levelcompleted);
			}
			if (justAwarded) {
				justAwarded = false;
				jumpAway = true;
				iV.setImageResource(R.drawable.levelcompleted_award);
			}
			else {
				jumpAway = false;
			}
			rLGameMain.removeView(levelCompleted);
			rLGameMain.addView(levelCompleted,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
			// check if it is the right moment to ask to rate the app
			checkRate();
		}
	}
	
	public void undo(View view) {
		// Undo is refused once the completed overlay is up.
		if (appStatus == Constants.APP_ST_LEVEL_COMPLETED) return;
		undo();
	}
	
	/**
	 * Reverts the last counted move. It animates the block from the move's end cell back to its
	 * start cell and sets the model's grid cell at once, then pops the move. The adjusting flag
	 * blocks a second undo until MSG_END_ADJUST_BLOCK arrives.
	 */
	private void undo () {
		if (blockOperation()) return;
		if (adjusting) return;
		if (nMoves > 0) {
			Move lastMove = moves.get(moves.size()-1);
			if (wm.getArrayBlocks().get(lastMove.getBlockId()).isHorizontal()) {
				adjusting = true;
				new BlockAdjuster(lastMove.getBlockId(), wm.fromGridToView(lastMove.getEndPos(), 0).x, wm.fromGridToView(lastMove.getStartPos(), 0).x, false, wm.getArrayBlocks().get(lastMove.getBlockId()).getPositionGridY(), gameView).start();
				wm.getArrayBlocks().get(lastMove.getBlockId()).setPositionGridX(lastMove.getStartPos());
			}
			else {
				adjusting = true;
				new BlockAdjuster(lastMove.getBlockId(), wm.fromGridToView(0, lastMove.getEndPos()).y, wm.fromGridToView(0, lastMove.getStartPos()).y, true, wm.getArrayBlocks().get(lastMove.getBlockId()).getPositionGridX(), gameView).start();
				wm.getArrayBlocks().get(lastMove.getBlockId()).setPositionGridY(lastMove.getStartPos());
			}
			moves.remove(lastMove);
			nMoves--;
			displayMoves(nMoves);
		}
	}
	
	public void showSolution(View view) {
		if (appStatus == Constants.APP_ST_LEVEL_COMPLETED) return;
		// The solution may be opened straight away for the level whose solution was last opened in
		// this session, or when none was ever opened. Otherwise, with a wait of W minutes, a view
		// W - 1 minutes ago is after now minus W, so the wait alert shows instead of the
		// confirmation.
		if (lastAccessLevel == level || lastAccessSolutionDate == null) {
			showAlertDialog(getString(R.string.areYouSureSolutionMessage), getString(R.string.areYouSureSolutionTitle), 3);
		}
		else {
			Calendar lim = Calendar.getInstance();
			Calendar op = Calendar.getInstance();
			lim.add(Calendar.MINUTE, -Constants.WAIT_SOLUTION_MINUTES);
			op.setTime(lastAccessSolutionDate);
			if (op.after(lim)) {
				displayMessageAlert(getString(R.string.waitSolutionAlertTitle), getString(R.string.waitSolutionAlertMessage),null);
			}
			else {
				showAlertDialog(getString(R.string.areYouSureSolutionMessage), getString(R.string.areYouSureSolutionTitle), 3);
			}
		}		
	}
	
	/**
	 * Stores the time of this view. showSolution measures the wait from it.
	 */
	private void saveLastAccessSolutionDate() {
		UserManager um = UserManager.getInstance();
		um.setLastAccessSolutionDate(new Date());
		try {
			um.saveUserToStorage();
		} catch (Exception exc) {}
	}
	
	/**
	 * Opens the solution page for the current level with a fresh model in its starting layout.
	 * nMoves becomes the step index, starting at 0. The solution view never gets a drag listener,
	 * so it only shows the steps driven by its buttons. Its header placement repeats the maths in
	 * setLevel.
	 */
	private void menuShowSolution() {
		if (blockOperation()) return;
		lastAccessLevel = level;
		saveLastAccessSolutionDate();
		appStatus = Constants.APP_ST_SOLUTION;
		unregisterForContextMenu(findViewById(R.id.main2Animation));
		ViewAnimator vA = (ViewAnimator)findViewById(R.id.main2Animation);
		vA.setDisplayedChild(Constants.SOLUTION_CHILD);
		nMoves = 0;
		String[] levelInfo = DataManager.getInstance().getLevelInfo(levelSet, level);
		ImageResourceManager.getInstance().emptyCache();
		if (wm != null) wm = null;
		if (gameViewSolution != null) gameViewSolution.wm = null;

		System.gc();

		wm = new WorldModel(skin, Utility.globalLevel(levelSet, level), levelInfo[3]);
		TableLayout lowerBackground = (TableLayout)findViewById(R.id.Table1S);
		lowerBackground.setBackgroundResource(ImageResourceManager.getInstance().getLowerBackgrundImage(skin, level));
		if (gameViewSolution == null) {
			gameViewSolution = (GameView) findViewById(R.id.gameViewSolution);
			// layout
			gameViewSolution.setMaxHeight(getWindowManager().getDefaultDisplay().getWidth());
			gameViewSolution.setMinimumHeight(getWindowManager().getDefaultDisplay().getWidth());
		}
		gameViewSolution.wm = wm;
		gameViewSolution.invalidate();
		// layout
		ImageView iv = (ImageView)findViewById(R.id.upperTableRowS);
		if (iv != null) {
			iv.setImageResource(ImageResourceManager.getInstance().getUpperBackgrundImage(skin, level));
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					cHeight = 50;
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					cHeight = 128;
					break;
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					cHeight = 190;
					break;
				case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					cHeight = 250;
					break;
			}
			cHeight *= metrics.density;
			cHeight += getWindowManager().getDefaultDisplay().getWidth();
			int shiftY = availableHeight - cHeight;
			Matrix matrix = new Matrix();
			float scale= getWindowManager().getDefaultDisplay().getWidth();
			if(metrics.densityDpi==120) {//240x336, 240x400, 240x432
				scale=scale/240.0f;
			}
			else if(metrics.densityDpi==160) {//320x480, 320x533
				scale=scale/320.0f;
			}
			else if(metrics.densityDpi==240) {
				scale=scale/480.0f;
			}
			else if(metrics.densityDpi==320) {
				scale=scale/640.0f;
			}
			if (scale != 1.0f) {
				matrix.postScale(scale, scale, 0, 0);
			}
			matrix.postTranslate(0, shiftY - getWindowManager().getDefaultDisplay().getWidth());
			iv.setImageMatrix(matrix);
		}
		movingCol = -1;
		movingRow = -1;
		// set font
		TextView tv = (TextView) findViewById(R.id.solution_title);
		if (tv != null) {
			tv.setTypeface(typeFontFace);
		}
	}
	
	/**
	 * Rebuilds the playable level from scratch and shows the board page again.
	 */
	public void screenSolutionRepeatLevel(View view) {
		setLevel();
		appStatus = Constants.APP_ST_GAME_VIEW;
		ViewAnimator vA = (ViewAnimator) findViewById(R.id.main2Animation);
		vA.setDisplayedChild(Constants.GAMEVIEW_CHILD);
	}
	
	/**
	 * Steps the solution back one step. From the final state, where nMoves equals the step count
	 * after the exit slide, it brings the last block back to its cell in row 2. Otherwise it
	 * decrements nMoves first, builds a Move from that step and the current blocks, animates it
	 * from start to end and sets the block's cell. Nothing happens at step 0 or during an
	 * animation.
	 */
	public void screenSolutionPrev(View view) {
		if (adjusting) return;
		String[] sol = DataManager.getInstance().getLevelInfo(levelSet, level)[3].split("-");
		if (nMoves == sol.length) {
			int idBlock = wm.getArrayBlocks().size()-1;
			adjusting = true;
			new BlockAdjuster(idBlock, (int)wm.getArrayBlocks().get(idBlock).getPositionViewX(),
					wm.fromGridToView(wm.getArrayBlocks().get(idBlock).getPositionGridX(), 2).x, false, 2, gameViewSolution).start();
			nMoves--;
		}
		else if (nMoves > 0){
			Move currentMove = Utility.getMove(wm.getArrayBlocks(), sol[--nMoves]);
			if (wm.getArrayBlocks().get(currentMove.getBlockId()).isHorizontal()) {
				adjusting = true;
				new BlockAdjuster(currentMove.getBlockId(),
						wm.fromGridToView(currentMove.getStartPos(), 0).x, 
						wm.fromGridToView(currentMove.getEndPos(), 0).x, 
						false, 
						wm.getArrayBlocks().get(currentMove.getBlockId()).getPositionGridY(),
						gameViewSolution).start();
				wm.getArrayBlocks().get(currentMove.getBlockId()).setPositionGridX(currentMove.getEndPos());
			}
			else {
				adjusting = true;
				new BlockAdjuster(currentMove.getBlockId(), 
						wm.fromGridToView(0, currentMove.getStartPos()).y, 
						wm.fromGridToView(0, currentMove.getEndPos()).y, 
						true, 
						wm.getArrayBlocks().get(currentMove.getBlockId()).getPositionGridX(),
						gameViewSolution).start();
				wm.getArrayBlocks().get(currentMove.getBlockId()).setPositionGridY(currentMove.getEndPos());
			}
		}
	}
	
	/**
	 * Steps the solution forward. At the last index it slides the exit block to 7 cells and moves
	 * nMoves to the step count. Before that it increments nMoves first and then applies
	 * sol[nMoves]. It does nothing past the end or during an animation.
	 */
	public void screenSolutionNext(View view) {
		if (adjusting) return;
		String[] sol = DataManager.getInstance().getLevelInfo(levelSet, level)[3].split("-");
		if (nMoves == sol.length-1) {
			int idBlock = wm.getArrayBlocks().size()-1;
			adjusting = true;
			new BlockAdjuster(idBlock, (int)wm.getArrayBlocks().get(idBlock).getPositionViewX(),
					wm.getCellDimension()*7, false, 2, gameViewSolution).start();
			nMoves++;
		}
		else if (nMoves < sol.length-1){
			Move currentMove = Utility.getMove(wm.getArrayBlocks(), sol[++nMoves]);
			if (wm.getArrayBlocks().get(currentMove.getBlockId()).isHorizontal()) {
				adjusting = true;
				new BlockAdjuster(currentMove.getBlockId(),
						wm.fromGridToView(currentMove.getStartPos(), 0).x, 
						wm.fromGridToView(currentMove.getEndPos(), 0).x, 
						false, 
						wm.getArrayBlocks().get(currentMove.getBlockId()).getPositionGridY(),
						gameViewSolution).start();
				wm.getArrayBlocks().get(currentMove.getBlockId()).setPositionGridX(currentMove.getEndPos());
			}
			else {
				adjusting = true;
				new BlockAdjuster(currentMove.getBlockId(), 
						wm.fromGridToView(0, currentMove.getStartPos()).y, 
						wm.fromGridToView(0, currentMove.getEndPos()).y, 
						true, 
						wm.getArrayBlocks().get(currentMove.getBlockId()).getPositionGridX(),
						gameViewSolution).start();
				wm.getArrayBlocks().get(currentMove.getBlockId()).setPositionGridY(currentMove.getEndPos());
			}
		}
	}
	
	public void pause(View view) {
		// Pause is refused once the completed overlay is up.
		if (appStatus == Constants.APP_ST_LEVEL_COMPLETED) return;
		pause();
		
	}
	
	/**
	 * Running twice does nothing, so the overlay is never added twice. The overlay is inflated
	 * once and covers the game layout until it is removed by id.
	 */
	private void pause() {
		if (appStatus == Constants.APP_ST_PAUSE) return;
		appStatus = Constants.APP_ST_PAUSE;
		unregisterForContextMenu(findViewById(R.id.main2Animation));
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (rlPause == null){
			rlPause = (RelativeLayout) mInflater.inflate(R.layout.pause, null);
		}
		RelativeLayout rLGameMain = (RelativeLayout) findViewById(R.id.RLGameMain);
		rLGameMain.addView(rlPause,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * The pause overlay's Levels button leaves without the move check done by the private
	 * overload.
	 */
	public void screenPauseLevels(View view) {
		backToLevels();
	}
	
	/**
	 * Loads the consent form again so the user can change the choice. A closed form stores the new
	 * status for the next ad request.
	 */
	public void onPauseOptions(View view) {
		// reopen the ad consent form
		requestAdConsent(new ConsentFormListener() {
			@Override
			public void onConsentFormLoaded() {
				try {
					if (consentForm != null) {
						consentForm.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onConsentFormOpened() {}

			@Override
			public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
				ConsentInformation consentInformation = ConsentInformation.getInstance(HelpOut.this.getApplicationContext());
				consentInformation.setConsentStatus(consentStatus);
			}

			@Override
			public void onConsentFormError(String errorDescription) {}
		});
	}
	
	/**
	 * Asks for confirmation only when moves have been made. Dialog code 1 leads to backToLevels.
	 */
	private void screenPauseLevels() {
		if (nMoves > 0) {
			showAlertDialog(getString(R.string.changeLevelAlert), getString(R.string.changeLevelAlertTitle), 1);
		}
		else {
			backToLevels();
		}
	}
	
	/**
	 * Drops the pause overlay and shows the levels grid. appStatus becomes 0, which stops drag
	 * input.
	 */
	private void backToLevels() {
		nMoves = 0;
		appStatus = 0;
		RelativeLayout rL = (RelativeLayout)findViewById(R.id.RLGameMain);
		rL.removeView(findViewById(R.id.RLPause));
		ViewAnimator vA = (ViewAnimator) findViewById(R.id.main2Animation);
		vA.setDisplayedChild(Constants.LEVELS_CHILD);
		initLevelSetsGridView();
	}
	
	public void screenPauseResume(View view) {
		appStatus = Constants.APP_ST_GAME_VIEW;
		RelativeLayout rL = (RelativeLayout)findViewById(R.id.RLGameMain);
		rL.removeView(findViewById(R.id.RLPause));
	}
	
	public void screenPauseRepeat(View view) {
		resetLevel();
	}
	
	/**
	 * Locked levels can't be restarted. Otherwise the board is rebuilt and the pause overlay
	 * removed.
	 */
	private void resetLevel() {
		if (blockOperation()) return;
		nMoves = 0;
		appStatus = Constants.APP_ST_GAME_VIEW;
		setLevel();
		RelativeLayout rL = (RelativeLayout)findViewById(R.id.RLGameMain);
		rL.removeView(findViewById(R.id.RLPause));
	}
	
	public void screenPauseInstructions(View view) {
		goHomeFromFarAway();
	}
	
	public void screenLevelCompletedLevels(View view) {
		// Each completed-overlay button checks its own pressed state before acting, so only a real
		// press of that button takes effect.
		if (view.findViewById(R.id.levelcompleted_levels).isPressed()) {
			RelativeLayout rL = (RelativeLayout)findViewById(R.id.RLGameMain);
			rL.removeView(findViewById(R.id.RLLevelCompleted));
			rL.invalidate();
			ViewAnimator vA = (ViewAnimator) findViewById(R.id.main2Animation);
			vA.setDisplayedChild(Constants.LEVELS_CHILD);
			initLevelSetsGridView();
		}
	}
	
	public void screenLevelCompletedRepeat(View view) {
		if (view.findViewById(R.id.levelcompleted_repeat).isPressed()) {
			appStatus = Constants.APP_ST_GAME_VIEW;
			setLevel();
			RelativeLayout rL = (RelativeLayout)findViewById(R.id.RLGameMain);
			rL.removeView(findViewById(R.id.RLLevelCompleted));
		}
	}
	
	public void screenLevelCompletedNext(View view) {
		if (view.findViewById(R.id.levelcompleted_next).isPressed()) {
			// nMoves is cleared before gameLevelNext, which may open the grid instead of a new
			// board.
			nMoves = 0;
			RelativeLayout rL = (RelativeLayout)findViewById(R.id.RLGameMain);
			rL.removeView(findViewById(R.id.RLLevelCompleted));
			appStatus = Constants.APP_ST_GAME_VIEW;
			gameLevelNext(view);
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
	/**
	 * Switches pages inside the main layout and refreshes the more-games icon. In random mode skin
	 * goes back to N_SKINS, since setLevel may have left a drawn skin in it.
	 */
	private void goHome() {
		testMoreGamesHP();
		ViewAnimator vA = (ViewAnimator) findViewById(R.id.mainAnimation);
		vA.setDisplayedChild(Constants.HOME_CHILD);
		if (random){
			skin = Constants.N_SKINS;
		}
	}
	
	/**
	 * Returns to the home layout from the game layout. The model, both board views and both
	 * overlays belong to the layout being replaced, so they are dropped and recreated on the next
	 * visit. The home setup then repeats startGame's skin pages and Continue row, without new
	 * network requests.
	 */
	private void goHomeFromFarAway(){
		if (wm != null) wm = null;
		if (gameView != null) {
			gameView.wm = null;
			gameView = null;
		}
		if (gameViewSolution != null) {
			gameViewSolution.wm = null;
			gameViewSolution = null;
		}
		if (rlPause != null) rlPause = null;
		if (levelCompleted != null) levelCompleted = null;
		if (random) skin = Constants.N_SKINS;
		System.gc();
		setContentView(R.layout.main);
		testMoreGamesHP();
		ViewFlipper myViewFlipper = (ViewFlipper)findViewById(R.id.underview);
		DataManager dm = DataManager.getInstance();
		UserManager um = UserManager.getInstance();
		// set images
		for (int i = 0; i < Constants.N_SKINS; i++){
			ImageView im = (ImageView)((RelativeLayout)myViewFlipper.getChildAt(i)).getChildAt(0);
			if (!um.getAvailableSkinsAt(i)){
				im.setImageResource(dm.getBlockedSkinImageAt(i));
			}
		}
		if (random){
			myViewFlipper.setDisplayedChild(myViewFlipper.getChildCount()-1);
			skin = Constants.N_SKINS;
		}
		else{
			myViewFlipper.setDisplayedChild(skin);
		}
		checkButtonContinue();
	}
	
	/**
	 * Counts completed levels while the rate prompt is enabled. The dialog shows when the count
	 * reaches FIRST_RATE_DOWNLOADS and again at FIRST_RATE_DOWNLOADS + NEXT_RATE_DOWNLOADS, where
	 * the count is replaced by a fixed value. The count is saved on every call.
	 */
	private void checkRate() {
		// retrieve num of actions and rate flag
		boolean viewDialog = UserManager.getInstance().getViewDialog();
		if (viewDialog) {
			int numAction = UserManager.getInstance().getNumAction() + 1;
			if (numAction == Constants.FIRST_RATE_DOWNLOADS || numAction == Constants.FIRST_RATE_DOWNLOADS + Constants.NEXT_RATE_DOWNLOADS) {
				if (numAction == Constants.FIRST_RATE_DOWNLOADS + Constants.NEXT_RATE_DOWNLOADS) {
					numAction = 28;
				}
				// create dialog
				createRateDialog();
			}
			UserManager.getInstance().setNumAction(numAction);
			try {
				UserManager.getInstance().saveUserToStorage();
			} catch (Exception exc) {}
		}
	}
	
	/**
	 * Yes and Never both turn the prompt off for good; Later only closes it. Yes also opens a
	 * review page chosen by isAmazonKindle.
	 */
	private void createRateDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(R.string.rate_message)
		.setCancelable(false)
		.setTitle(R.string.rate_title)
		// set yes button
		.setPositiveButton(getString(R.string.rate_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// set viewDialog to false, since the user jumps to the market
				UserManager.getInstance().setViewDialog(false);
				// save to external storage
				try {
					UserManager.getInstance().saveUserToStorage();
				} catch (Exception exc) {}
				// go to the rating/review page
				String strLink = HelpOut.isAmazonKindle?
						"http://www.developer.example/HelpOut/review_kindle.htm" :
						"http://www.developer.example/HelpOut/review.htm";
				Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setData(Uri.parse(strLink));
			    startActivity(i);				
				dialog.dismiss();
			}
		})
		// set no button
		.setNegativeButton(getString(R.string.rate_later),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		})
		// set never button
		.setNeutralButton(getString(R.string.rate_never), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				UserManager.getInstance().setViewDialog(false);
				// save to external storage
				try {
					UserManager.getInstance().saveUserToStorage();
				} catch (Exception exc) {}
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// Only one of the two animators exists, depending on whether the main or the main2 layout
		// is showing, so the one found decides what back does. Any case not handled falls through
		// to the default, which finishes the activity.
		ViewAnimator vA = (ViewAnimator) findViewById(R.id.mainAnimation);
		ViewAnimator vA2 = (ViewAnimator) findViewById(R.id.main2Animation);
		if (vA != null) {
			if (vA.getDisplayedChild() == Constants.AWARDS_CHILD || vA.getDisplayedChild() == Constants.SCORE_CHILD || vA.getDisplayedChild() == Constants.MOREGAMES_CHILD) {
				HelpOut.this.goHome();
				return;
			}
			else if (vA.getDisplayedChild() == Constants.HOME_CHILD) {
				// Back on the home page shows the quit overlay with a rectangle ad. addView throws
				// IllegalStateException when the overlay still has a parent, so it is detached
				// from that parent and added again.
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (quitGame == null) {
					quitGame = (RelativeLayout) mInflater.inflate(R.layout.quit_game, null);
				}
				RelativeLayout rLMain = (RelativeLayout) findViewById(R.id.container);
				rLMain.removeView(quitGame);
				try {
					rLMain.addView(quitGame,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT));
				} catch (IllegalStateException exc) {
					if (quitGame.getParent() != null) {
						((RelativeLayout)quitGame.getParent()).removeView(quitGame);
						rLMain.addView(quitGame,
							new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
					}
				}
				AdView adView = (AdView)findViewById(R.id.adViewMRect);
				AdRequest.Builder adBuilder = new AdRequest.Builder();
			    if (ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
			   		Bundle networkExtras = new Bundle();
			   		networkExtras.putString("npa", "1");
			   		networkExtras.putString("max_ad_content_rating", "G");
			   		adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, networkExtras);
			   	} else {
				    Bundle networkExtras = new Bundle();
				    networkExtras.putString("max_ad_content_rating", "G");
				    adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, networkExtras);
			   	}
				if (adView != null) {
					adView.loadAd(adBuilder.build());
				}
				return;
			}
		}
		else if (vA2 != null) {
			if (vA2.getDisplayedChild() == Constants.LEVELS_SETS_CHILD) {
				HelpOut.this.goHomeFromFarAway();
				return;
			}
			else if (vA2.getDisplayedChild() == Constants.GAMEVIEW_CHILD) {
				// On the board, back is ignored once completed, closes the pause overlay when
				// paused, and otherwise asks before leaving for the levels grid.
				if (appStatus == Constants.APP_ST_LEVEL_COMPLETED) return;
				if (appStatus == Constants.APP_ST_PAUSE) {
					appStatus = Constants.APP_ST_GAME_VIEW;
					((RelativeLayout)findViewById(R.id.RLGameMain)).removeView(findViewById(R.id.RLPause));
				}
				else {
					RelativeLayout rL = (RelativeLayout)findViewById(R.id.RLGameMain);
					rL.removeView(findViewById(R.id.RLLevelCompleted));
					rL.invalidate();
					screenPauseLevels();
				}
				return;
			}
			else if (vA2.getDisplayedChild() == Constants.LEVELS_CHILD) {
				screenLevelAllLevels(null);
				return;
			}
			else if (vA2.getDisplayedChild() == Constants.SOLUTION_CHILD) {
				screenSolutionRepeatLevel(null);
				return;
			}
			else if (vA2.getDisplayedChild() == Constants.INSTRUCTIONS_CHILD) {
				return;
			}
		}
		super.onBackPressed();
	}
	
	/**
	 * Builds a consent form offering personalized and non-personalized ads, stores it in
	 * consentForm and starts loading it. The listener shows it once loaded. A malformed privacy
	 * URL leaves null in its place.
	 */
	private ConsentForm requestAdConsent(ConsentFormListener listener) {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://www.developer.example/privacy/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(listener)
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();
        return consentForm;
	}
	
	/**
	 * Shows the home-page more-games icon at 80 dp once its bitmap has arrived. goHome and
	 * goHomeFromFarAway call it because the button may exist before or after the data.
	 */
	private void testMoreGamesHP() {
    // show the more-games icon if it has already been loaded
    if (mghp != null && mghp.getBitmap() != null) {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		if (findViewById(R.id.HomeButtonMG) != null) {
			mghp.setImageView((ImageView)findViewById(R.id.HomeButtonMG), (int)(80.0f*displaymetrics.density) );
			(findViewById(R.id.HomeButtonMG)).setVisibility(View.VISIBLE);
		}
	}
	}
	
	/**
	 * Each quit-overlay button first removes the overlay from the container.
	 */
	public void quitGameNo(View v) {
		RelativeLayout rL = (RelativeLayout)findViewById(R.id.container);
		rL.removeView(findViewById(R.id.RLQuitGame));
	}
	
	public void quitGameYes(View v) {
		RelativeLayout rL = (RelativeLayout)findViewById(R.id.container);
		rL.removeView(findViewById(R.id.RLQuitGame));
		exitApplication();
	}
	
	public void quitGameMoreGames(View v) {
		RelativeLayout rL = (RelativeLayout)findViewById(R.id.container);
		rL.removeView(findViewById(R.id.RLQuitGame));
		loadMoreGames();
	}
	
	public void moreGamesFromHomePage(View v) {
		loadMoreGames();
	}
	
	/**
	 * Shows the more-games page with its progress bar (child 0) visible and the list (child 1)
	 * hidden. A cached list is shown at once. Otherwise the cache is cleared and a request sent,
	 * and onMoreGamesReceived fills the list later. It does nothing outside the main layout.
	 */
	private void loadMoreGames() {
		ViewAnimator vA = (ViewAnimator) findViewById(R.id.mainAnimation);
		if(vA== null) {
			return;
		}
		vA.setDisplayedChild(Constants.MOREGAMES_CHILD);
		FrameLayout fL = (FrameLayout) findViewById(R.id.categories_framelayout);
		fL.getChildAt(0).setVisibility(View.VISIBLE);//progress bar
		fL.getChildAt(1).setVisibility(View.INVISIBLE);//data
		fL.setBackgroundColor(Color.WHITE);
		final ListView lv = (ListView)this.findViewById(android.R.id.list);
		lv.setDivider(new ColorDrawable(0x999999FF));
		lv.setDividerHeight(1);
		CacheManager cm = CacheManager.getInstance();
		if(cm.getMoreGames()!=null) {
			moreGamesReceived(cm.getMoreGames());
		}
		else {
				cm.clearAll();
				commManager.loadMoreGames();
		}
	}
	
	public void moreGamesBack(View view) {
		HelpOut.this.goHome();
	}
	
	/**
	 * Opens the link of the home-page more-games entry. A missing handler app is ignored.
	 */
	public void screenHomeMoreGame(View v) {
		if (mghp != null) {
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setData(Uri.parse(mghp.getLink()));
			try {
				startActivity(myIntent);
			} catch (ActivityNotFoundException exc) {
			}
		}
	}
	
	private void exitApplication(){
		HelpOut.this.finish();
	}
	
	
	/**
	 * Flips the home pages on a horizontal fling and keeps skin and random in step, as the arrow
	 * buttons do. A fling that drifts vertically more than H_SWIPE_MAX_OFF_PATH is ignored. Any
	 * exception is swallowed, and false is always returned.
	 */
	private class HomeGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getY()- e2.getY()) > Constants.H_SWIPE_MAX_OFF_PATH)
				return false;
				
				// right to left swipe
				if (e1.getX() - e2.getX() > Constants.H_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Constants.H_SWIPE_THRESHOLD_VELOCITY) {
					ViewFlipper myViewFlipper = (ViewFlipper)findViewById(R.id.underview);
					myViewFlipper.setInAnimation(inFromRightAnimation(Constants.H_SWIPE_VELOCITY));
					myViewFlipper.setOutAnimation(outToLeftAnimation(Constants.H_SWIPE_VELOCITY));
					myViewFlipper.showNext();
					skin++;
					if (skin == myViewFlipper.getChildCount()) {
						skin = 0;
					}
				}
				// left to right swipe
				else  if (e2.getX() - e1.getX() > Constants.H_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Constants.H_SWIPE_THRESHOLD_VELOCITY) {
					ViewFlipper myViewFlipper = (ViewFlipper)findViewById(R.id.underview);
					myViewFlipper.setInAnimation(inFromLeftAnimation(Constants.H_SWIPE_VELOCITY));
					myViewFlipper.setOutAnimation(outToRightAnimation(Constants.H_SWIPE_VELOCITY));
					myViewFlipper.showPrevious();
					skin--;
					if (skin < 0) {
						skin = (short)(myViewFlipper.getChildCount()-1);
					}
				}
				if (skin == Constants.N_SKINS) {
					random = true;
				} else {
					random = false;
				}
			} catch (Exception e) {
			// nothing
			}
			return false;
		}
	}
	
	/**
	 * Same fling rule for the set pages. It delegates to screenAllLevelsPiu and
	 * screenAllLevelsMeno, whose own animation calls come after these, and returns true when a
	 * fling was used.
	 */
	private class AllLevelsGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > Constants.AL_SWIPE_MAX_OFF_PATH)
				return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > Constants.AL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Constants.AL_SWIPE_THRESHOLD_VELOCITY) {
					ViewFlipper myViewFlipper = (ViewFlipper)findViewById(R.id.ALFlipper);
					myViewFlipper.setInAnimation(inFromRightAnimation(Constants.AL_SWIPE_VELOCITY));
					myViewFlipper.setOutAnimation(outToLeftAnimation(Constants.AL_SWIPE_VELOCITY));
					screenAllLevelsPiu(myViewFlipper);
					return true;
				}
				// left to right swipe
				else  if (e2.getX() - e1.getX() > Constants.AL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Constants.AL_SWIPE_THRESHOLD_VELOCITY) {
					ViewFlipper myViewFlipper = (ViewFlipper)findViewById(R.id.ALFlipper);
					myViewFlipper.setInAnimation(inFromLeftAnimation(Constants.AL_SWIPE_VELOCITY));
					myViewFlipper.setOutAnimation(outToRightAnimation(Constants.AL_SWIPE_VELOCITY));
					screenAllLevelsMeno(myViewFlipper);
					return true;
				}
			} catch (Exception e) {
				// nothing
			}
			return false;
		}
	}
	
	/**
	 * Worker thread that slides one block from start to end pixels through the model's autoMove*
	 * calls; equal start and end move nothing. Every adjuster passes the model in use, so the
	 * drag, undo and solution code all go through it.
	 */
	private class BlockAdjuster extends Thread {
		
		private int idBlock;
		private int rowOrColumn;
		private	int start;
		private int end;
		private boolean vertical;
		private boolean alreadyWon;
		private GameView gameView;
		
		public BlockAdjuster(int idBlock, int start, int end, boolean vertical, int rowOrColumn, GameView gameView) {
			this.idBlock = idBlock;
			this.start = start;
			this.end = end;
			this.vertical = vertical;
			this.rowOrColumn = rowOrColumn;
			this.gameView = gameView;
			// Taken at construction so that only the adjuster whose motion completes the puzzle
			// starts the win animation. The exit adjuster that startWinAnimation creates sees the
			// board already won, so it posts MSG_END_ADJUST_BLOCK and endAdjustment shows the
			// overlay.
			alreadyWon = wm.isWinner();
		}
		
		public void run(){
			// move automatically
			if (this.vertical) {
				if (this.start > this.end) {
					wm.autoMoveBlockDown(idBlock, this.start, this.end, rowOrColumn, gameView);
				}
				else if (this.start < this.end) {
					wm.autoMoveBlockUp(idBlock, this.start, this.end, rowOrColumn, gameView);
				}
			}
			else {
				if (this.start > this.end) {	
					wm.autoMoveBlockLeft(idBlock, this.start, this.end, rowOrColumn, gameView);
				}
				else if (this.start < this.end) {	
					wm.autoMoveBlockRight(idBlock, this.start, this.end, rowOrColumn, gameView);
				}
			}
			if (! alreadyWon && wm.isWinner()) {
				startWinAnimation();
			}
			else {
				// adjustment ended
				Message m = handler.obtainMessage(Constants.MSG_END_ADJUST_BLOCK);
				handler.sendMessage(m);
			}
		}
	}//end of BlockAdjuster
	
	/**
	 * Yes action of showAlertDialog, chosen by the code it was built with. In this file the dialog
	 * is opened with codes 1 and 3.
	 */
	private class PositiveButtonListener implements DialogInterface.OnClickListener {
	
		private int opener;
		
		public PositiveButtonListener(int opener) {
			this.opener = opener;
		}
		
		public void onClick(DialogInterface dialog, int id) {
		   dialog.dismiss();
		   switch (opener) {
		   case 1: // changeLevelAlert
			   backToLevels();
			   break;
		   case 2: // repeatLevel
			   resetLevel();
			   break;
		   case 3: // show solution
			   menuShowSolution();
			   break;
		   case 4: // reset level
			   resetLevelFromContextualMenu();
			   break;
		   case 5: // exit
			   HelpOut.this.exitApplication();
			   break;
		   }
		}
	}
	
	/**
	 * Writes the move label with the same width and font rules as the level and least labels, a
	 * third of the screen width each.
	 */
	private void displayMoves(int moves) {
		TextView tv = (TextView) findViewById(R.id.txt_moves);
		tv.setText(" " + getString(R.string.moves) +" " + moves);
		tv.setMinWidth(getWindowManager().getDefaultDisplay().getWidth()/3);
		tv.setTypeface(typeFontFace);
	}
	
	private void messageToast(String mes) {
		Toast toast = Toast.makeText(getApplicationContext(), mes, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * True, after showing a toast, when the current level is locked. Reset, undo and solution all
	 * check it first.
	 */
	private boolean blockOperation() {
		if (Utility.isLevelBlocked(levelSet, level)) {
			messageToast(getString(R.string.operationNotPermittedLevelBlocked));
			return true;
		}
		else {
			return false;
		}
	}
	
	/******************** Menu ********************/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true in game lets the menu open. Its items are added lazily in
		// onPrepareOptionsMenu.
		if (appStatus == Constants.APP_ST_GAME_VIEW) {
			return true;
		}
		else {
			return super.onCreateOptionsMenu(menu);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Inflates the game menu only into an empty menu, so it is added once. Outside the game
		// the menu is cleared and left empty.
		if (appStatus == Constants.APP_ST_GAME_VIEW) {
			if (menu.size() == 0) {
				MenuInflater menuInflater = getMenuInflater();
				menuInflater.inflate(R.menu.game_context_menu, menu);
			}
			return true;
		}
		else {
			menu.clear(); 
			return super.onPrepareOptionsMenu(menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items call the same actions as the on-screen buttons, but undo skips the completed
		// check that undo(View) makes.
		switch (item.getItemId()) {
			case R.id.menuPause:
				pause();
				break;
			case R.id.menuResetLevel:
				gameResetLevel();
				break;
			case R.id.menuShowSolution:
				showSolution(null);
				break;
			case R.id.menuUndo:
				undo();
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * Slide in from the right, moving one parent width with acceleration. The duration comes from
	 * the first call only.
	 */
	private Animation inFromRightAnimation(int a) {
		if (inFromRight == null) {
			inFromRight = new TranslateAnimation(	 Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f);
			inFromRight.setDuration(a);
			inFromRight.setInterpolator(new AccelerateInterpolator());
		}
		return inFromRight;
	}
	
	private Animation outToLeftAnimation(int a) {
		if (outtoLeft == null) {
			outtoLeft = new TranslateAnimation(	 Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f);
			outtoLeft.setDuration(a);
			outtoLeft.setInterpolator(new AccelerateInterpolator());
		}
		return outtoLeft;
	}
	
	private Animation inFromLeftAnimation(int a) {
			if (inFromLeft == null) {
			inFromLeft = new TranslateAnimation(	 Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f);
			inFromLeft.setDuration(a);
			inFromLeft.setInterpolator(new AccelerateInterpolator());
		}
		return inFromLeft;
	}
	
	private Animation outToRightAnimation(int a) {
		if (outtoRight == null) {
			outtoRight = new TranslateAnimation(	 Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f);
			outtoRight.setDuration(a);
			outtoRight.setInterpolator(new AccelerateInterpolator());
		}
		return outtoRight;
	}
	
	/**
	 * Click target that does nothing, so a layout can point its onClick at it.
	 */
	public void blockUnderview(View v) {
		return;
	}
	
	/**
	 * A new message code shows its alert and is saved. The cross-promotion request then waits
	 * until the alert is dismissed, since every alert button calls loadCrossPromotion. A repeated
	 * code or an empty reply goes straight to cross promotion. A new code with neither 3 nor 4
	 * entries shows nothing, but its code is still saved.
	 */
	private void messagesReceived(Vector<String> messagesAndCp) {
		if (messagesAndCp.size() > 0) {
			// messagesAndCp has [messageCode, messageText, messageTitle] or
			// messagesAndCp has [messageCode, messageText, messageInfoLink, messageTitle]
			String lastMessageCode = UserManager.getInstance().getLastMessageCode();
			if (lastMessageCode != null && lastMessageCode.equals(messagesAndCp.get(0))) {
				// message code and the previous message code coincide: do nothing 
				// check cross promotion
				loadCrossPromotion();
			}
			else {
				// message code and the previous one do not coincide: display alert
				if (messagesAndCp.size() == 3) {
					displayMessageAlert(messagesAndCp.get(2), messagesAndCp.get(1), null);
				}
				else if (messagesAndCp.size() == 4) {
					displayMessageAlert(messagesAndCp.get(3), messagesAndCp.get(1), messagesAndCp.get(2));
				}
				// update message code
				UserManager.getInstance().setLastMessageCode(messagesAndCp.get(0));
				try {
					UserManager.getInstance().saveUserToStorage();
				} catch (Exception exc) {}
			}
		}
		else {
			// check cross promotion
			loadCrossPromotion();
		}
	}
	
	@Override
	public void onCrossPromotionReceived(Vector<String> cp) {
		// Stores the offer's fields. A fifth entry starts loading the icon, which
		// displayCrossPromotionAlert uses only if its bitmap has arrived. The reply is then posted
		// to MessageHandler whatever its size.
		if (cp.size() > 0) {
			crossCode = cp.get(0);
			crossTitle = cp.get(3);
			crossText = cp.get(1);
			crossLink = cp.get(2);
			if (cp.size() == 5) {
				crossIcon = cp.get(4);
				// load media
				il = new ImageLoader(crossIcon, 0, getApplicationContext());
				il.setScale(false);
				il.load();
			}
		}
		Message m = handler.obtainMessage(ON_CROSS_PROMOTION_RECEIVED_MSG,cp);
		handler.sendMessage(m);
	}

	/**
	 * Shows the offer only when it has text and the activity is not finishing.
	 */
	private void checkCrossPromotionAlert() {
		if (crossText != null) {
			if (crossText.length() > 0 && !isFinishing()) {
				displayCrossPromotionAlert();
			}
		}
	}
	
	/**
	 * Yes opens the link, records the code as handled and sets the run counter to -1. No only
	 * records the code. Both save the record, and the icon becomes the dialog title when loaded.
	 */
	private void displayCrossPromotionAlert() {
		if (! isPause && !isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.crossText)
	           .setCancelable(false)
	           .setTitle(crossTitle)
	           .setPositiveButton(getString(R.string.cross_marketing_yes),new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
		           		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		           		myIntent.setData(Uri.parse(crossLink));
		           		try {
		           			startActivity(myIntent);
		           		} catch (ActivityNotFoundException exc) {
		           		}
		           		if(CrossPromotionDataManager.getInstance().getCrossPromotionData() != null) {
		           			CrossPromotionDataManager.getInstance().getCrossPromotionData().addCpCode(crossCode);
		           			CrossPromotionDataManager.getInstance().getCrossPromotionData().setnExec(-1);
		           			try {
		           				CrossPromotionDataManager.getInstance().saveToStorage();
		           			} catch (Exception exc) {}
		           		}	
	               }
	           })
	           .setNegativeButton(getString(R.string.cross_marketing_no), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id) {
	                   if(CrossPromotionDataManager.getInstance().getCrossPromotionData() != null) {
	                       CrossPromotionDataManager.getInstance().getCrossPromotionData().addCpCode(crossCode);
	        			   try {
	        			       CrossPromotionDataManager.getInstance().saveToStorage();
	        			   } catch (Exception exc) {}
	        		   }
	               }
	           });
			if(crossIcon != null && il.getBitmap() != null) {
				// ImageView for our custom title
				ImageView mIcon = new ImageView(getApplicationContext());
				mIcon.setImageBitmap(il.getBitmap());
				mIcon.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)); 
				mIcon.setScaleType(ScaleType.CENTER_INSIDE);
				mIcon.setAdjustViewBounds(true);
				builder.setCustomTitle(mIcon);
			}
			builder.show();
		}
	}
	
	private String messageInfoLink;
	
	/**
	 * The link is kept in a field because the button listener reads it later.
	 */
	private void displayMessageAlert(String title, String text, String infoLink) {
   	    // Without a link the dialog has only OK; with one it has Info and Cancel. Every button
   	    // ends by starting the cross-promotion request.
   	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
   	    builder.setMessage(text)
       	    .setCancelable(false)
       	    .setTitle(title)
       	    .setNegativeButton(null,null);
   	    if (infoLink != null) {
   	    	this.messageInfoLink = infoLink; 
   	    	builder.setPositiveButton(getString(R.string.info_message_link),
           	    new DialogInterface.OnClickListener() {
           	    	public void onClick(DialogInterface dialog, int id) {
	           	    	Intent myIntent = new Intent(Intent.ACTION_VIEW);
	           	    	myIntent.setData(Uri.parse(messageInfoLink));
	           	    	try {
	           	    		startActivity(myIntent);
	           	    	} catch (ActivityNotFoundException exc) {
	           	    	}
           	    		loadCrossPromotion();
	   	       		}
           	    })
           	    .setNeutralButton(getString(R.string.info_message_cancel), 
           		    new DialogInterface.OnClickListener() {
           	    	public void onClick(DialogInterface dialog, int which) {
           	    		dialog.dismiss();
           	    		loadCrossPromotion();
           	    	}
           	    });
   	    }
   	    else {
			builder.setPositiveButton(null,null)
		       .setNeutralButton(getString(R.string.info_message_ok),
		       	    new DialogInterface.OnClickListener() {
		       	    	public void onClick(DialogInterface dialog, int which) {
		       	    		dialog.dismiss();
		       	    		loadCrossPromotion();
		       	    	}
		    });
   	    }
   	    builder.show();
    }
	
	@Override
	public void onMoreGamesHPReceived(Vector<MoreGame> moreGamesVector) {
		// Passed on unchanged to moreGamesHPReceived on the UI thread.
		Message m = handler.obtainMessage(Constants.MSG_MOREGAMESHP_RECEIVED_MSG,moreGamesVector);
		handler.sendMessage(m);		
	}
	
	@Override
	public void onMoreGamesReceived(Vector<MoreGame> moreGamesVector) {
		CacheManager cm = CacheManager.getInstance();
		// Only a non-empty list is cached, so an empty reply is requested again next time the page
		// opens.
		if(moreGamesVector.size() > 0) {
			// cache it
			cm.putMoreGames(moreGamesVector);
		}
		Message m = handler.obtainMessage(Constants.MSG_MOREGAMES_RECEIVED_MSG,moreGamesVector);
		handler.sendMessage(m);
	}
	
	@Override
	public void onNewsReceived(Vector<News> newsString) {
	}
	
	/**
	 * Loads the stored cross-promotion record. On the first run it only creates and saves an empty
	 * one and sends no request. On later runs it increments the run counter and requests an offer
	 * with the codes already handled and that count.
	 */
	private void loadCrossPromotion() {
		try {
			CrossPromotionDataManager.getInstance(getApplicationContext()).loadFromStorage();
		} catch (Exception exc) { exc.printStackTrace(); }
		if (CrossPromotionDataManager.getInstance().getCrossPromotionData()== null) {
			CrossPromotionData cPD = new CrossPromotionData();
			CrossPromotionDataManager.getInstance().setCrossPromotionData(cPD);
			try {
				CrossPromotionDataManager.getInstance().saveToStorage();
			} catch (Exception exc) {}
		}
		else {
			CrossPromotionDataManager.getInstance().getCrossPromotionData().incnExec();
			crossCommManager.loadCrossPromotion(
					CrossPromotionDataManager.getInstance().getCrossPromotionData()
					.getCpCodesAsString(),
					CrossPromotionDataManager.getInstance().getCrossPromotionData()
					.getnExec()
			);
		}
		try {
			CrossPromotionDataManager.getInstance().saveToStorage();
		} catch (Exception exc) {}
	}
	
	/**
	 * An empty reply shows nothing.
	 */
	private void crossPromotionReceived(Vector<String> crossPromotionVector) {
		if(crossPromotionVector.size() > 0) {
			checkCrossPromotionAlert();
		}
	}
	
	private void moreGamesReceived(Vector<MoreGame> moreGamesVector) {
		// The list exists only in the main layout, so a reply that arrives after leaving it is
		// dropped. The adapter is rebuilt each time, and the list is shown in place of the
		// progress bar.
		final ListView lv = (ListView)this.findViewById(android.R.id.list);
		if (lv == null) {
			return;
		}
		lv.setAdapter(new MoreGamesAdapter(this,R.layout.moregame,moreGamesVector));
		
		((MoreGamesAdapter)lv.getAdapter()).notifyDataSetChanged();
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long row) {
				MoreGame mg = ((MoreGamesAdapter)((ListView)parent).getAdapter()).getMoreGames().get(position);
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse(mg.getLink()));
				try {
					startActivity(myIntent);
				} catch (ActivityNotFoundException exc) {
				}
			}
		});
		
		FrameLayout fL = (FrameLayout) findViewById(R.id.categories_framelayout);
		fL.getChildAt(0).setVisibility(View.INVISIBLE);//progress bar
		fL.getChildAt(1).setVisibility(View.VISIBLE);//data
		fL.setBackgroundColor(Color.WHITE);
		lv.setDivider(new ColorDrawable(0x999999FF));
		lv.setDividerHeight(1);
		fL.requestLayout();
	}
	
	/**
	 * Keeps only the first entry as the home icon and shows it at 80 dp if the button is on
	 * screen. Otherwise testMoreGamesHP shows it on the next return home.
	 */
	private void moreGamesHPReceived(Vector<MoreGame> moreGamesVector) {
		if(moreGamesVector.size()>0) {
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics displaymetrics = new DisplayMetrics();
			display.getMetrics(displaymetrics);
			mghp = moreGamesVector.get(0);
			mghp.setActivity(this);
			if (findViewById(R.id.HomeButtonMG) != null) {
				mghp.setImageView((ImageView)findViewById(R.id.HomeButtonMG),(int)(80.0f*displaymetrics.density));
				(findViewById(R.id.HomeButtonMG)).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Either ad view may be missing depending on the layout showing, so each is looked up and
	 * paused only when present.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AdView adView = (AdView)findViewById(R.id.adViewMRect);
		if (adView != null) {
			adView.pause();	
		}
		adView = (AdView)findViewById(R.id.adView);
		if (adView != null) {
			adView.pause();	
		}
		isPause = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AdView adView = (AdView)findViewById(R.id.adViewMRect);
		if (adView != null) {
			adView.resume();	
		}
		adView = (AdView)findViewById(R.id.adView);
		if (adView != null) {
			adView.resume();	
		}
		isPause = false;
	}
	
	/**
	 * After destroying both ad views, System.exit ends the whole process, so no state survives to
	 * a new activity instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPause = true;
		// Destroy the AdView.
	    AdView adView = (AdView)findViewById(R.id.adViewMRect);
	    if (adView != null) {
	    	adView.destroy();
	    }
	    adView = (AdView)findViewById(R.id.adView);
	    if (adView != null) {
	    	adView.destroy();
	    }
		System.runFinalization();
		System.exit(0);
	}
	
	@Override
	public void onMessagesReceived(Vector<String> messages) {
		// Passed on unchanged to messagesReceived on the UI thread.
		Message m = handler.obtainMessage(Constants.MSG_MESSAGES_RECEIVED,messages);
		handler.sendMessage(m);
	}
	
	/**
	 * Type of gameView.gvdl, which setLevel fills with IGVDragListener.
	 */
	public interface GVDragListener {
		public void receiveEvent(MotionEvent e);
	}
	
    /**
     * Runnable posted by TimerMethod through runOnUiThread, so initGame runs on the UI thread.
     */
    private class TimerTaskM implements Runnable {
	@Override
		public void run() {
			initGame();
		}
	}
    
    /**
	 * Handler of incoming messages from clients.
	 */
	private class MessageHandler extends Handler {
		
		/**
		 * Runs each message on the UI thread. MSG_END_ADJUST_BLOCK clears adjusting before
		 * endAdjustment so undo and the solution steppers work again. Network messages carry their
		 * Vector in msg.obj.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_END_INIT_GAME:
				startGame();
				break;
			case Constants.MSG_END_ADJUST_BLOCK:
				// adjust ending
				adjusting = false;
				endAdjustment();
				break;
			case Constants.MSG_MESSAGES_RECEIVED:
				messagesReceived((Vector<String>) msg.obj);
				break;
			case ON_CROSS_PROMOTION_RECEIVED_MSG :
				crossPromotionReceived((Vector<String>) msg.obj);
				break;
			case Constants.MSG_MOREGAMES_RECEIVED_MSG:
				moreGamesReceived((Vector<MoreGame>) msg.obj);
				break;
			case Constants.MSG_MOREGAMESHP_RECEIVED_MSG:
				moreGamesHPReceived((Vector<MoreGame>) msg.obj);
				break;
			default:
				break;
			}
		}
	}
	
	private class IGVDragListener implements GVDragListener {
		@Override
		public void receiveEvent(MotionEvent e) {
			// Board touches reach the drag logic only in game status, so pause, completion and
			// levelsSet screens ignore them.
			if (appStatus == Constants.APP_ST_GAME_VIEW) {
				receiveDrag(e);
			}
		}
	}
	
	/**
	 * Saves the typed name, cut to its first 15 characters, so a 20-character name keeps only the
	 * first 15. It updates the button the dialog was opened from and closes the dialog even if
	 * saving fails.
	 */
	private class DialogClickListener implements View.OnClickListener {
		
		private Dialog d;
		private int playerName;
		
		public DialogClickListener(Dialog d, int playerName) {
			this.d = d;
			this.playerName = playerName;
		}
		
		@Override
		public void onClick(View v) {
			EditText et = (EditText)d.findViewById(R.id.NewPlayerName);
			Button b = (Button) findViewById(playerName);
			String stringaFinale = et.getText().toString();
			if (stringaFinale.length()>15) {
				stringaFinale = stringaFinale.substring(0, 15);
			}
			b.setText(stringaFinale);
			UserManager.getInstance().setName(stringaFinale);
			try {
				UserManager.getInstance().saveUserToStorage();
			} catch (Exception exc) {}
			d.dismiss();
		}
	}
}
