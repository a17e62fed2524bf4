/*
 * Holds app-wide compile-time values: debug switches, content counts, score bonuses, indices of
 * children in view containers, web and service endpoints with request credentials, timeouts, swipe
 * thresholds, file names, app-state codes and handler message codes. CommManager reads APPL_TAG,
 * MOBILE_KEY, the two platform names, the three service URLs and ID_APPLICAZIONE from here to
 * build and address its requests.
 */
package com.melberen.helpout.resources;

public class Constants {

	public static final boolean		DEBUG_LEVEL_UNBLOCKED	= false;
	public static final boolean 	DEBUG_SET_UNBLOCKED 	= false;

	public static final String 		APP_VERSION_NAME = "blocked";


	// Levels' Sets 
	public static final short N_SETS = 17;

	public static final short N_SKINS = 9;
	
	// award codes
	public static final short N_AWARDS = 63;

	
	
	
	// general constants
	public final static String DEF_PLAYER_NAME = "Your name";


	// score constants
	
	public final static int SCORE_SET_MUL 	= 1;


	
	public static final int SCORE_DAYS_BONUS	=	1;
	public static final int SCORE_PERFECT_BONUS =	2;
	public static final int SCORE_AWARD_BONUS 	=	20;
	
	
	// support constants
	public final static int WAIT_SOLUTION_MINUTES 	= 30;
	/**
	 * Values rise 0, 1, 2 from not completed through completed to perfectly completed.
	 */
	public final static short LEVEL_NOT_COMPLETED 			= 	0;
	public final static short LEVEL_COMPLETED 				= 	1;
	public final static short LEVEL_PERFECTLY_COMPLETED 	= 	2;
	public final static String FONT_FACE = "sunday_comics.otf";
	
	// Timer posting delays
	public static final int TIMER_SPLASH1 					= 3000; // ms


	// Home View Children' Indices
	public static final int HOME_CHILD				=	0;
	/**
	 * Values 0, 1, 2 and 3 each belong to two names here, so a Java switch cannot list both names
	 * of a pair as separate cases, because duplicate case labels do not compile.
	 */
	public static final int AWARDS_CHILD			=	1;
	public static final int LEVELS_SETS_CHILD		= 	0;
	public static final int LEVELS_CHILD 			=	1;
	public static final int SCORE_CHILD				=	2;
	public static final int SOLUTION_CHILD 			=	3;
	public static final int MOREGAMES_CHILD 		=	3;
	public static final int INSTRUCTIONS_CHILD		=	4;
	public static final int GAMEVIEW_CHILD			=	2;

// RATE
	
	public static final String 		RATE_URI 			= "http://www.studio-site.example/HelpOut/review.htm"; 
	public static final String 		RATE_URI_KINDLE 	= "http://www.studio-site.example/HelpOut/review_kindle.htm"; 

	// -----------------------------------------------------------
	public static final String 		FILENAMECP 			= "cpdata"; 
	/**
	 * APPL_TAG and MOBILE_KEY go into every request CommManager builds, as the tag and key
	 * elements.
	 */
	public static final String 		APPL_TAG			= "1";
	public static final String 		MOBILE_KEY			= "YOUR_MOBILE_KEY";
	public static final String 		DIGEST_USER			= "YOUR_DIGEST_USER";
	public static final String 		DIGEST_PWD			= "YOUR_DIGEST_PASSWORD";
	public static final String 		DIGEST_DOMAIN		= "wp";

	/**
	 * Sent as the platform element in requests that carry one; PLATFORM_KINDLE is used when
	 * HelpOut.isAmazonKindle is set.
	 */
	public static final String 		PLATFORM			= "android";
	public static final String 		PLATFORM_KINDLE		= "android_kindle";


	public static final String 		URL_FB				= "http://m.facebook.com/pages/SampleStudio/000000000000000?ref=tn_tnmn";

	public static final String 		MOREGAMES_URL		= "http://www.service-host.example/blocked/viewImage.php?idMoreGame=";
	public static final String 		MOREGAMES_URL_HP	= "http://www.service-host.example/blocked/viewImage.php?imagehp=1&idMoreGame=";
	public static final String 		URL_HOME		= "https://market.android.com/developer?pub=SampleStudio";
	// ---------------------------------------------------------------------------------------------------------------

	public static final String 		NEWS_URL 			= "http://www.service-host.example/notifications/viewImage.notif.php?idNews=";	
	public static final String 		NEWS_URL_AMAZON 	= "http://www.service-host.example/notifications_kindle/viewImage.notif.php?idNews=";	
	
	public static final String 		SERVER_NAME			= "www.service-host.example";
	public static final int 		SERVER_PORT			= 80;
	/**
	 * SERVICE_URL receives messages, more-games and cross-promotion requests; the two news URLs
	 * receive news and news-count requests, and the choice between them follows
	 * HelpOut.isAmazonKindle.
	 */
	public static final String 		SERVICE_URL			= "http://www.service-host.example/blocked/xs.android.php";
	public static final String 		SERVICE_URL_NEWS			= "http://www.service-host.example/notifications/xs.android.notif.php";
	public static final String 		SERVICE_URL_NEWS_AMAZON			= "http://www.service-host.example/notifications_kindle/xs.android.notif.php";

	/**
	 * Sent as the id_applicazione element of news and news-count requests.
	 */
	public static final String 		ID_APPLICAZIONE	= "com.melberen.helpout";

	public static final int 		CONN_TIMEOUT			= 1000;
	public static final int 		MAX_HTTP_RETRY			= 5;

	public static final String 		ANALYTICS_ID		= "UA-00000000-0";
	public static final String 		ADMOB_PUBLISHER_ID	= "YOUR_ADMOB_PUBLISHER_ID";
	public static final String 		ADMOB_APP_ID	= "YOUR_ADMOB_APP_ID";

	
	public static final String USER_FILENAME_V1	= "user_v1";
	public static final int FIRST_RATE_DOWNLOADS	= 27;
	public static final int NEXT_RATE_DOWNLOADS		= 27;


	
	// Swipe gestures
	public static final int H_SWIPE_MIN_DISTANCE 			= 60;
	public static final int H_SWIPE_MAX_OFF_PATH 			= 250;
	public static final int H_SWIPE_THRESHOLD_VELOCITY 	= 50;
	public static final int H_SWIPE_VELOCITY 				= 200;

	public static final int AL_SWIPE_MIN_DISTANCE 			= 60;
	public static final int AL_SWIPE_MAX_OFF_PATH 			= 250;
	public static final int AL_SWIPE_THRESHOLD_VELOCITY 	= 50;
	public static final int AL_SWIPE_VELOCITY 				= 200;

	public static final String NOTIFICATIONS_FILE_NAME 	= "n.dat";
	public static final String UPDATE_LOCK_FILE_NAME 	= "l.dat";
	public static final String NOTIFICATIONS_FILE_DIR 	= "ian";


	public static final int APP_ST_GAME_VIEW 	= 10;
	public static final int APP_ST_LEVEL_COMPLETED = 20;
	public static final int APP_ST_PAUSE 	= 30;
	public static final int APP_ST_SOLUTION 	= 40;

	
	// Messages for Communication with controller
	public static final int MSG_END_INIT_GAME 		= 0;
	/**
	 * Controller and Home message codes share one numbering, so every what value is distinct: 0,
	 * 1, 2 and 8 through 11.
	 */
	public static final int MSG_END_ADJUST_BLOCK 	= 1;

	// Messages for Home Activity
	public static final int MSG_MESSAGES_RECEIVED 			= 2;
	
	
	public static final int MSG_MOREGAMES_RECEIVED_MSG 		= 8;
	public static final int MSG_MOREGAMESHP_RECEIVED_MSG 	= 9;	
	public static final int MSG_CROSS_MARKETING_RECEIVED 	= 10;
	public static final int MSG_NEWS_RECEIVED_MSG 			= 11;
	
	}
