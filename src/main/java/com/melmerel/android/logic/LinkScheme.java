package com.melmerel.android.logic;

import android.content.Context;

import com.melmerel.android.R;
import com.melmerel.android.logic.bean.TopicBean;
import com.melmerel.android.logic.bean.UserBean;
import com.melmerel.android.view.ViewGT;
import com.melmerel.android.view.main.MainView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewController;

/****************************************************
 * 打开链接
 * 
 */
public class LinkScheme {

	/**
	 * Passes isShowUnLinkWeb as true, so a link that matches no route still opens in the in-app
	 * web page.
	 */
	public static boolean open(Context context, String url) {
		return openLink(context, url, true);
	}

	/****************************************************
	 * 打开链接
	 * 
	 * @return 链接是否已被处理
	 */
	public static boolean openLink(Context context, String link, boolean isShowUnLinkWeb) {
		// rc stays false unless a branch opens something; the login and mine branches return
		// directly instead.
		boolean rc = false;
		if (!StringUtil.isEmpty(link) && !link.trim().startsWith("http://") && !link.trim().startsWith("https://")) {
			link = "http://" + link.trim();
		}

		URL u = null;
		try {
			// A link that still fails to parse leaves u null, and the method returns false.
			u = new URL(link);
		} catch (MalformedURLException e) {
		}
		if (u == null) {
			return rc;
		}

		// Links to unlisted hosts never reach the path routes below.
		if (!isTrustedHost(u)) {
			if (isShowUnLinkWeb && ("http".equals(u.getProtocol()) || "https".equals(u.getProtocol()))) {
				ViewGT.openWebPage((ViewController) context, context.getResources().getString(R.string.app_name), link);
				rc = true;
			}
			return rc;
		}

		// Every route below navigates through this ViewController.
		ViewController vc = (ViewController) context;
		String path = u.getPath();
		if (StringUtil.isEmpty(path)) {
			path = "";
		}
		// Stripping the leading slash makes "/client/topic/42" compare as "client/topic/42", and
		// the split below gives ["client","topic","42"], so pathInfo[2] is the id.
		if (path.startsWith("/")) {
			path = path.substring(1);
		}

		String[] pathInfo = path.split("/");
		// client/home
		if (path.startsWith("client/home") || path == null || path.length() == 0) {
			// An empty path, meaning a bare listed host, also lands here and shows the home tab.
			try {
				// Only an existing MainView is reused; if none is found, nothing opens and rc
				// stays false.
				List<BaseView> controller = vc.findViewsByClass(MainView.class);
				if (controller != null && controller.size() > 0) {
					MainView mainView = (MainView) controller.get(0);
					// backToView brings the stack back to MainView and showTopView displays it
					// before the tab is switched.
					vc.backToView(mainView);
					vc.showTopView();
					mainView.tabHost.setCurrentTab(MainView.HostTitle.HT_HOME.ordinal());
					rc = true;
				}
			} catch (Exception e) {
			}
//		path: /client/userinfo/ID  
		} else if (path.startsWith("client/userinfo/") && pathInfo != null && pathInfo.length >= 3 && isNumeric(pathInfo[2])) {
			// isNumeric only admits digits, so "client/userinfo/abc" skips this branch and ends at
			// the web-page fallback; a digit string too large for int throws here, is swallowed,
			// and leaves rc false.
			try {
				UserBean bean = new UserBean();
				bean.userId = Integer.valueOf(pathInfo[2]);
				ViewGT.openUserInfo(vc, bean);
				// An id of 0 opens nothing.
				rc = bean.userId != 0;
			} catch (Exception e) {
			}
//		path: /client/topic/ID
		} else if (path.startsWith("client/topic/") && pathInfo != null && pathInfo.length >= 3 && isNumeric(pathInfo[2])) {
			try {
				int id = Integer.valueOf(pathInfo[2]);
				// The bean is built by parsing an empty JSONObject, so only id carries link data.
				TopicBean bean = new TopicBean().parse(new JSONObject());
				bean.id = id;
				ViewGT.openTopicDetails(vc, bean);
				rc = id != 0;
			} catch (Exception e) {
			}
//		path: /client/search?keyword=XXXX
		} else if (path.equals("client/search")) {
			// Exact match, so "client/search/x" falls through to the fallback; "?keyword=cat&x=1"
			// gives "cat", and a query without keyword passes null.
			try {
				HashMap<String, String> query = LinkScheme.parseQuery(u);
				String keyword = query.get("keyword");
				ViewGT.openSearch(vc, keyword);
				rc = true;
			} catch (Exception e) {
			}
//		path: /client/discover
		} else if (path.startsWith("client/discover")) {
			try {
				List<BaseView> controller = vc.findViewsByClass(MainView.class);
				if (controller != null && controller.size() > 0) {
					MainView mainView = (MainView) controller.get(0);
					vc.backToView(mainView);
					vc.showTopView();
					mainView.tabHost.setCurrentTab(MainView.HostTitle.HT_DISCOVER.ordinal());
					rc = true;
				}
			} catch (Exception e) {
			}
//		path: /client/msg
		} else if (path.startsWith("client/msg")) {
			try {
				List<BaseView> controller = vc.findViewsByClass(MainView.class);
				if (controller != null && controller.size() > 0) {
					MainView mainView = (MainView) controller.get(0);
					vc.backToView(mainView);
					vc.showTopView();
					mainView.tabHost.setCurrentTab(MainView.HostTitle.HT_MSG.ordinal());
					rc = true;
				}
			} catch (Exception e) {
			}
//		path: /client/mtn
		} else if (path.startsWith("client/mtn")) {
			try {
				ViewGT.openMtn(vc);
				rc = true;
			} catch (Exception e) {
			}
//		path: /client/mine
		} else if (path.startsWith("client/mine")) {
			try {
				// Signed-out users get false, with no web-page fallback.
				if (!UserMgr.getInstance().isLogin()) {
					return false;
				}
				List<BaseView> controller = vc.findViewsByClass(MainView.class);
				if (controller != null && controller.size() > 0) {
					MainView mainView = (MainView) controller.get(0);
					vc.backToView(mainView);
					vc.showTopView();
					mainView.tabHost.setCurrentTab(MainView.HostTitle.HT_MINE.ordinal());
					rc = true;
				}
			} catch (Exception e) {
			}
//		path: /client/login
		} else if (path.startsWith("client/login")) {
			try {
				// When already signed in, nothing opens and rc stays false.
				if (!UserMgr.getInstance().isLogin()) {
					ViewGT.openPhoneQuickLogin(context, null);
					return true;
				}
			} catch (Exception e) {
			}
//		path: /client/feed/ID  
		} else if (path.startsWith("client/feed/") && pathInfo != null && pathInfo.length >= 3 && isNumeric(pathInfo[2])) {
			try {
				final int id = Integer.valueOf(pathInfo[2]);
				ViewGT.openFeedDetail((ViewController) context, id);
				rc = true;
			} catch (Exception e) {
			}
		} else {
			// A listed host with an unknown path opens as a web page only when allowed.
			if (isShowUnLinkWeb) {
				ViewGT.openWebPage((ViewController) context, context.getResources().getString(R.string.app_name), link);
				rc = true;
			}
		}

		return rc;
	}

	/****************************************************
	 * 是否是数字
	 */
	public static boolean isNumeric(String str) {
		// "[0-9]*" with matches() requires the whole string to be digits, and the pattern alone
		// would accept "", so empty input is rejected first; "42" passes, while "-1" and "4a"
		// fail.
		try {
			if (StringUtil.isEmpty(str)) {
				return false;
			}
			Pattern pattern = Pattern.compile("[0-9]*");
			return pattern.matcher(str).matches();
		} catch (Exception e) {
		}
		return false;
	}

	public interface LinkPath {

	}

	/**
	 * Returns true for the four listed domains, their subdomains, or the one fixed address; a null
	 * URL returns false.
	 */
	public static boolean isTrustedHost(URL u) {
		if (u != null) {
			String host = u.getHost();
			String path = u.getPath();

			if (isHostInDomain(host, "media-one.example")) {
				return true;
			}
			if (isHostInDomain(host, "media-two.example")) {
				return true;
			}

			if (isHostInDomain(host, "media-three.example")) {
				return true;
			}
			if (isHostInDomain(host, "app-home.example")) {
				return true;
			}
			if ("203.0.113.24".equals(host)) {
				return true;
			}
		}

		return false;
	}

	private static boolean isHostInDomain(String host, String domain) {
		if (host == null) {
			return false;
		}
		// The leading dot anchors the suffix: "m.media-one.example" matches, "xmedia-one.example"
		// does not.
		return host.equals(domain) || host.endsWith("." + domain);
	}

	public static HashMap<String, String> parseQuery(URL url) {
		HashMap<String, String> rc = new HashMap<>();
		if (url == null) {
			return rc;
		}

		if (StringUtil.isEmpty(url.getQuery())) {
			return rc;
		}
		// Values are stored as they appear in the query, without decoding; with a duplicate key
		// the last one wins.
		String[] query = url.getQuery().split("&");
		if (query == null) {
			return rc;
		}

		for (String queryStr : query) {
			if (StringUtil.isEmpty(queryStr)) {
				continue;
			}

			if (!queryStr.contains("=")) {
				continue;
			}

			// "a=b=c" stores "b" under "a"; "a=" splits to one element and is skipped.
			String[] kv = queryStr.split("=");
			if (kv == null || kv.length < 2) {
				continue;
			}

			rc.put(kv[0], kv[1]);
		}

		return rc;
	}

}
