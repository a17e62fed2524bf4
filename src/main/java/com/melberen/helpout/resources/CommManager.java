/*
 * Builds XML request strings for a remote service, sends each through an XmlLoader, and turns the
 * XML reply into typed vectors for registered CommListener objects. Each public load method stores
 * its action in currentAction, aborts a loader that is still alive, then starts a new loader with
 * an xmlCB callback. When a reply arrives, xmlCB checks currentAction to pick a parser, and
 * notifyListeners checks it again to pick the listener method. Both steps therefore rely on
 * currentAction still naming the action of the request being answered. Messages, more-games and
 * cross-promotion requests go to SERVICE_URL, while news and news-count requests go to a news URL
 * chosen by HelpOut.isAmazonKindle.
 */
package com.melberen.helpout.resources;

import android.content.Context;
import android.util.Log;

import com.melberen.helpout.HelpOut;
import com.melberen.helpout.utility.Utility;
import com.melberen.helpout.utility.XmlLoader;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommManager {

	/**
	 * Action names: the chosen one is written into the request's action element and kept in
	 * currentAction to route the reply.
	 */
	public static final String ACT_MESSAGES = "Messages";		
	public static final String ACT_CONFIGURATOR = "Configurator";	
	public static final String ACT_MOREGAMES = "MoreGames";
	public static final String ACT_MOREGAMESHP = "MoreGamesHP";	
	public static final String ACT_CROSS_MARKETING = "CrossMarketing";
	public static final String ACT_CROSS_PROMOTION = "CrossPromotion"; 
	public static final String ACT_NEWS = "News";
	public static final String ACT_NEWS_COUNT = "NewsCount";	
	
	/**
	 * TAG_REQUEST is the root of every request and the other names are its children; TAG_SINCE and
	 * TAG_APPNAME appear only in news requests, TAG_CPCODES and TAG_NEXEC only in cross-promotion
	 * requests.
	 */
	public static final String TAG_REQUEST = "request";

	public static final String TAG_TAG = "tag";
	public static final String TAG_ACTION = "action";
	public static final String TAG_COUNT = "count";
	public static final String TAG_COUNTRY = "from";
	public static final String TAG_LANGUAGE = "lang";
	public static final String TAG_DEVICE = "device";
	public static final String TAG_KEY = "key";
	public static final String TAG_APPNAME = "id_applicazione";
	public static final String TAG_PLATFORM = "platform";
	public static final String TAG_CROSS = "cross";
	public static final String TAG_CPCODES = "cpcodes";
	public static final String TAG_NEXEC = "nexec";
	public static final String TAG_SINCE = "since";
	public static final String TAG_OFFSET = "offset";
	
	/**
	 * Reply children that parseMessages and parseCrossPromotion expect directly under the root, in
	 * exactly this order: code, text, link, title.
	 */
	public static final String TAG_MESSAGE = "message";
	public static final String TAG_CODE = "code";
	public static final String TAG_TEXT = "text";
	public static final String TAG_LINK = "link";
	public static final String TAG_TITLE = "title";
	
	public static final String TAG_MOREGAMES = "moregame";
	
	/**
	 * TAG_NEWS names each entry of a news reply; TAG_ICON is the optional fifth child of a
	 * cross-promotion reply.
	 */
	public static final String TAG_NEWS = "new";
	public static final String TAG_ICON = "icon";

	/**
	 * Read only by parseNewsCount, which takes the server version from this element's value
	 * attribute.
	 */
	private static final String TAG_VERSION = "versione";
	private static final String ATTR_VALUE = "value";
	
	/**
	 * Every listener gets every reply, in the order it was registered.
	 */
	private Vector<CommListener> listeners;
	/**
	 * Action of the latest load, read when a reply arrives rather than captured per request.
	 */
	private String currentAction;
	/**
	 * Passed to XmlLoader and to the MoreGame and News factories, and used to read the installed
	 * version; it stays null with the no-argument constructor.
	 */
	private Context context;
	/**
	 * Loader of the latest load, kept so that a newer load can abort it.
	 */
	private XmlLoader xmlLoader;
	
	public CommManager() {
		listeners = new Vector<CommListener>();
	}
	
	public CommManager(Context context) {
		this.context = context;
		listeners = new Vector<CommListener>();
	}
		
	/**
	 * For each reply only the one method matching currentAction is called, with the vector built
	 * by that action's parser.
	 */
	public interface CommListener {
		public void onCrossPromotionReceived(Vector<String> params);
		public void onMessagesReceived(Vector<String> params);
		public void onMoreGamesReceived(Vector<MoreGame> games);
		public void onMoreGamesHPReceived(Vector<MoreGame> games);
		public void onNewsReceived(Vector<News> news);
		public void onNewsCountReceived(Vector<Integer> v);
		}
	
	/**
	 * There is no duplicate check, so a listener added twice is notified twice per reply.
	 */
	public void addListener(CommListener l) {
		listeners.add(l);
		}
	
	/**
	 * Takes a raw Vector so one entry point can feed every typed callback; the element type is not
	 * checked, so it must match the parser run for the same action. If currentAction matches none
	 * of the six actions, no listener is called.
	 */
	private void notifyListeners(Vector messages) {
		
		if (isActCrossPromotion())
			for(int i=0;i<listeners.size();++i)
				listeners.get(i).onCrossPromotionReceived(messages);
		else
			if (isActMoreGames())
				for(int i=0;i<listeners.size();++i)
					listeners.get(i).onMoreGamesReceived(messages);
			else
				if (isActMoreGamesHP())
					for(int i=0;i<listeners.size();++i)
						listeners.get(i).onMoreGamesHPReceived(messages);
				else
					if (isActMessages())
						for(int i=0;i<listeners.size();++i)
							listeners.get(i).onMessagesReceived(messages);
					else
						if (isActNews())
							for(int i=0;i<listeners.size();++i)
								listeners.get(i).onNewsReceived(messages);
							else
								if (isActNewsCount())
									for(int i=0;i<listeners.size();++i)
										listeners.get(i).onNewsCountReceived(messages);
		
						
		}

	/**
	 * Appends action, application tag, language, country, optional device, key and platform in
	 * this fixed order. For example, loadMessages yields
	 * <request><action>Messages</action><tag>1</tag><lang>…</lang><from>…</from><key>…</key><platform>android</platform></request>.
	 */
	public static String getRequestWithPlatform(String action, String device) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("<").append(TAG_REQUEST).append(">");	
		sb.append("<").append(TAG_ACTION).append(">").append(action).append("</").append(TAG_ACTION).append(">");
		sb.append("<").append(TAG_TAG).append(">").append(Constants.APPL_TAG).append("</").append(TAG_TAG).append(">");		
		sb.append("<").append(TAG_LANGUAGE).append(">").append(HelpOut.languageCode).append("</").append(TAG_LANGUAGE).append(">");
		sb.append("<").append(TAG_COUNTRY)		.append(">").append(HelpOut.countryCode)	.append("</").append(TAG_COUNTRY)	.append(">");
		// When device is null an empty string is appended, so the device element is left out
		// rather than sent empty.
		sb.append(device == null? "" : "<" +TAG_DEVICE+">" + device +"</"+TAG_DEVICE+">");
		sb.append("<").append(TAG_KEY).append(">").append(Constants.MOBILE_KEY).append("</").append(TAG_KEY).append(">");
		sb.append("<").append(TAG_PLATFORM).append(">").append(HelpOut.isAmazonKindle ? Constants.PLATFORM_KINDLE : Constants.PLATFORM).append("</").append(TAG_PLATFORM).append(">");
		sb.append("</").append(TAG_REQUEST).append(">");
		return sb.toString();
		}

	/**
	 * Same elements as getRequestWithPlatform minus the platform element.
	 */
	public static String getBasicRequest(String action, String device) {
		StringBuilder sb = new StringBuilder();	
		
		sb.append("<").append(TAG_REQUEST).append(">");	
		sb.append("<").append(TAG_ACTION).append(">").append(action).append("</").append(TAG_ACTION).append(">");
		sb.append("<").append(TAG_TAG).append(">").append(Constants.APPL_TAG).append("</").append(TAG_TAG).append(">");		
		sb.append("<").append(TAG_LANGUAGE).append(">").append(HelpOut.languageCode).append("</").append(TAG_LANGUAGE).append(">");
		sb.append("<").append(TAG_COUNTRY)		.append(">").append(HelpOut.countryCode)	.append("</").append(TAG_COUNTRY)	.append(">");
		sb.append(device == null? "" : "<" +TAG_DEVICE+">" + device +"</"+TAG_DEVICE+">");		
		sb.append("<").append(TAG_KEY).append(">").append(Constants.MOBILE_KEY).append("</").append(TAG_KEY).append(">");
		sb.append("</").append(TAG_REQUEST).append(">");
		return sb.toString();
		}
	
	/**
	 * Adds cpcodes and nexec after platform, with nexec written in decimal (3 becomes
	 * <nexec>3</nexec>). StringBuilder appends a null cpCodes as the text null.
	 */
	public static String getRequestWithPlatformAndCPCodes(String action, String device, String cpCodes, int nexec) {
		StringBuilder sb = new StringBuilder();	
		
		sb.append("<").append(TAG_REQUEST).append(">");	
		sb.append("<").append(TAG_ACTION).append(">").append(action).append("</").append(TAG_ACTION).append(">");
		sb.append("<").append(TAG_TAG).append(">").append(Constants.APPL_TAG).append("</").append(TAG_TAG).append(">");		
		sb.append("<").append(TAG_LANGUAGE).append(">").append(HelpOut.languageCode).append("</").append(TAG_LANGUAGE).append(">");
		sb.append("<").append(TAG_COUNTRY)		.append(">").append(HelpOut.countryCode)	.append("</").append(TAG_COUNTRY)	.append(">");
		sb.append(device == null? "" : "<" +TAG_DEVICE+">" + device +"</"+TAG_DEVICE+">");		
		sb.append("<").append(TAG_KEY).append(">").append(Constants.MOBILE_KEY).append("</").append(TAG_KEY).append(">");
		sb.append("<").append(TAG_PLATFORM).append(">").append(HelpOut.isAmazonKindle ? Constants.PLATFORM_KINDLE : Constants.PLATFORM).append("</").append(TAG_PLATFORM).append(">");
		sb.append("<").append(TAG_CPCODES).append(">").append(cpCodes).append("</").append(TAG_CPCODES).append(">");
		sb.append("<").append(TAG_NEXEC).append(">").append(nexec).append("</").append(TAG_NEXEC).append(">");
		sb.append("</").append(TAG_REQUEST).append(">");
		return sb.toString();
		}

	
	/**
	 * Adds since and the application id after platform, for news and news-count requests; a null
	 * since is appended as the text null.
	 */
	public static String getRequestWithPlatformAndSince(String action, String device, String since) {
		StringBuilder sb = new StringBuilder();	
		
		sb.append("<").append(TAG_REQUEST).append(">");	
		sb.append("<").append(TAG_ACTION).append(">").append(action).append("</").append(TAG_ACTION).append(">");
		sb.append("<").append(TAG_TAG).append(">").append(Constants.APPL_TAG).append("</").append(TAG_TAG).append(">");		
		sb.append("<").append(TAG_LANGUAGE).append(">").append(HelpOut.languageCode).append("</").append(TAG_LANGUAGE).append(">");
		sb.append("<").append(TAG_COUNTRY)		.append(">").append(HelpOut.countryCode)	.append("</").append(TAG_COUNTRY)	.append(">");
		sb.append(device == null? "" : "<" +TAG_DEVICE+">" + device +"</"+TAG_DEVICE+">");		
		sb.append("<").append(TAG_KEY).append(">").append(Constants.MOBILE_KEY).append("</").append(TAG_KEY).append(">");
		sb.append("<").append(TAG_PLATFORM).append(">").append(HelpOut.isAmazonKindle ? Constants.PLATFORM_KINDLE : Constants.PLATFORM).append("</").append(TAG_PLATFORM).append(">");
		sb.append("<").append(TAG_SINCE).append(">").append(since).append("</").append(TAG_SINCE).append(">");
		sb.append("<").append(TAG_APPNAME).append(">").append(Constants.ID_APPLICAZIONE).append("</").append(TAG_APPNAME).append(">");
		sb.append("</").append(TAG_REQUEST).append(">");
		return sb.toString();
		}
	
/**
 * currentAction is set before the loader starts so the reply can be routed. A still-alive earlier
 * loader is aborted because any reply it delivers would now be parsed under the new action.
 */
private void loadWithPlatform(String action, String device) {
		
		currentAction = action;
		if (xmlLoader != null && xmlLoader.isAlive())
			xmlLoader.abort();
		xmlLoader = new XmlLoader(Constants.SERVICE_URL ,getRequestWithPlatform(action, device), new xmlCB(this),context);
		xmlLoader.start();
		}

	/**
	 * Same sequence as loadWithPlatform, but posts a request carrying since to the news URL, using
	 * the alternate one when HelpOut.isAmazonKindle is set.
	 */
	private void loadWithPlatformNews(String action, String device, String since) {
		
		currentAction = action;
		if (xmlLoader != null && xmlLoader.isAlive())
			xmlLoader.abort();
		xmlLoader = new XmlLoader( 	HelpOut.isAmazonKindle ?
										Constants.SERVICE_URL_NEWS_AMAZON : Constants.SERVICE_URL_NEWS
										,getRequestWithPlatformAndSince(action, device, since), new xmlCB(this),context);
		xmlLoader.start();
		}
	
	/**
	 * Same sequence, posting a request with cross-promotion codes and nexec to SERVICE_URL.
	 */
	private void loadWithPlatformAndCPCodes(String action, String device, String cpCodes, int nexec) {
		currentAction = action;
		if (xmlLoader != null && xmlLoader.isAlive())
			xmlLoader.abort();
		xmlLoader = new XmlLoader(Constants.SERVICE_URL ,getRequestWithPlatformAndCPCodes(action, device, cpCodes, nexec), new xmlCB(this),context);
		xmlLoader.start();
		}
		
	/**
	 * Every public loader passes a null device, so no device element is ever sent from here.
	 */
	public void loadMessages() {
		loadWithPlatform(ACT_MESSAGES, null);
		} 
	
	public void loadCrossPromotion(String cpcodes, int nexec) {
		loadWithPlatformAndCPCodes(ACT_CROSS_PROMOTION, null, cpcodes, nexec);
		}
	
	public void loadMoreGames() {
		loadWithPlatform(ACT_MOREGAMES, null);
		}

	public void loadMoreGamesHP() {
		loadWithPlatform(ACT_MOREGAMESHP, null);
		}

	public void loadNews(String since) {
		loadWithPlatformNews(ACT_NEWS, null, since);
		}
	
	public void loadNewsCount(String since) {
		loadWithPlatformNews(ACT_NEWS_COUNT, null, since);
		}
	
public class xmlCB implements XmlLoader.XmlCallback {			
		private CommManager commManager;
		/**
		 * Keeps the manager explicitly, and every routing check reads that manager's
		 * currentAction.
		 */
		public xmlCB(CommManager m) {
			commManager = m;
			}

		@Override
		public void onXmlReceived(String url, Document doc) {
			// A null document is ignored, so listeners hear nothing for that load.
			if (doc != null) {
				// normalize merges adjacent text nodes, so each element's first child holds its
				// whole text, which is what the positional parsers read.
				doc.normalize();
				// The parser is chosen by currentAction at reply time, meaning the action of the
				// most recent load.
				if (commManager.isActMoreGames()) {
					commManager.notifyListeners(commManager.parseMoreGames(url, doc));			
					}
				else
				if (commManager.isActMoreGamesHP()) {
					commManager.notifyListeners(commManager.parseMoreGamesHP(url, doc));			
					}
				else
				if (commManager.isActCrossPromotion()) {
					commManager.notifyListeners(commManager.parseCrossPromotion(url,doc));			
					}
				else
				if (commManager.isActMessages()) {
					commManager.notifyListeners(commManager.parseMessages(url,doc));			
					}
				else
					if (commManager.isActNews()) {
						commManager.notifyListeners(commManager.parseNews(url,doc));			
						}
					else
						if (commManager.isActNewsCount()) {
							commManager.notifyListeners(commManager.parseNewsCount(url,doc));			
							}
				
				}
			}
		}
	
	/**
	 * Walks the root's children by position and returns an empty vector unless the first child is
	 * code. After that it appends the text of code, text, link and title while each next sibling
	 * has the expected name. Whitespace text between elements breaks the match, so elements must
	 * sit back to back. Example: <r><code>5</code><text>Hi</text><title>T</title></r> gives [5,
	 * Hi], because the third sibling is title where link is expected, and the walk then moves past
	 * it.
	 */
	Vector<String> parseMessages(String url, Document doc) {
		Vector<String> o = new Vector<String>();
		Node node = doc.getDocumentElement().getFirstChild();
		if (node != null && TAG_CODE.equals(node.getNodeName())) {
			if (node.getFirstChild() != null)
				o.add(node.getFirstChild().getNodeValue());
			node = node.getNextSibling();
			if (node != null && TAG_TEXT.equals(node.getNodeName()) && node.getFirstChild() != null)
				o.add(node.getFirstChild().getNodeValue());
			// The walk advances even after a failed check, and the null guard covers running off
			// the last sibling.
			node = node == null ? null : node.getNextSibling();
			if (node != null && TAG_LINK.equals(node.getNodeName()) && node.getFirstChild() != null)
				o.add(node.getFirstChild().getNodeValue());
			node = node == null ? null : node.getNextSibling();
			if (node != null && TAG_TITLE.equals(node.getNodeName()) && node.getFirstChild() != null)
				o.add(node.getFirstChild().getNodeValue());
			}
		return o;
		}
	
	/**
	 * Same positional walk as parseMessages plus an optional icon, giving up to five strings.
	 * Skipped elements leave no marker, so a listener cannot tell from the vector alone which one
	 * was absent.
	 */
	Vector<String> parseCrossPromotion(String url, Document doc) {
		Vector<String> o = new Vector<String>();
		Node node = doc.getDocumentElement().getFirstChild();
		if (node != null && TAG_CODE.equals(node.getNodeName())) {
			if (node.getFirstChild() != null)
				o.add(node.getFirstChild().getNodeValue());
			node = node.getNextSibling();
			if (node != null && TAG_TEXT.equals(node.getNodeName()) && node.getFirstChild() != null)
				o.add(node.getFirstChild().getNodeValue());
			node = node == null ? null : node.getNextSibling();
			if (node != null && TAG_LINK.equals(node.getNodeName()) && 
					node.getFirstChild() != null)
				o.add(node.getFirstChild().getNodeValue());
			node = node == null ? null : node.getNextSibling();
			if (node != null && TAG_TITLE.equals(node.getNodeName()) && node.getFirstChild() != null)
				o.add(node.getFirstChild().getNodeValue());
			node = node == null ? null : node.getNextSibling();
			if (node != null && TAG_ICON.equals(node.getNodeName()) && node.getFirstChild() != null)
				o.add(node.getFirstChild().getNodeValue());
			}
		return o;
		}
	
	/**
	 * Collects one MoreGame per moregame child of the root. It skips other nodes, such as
	 * whitespace text, and any entry for which MoreGame.newInstance returns null.
	 */
	private Vector<MoreGame> parseMoreGames(String url, Document doc) {
		Vector<MoreGame> events = new Vector<MoreGame>();
		NodeList list = doc.getDocumentElement().getChildNodes();
		for(int i=0;i<list.getLength(); ++i) {
			Node node = list.item(i);
			if (TAG_MOREGAMES.equals(node.getNodeName())) {
				MoreGame m = (MoreGame.newInstance(node,context));
				if (m != null)
					events.add(m);
				}
			}
		return events;
		}

	/**
	 * Same as parseMoreGames but builds each entry with MoreGame.newBigInstance.
	 */
	private Vector<MoreGame> parseMoreGamesHP(String url, Document doc) {
		Vector<MoreGame> events = new Vector<MoreGame>();
		NodeList list = doc.getDocumentElement().getChildNodes();
		for(int i=0;i<list.getLength(); ++i) {
			Node node = list.item(i);
			if (TAG_MOREGAMES.equals(node.getNodeName())) {
				MoreGame m = (MoreGame.newBigInstance(node,context));
				if (m != null)
					events.add(m);
				}
			}
		return events;
		}

	/**
	 * Collects one News per new child of the root, dropping null results from News.newInstance.
	 */
	private Vector<News> parseNews(String url, Document doc) {
		Vector<News> news = new Vector<News>();
		NodeList list = doc.getDocumentElement().getChildNodes();
		for(int i=0;i<list.getLength(); ++i) {
			Node node = list.item(i);
			if (TAG_NEWS.equals(node.getNodeName())) {
				News m = (News.newInstance(node,context));
				if (m != null)
					news.add(m);
				}
			}
		return news;
		}

	/**
	 * Always returns a one-element vector. The value is 2 if the installed versionName differs
	 * from the server's versione value and Utility.readNewsLockFile() is false, otherwise 1 if the
	 * count is above zero, otherwise 0.
	 */
	private Vector<Integer> parseNewsCount(String url, Document doc) {
		Vector<Integer> news = new Vector<Integer>();
		NodeList list = doc.getDocumentElement().getChildNodes();
		final int NO_NEWS = 0;
		final int NEWS = 1;
		final int NEW_VERSION_AVAILABLE = 2;
		
		int nNews = NO_NEWS;
		// get news count and version
		String myVersion = "?";
		String serverVersion = "?";
		// If several count or versione elements appear, the last one wins.
		for(int i=0;i<list.getLength(); ++i) {
			Node node = list.item(i);
			Log.d("parseNewsCount", node.getNodeName());
			if (TAG_COUNT.equals(node.getNodeName())) {
				// get news count
				nNews = Integer.parseInt(node.getAttributes().getNamedItem(ATTR_VALUE).getNodeValue());
				Log.d("parseNewsCount", " nNews " + nNews);
				}
			else {
				// Only a versione element triggers the package lookup. Without one, both versions
				// stay "?" and compare equal, so value 2 is never returned.
				if (TAG_VERSION.equals(node.getNodeName())) {
					// get version
					serverVersion =  new String(node.getAttributes().getNamedItem(ATTR_VALUE).getNodeValue());
					// get my version
					try {
						// Any failure here, including a null context, leaves myVersion as "?".
						// That differs from a real server version, so 2 is returned unless the
						// lock file is present.
						String pName = context.getPackageName();
						 myVersion = context.getPackageManager().getPackageInfo(pName, 0).versionName;
					} catch (Exception e) {
						Log.d("parseNewsCount", "exception " + e);					
						myVersion = "?";
						}					
					}
				Log.d("parseNewsCount", "myversion " + myVersion + " serverVersion " + serverVersion + " nNews " + nNews);
				}
			}		
	
	// See what to do
		if (!myVersion.equals(serverVersion) && !Utility.readNewsLockFile())
			// versions differ and no lock file: signal the new version
			news.add(NEW_VERSION_AVAILABLE);		
		else {
			// otherwise check news count
			if (nNews > 0)
				news.add(NEWS);
			else
				news.add(NO_NEWS);		
			}

		// Example: versione 1.2, installed 1.1 and no lock file give [2]; equal versions with
		// count 3 give [1]; equal versions with count 0 give [0].
		return news; 
		}
	
	/**
	 * Each predicate compares a constant against currentAction, so a null currentAction before any
	 * load matches none.
	 */
	private boolean isActMessages() {
		return ACT_MESSAGES.equals(currentAction);
		}
	
	private boolean isActCrossPromotion() {
		return ACT_CROSS_PROMOTION.equals(currentAction);
		}
	
	private boolean isActMoreGames() {
		return ACT_MOREGAMES.equals(currentAction);
		}

	private boolean isActMoreGamesHP() {
		return ACT_MOREGAMESHP.equals(currentAction);
		}
	
	private boolean isActNews() {
		return ACT_NEWS.equals(currentAction);
		}
	private boolean isActNewsCount() {
		return ACT_NEWS_COUNT.equals(currentAction);
		}
	
	}
