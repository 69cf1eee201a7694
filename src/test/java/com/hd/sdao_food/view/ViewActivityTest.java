/*
 * Tests ViewActivity, which shows one page in a WebView from either an article id or a URL extra.
 * On the app's own article pages it shows a comment bar and a collect button, posts comments,
 * toggles collecting, and on share posts points and reports a prize through JavaScript calls into
 * the page. The login comes from User; without one, comment and collect show a toast and open
 * LoginActivity. Helpers poll recorded requests or the button tag because these requests answer
 * asynchronously, and the collect state is read from both the tag and the drawable resource.
 */
package com.hd.sdao_food.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;

import com.hd.sdao_food.AppTestBase;
import com.hd.sdao_food.MainActivity;
import com.hd.sdao_food.R;
import com.hd.sdao_food.Url;
import com.hd.sdao_food.user.User;
import com.hd.sdao_food.user.login.LoginActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ViewActivityTest extends AppTestBase {
	private static ViewActivity open(String extra, String value) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class).putExtra(extra, value);
		return Robolectric.buildActivity(ViewActivity.class, i).setup().get();
	}

	private static WebView web(ViewActivity a) {
		return a.findViewById(R.id.view_webview);
	}

	private static ImageButton collectBtn(ViewActivity a) {
		return a.findViewById(R.id.view_collectBtn);
	}

	private static void assertBars(ViewActivity a, int visibility) {
		// The comment bar and the collect button always share one visibility on these pages.
		assertEquals(visibility, a.findViewById(R.id.commentLayout).getVisibility());
		assertEquals(visibility, collectBtn(a).getVisibility());
	}

	private static ViewActivity send(ViewActivity a, String comment) {
		((EditText) a.findViewById(R.id.commentText)).setText(comment);
		a.onSend(null);
		return a;
	}

	private static String token() {
		return User.create(RuntimeEnvironment.getApplication()).get().get("TokenID");
	}

	/** Waits until the stand-in got this login's collect request with the flag. */
	private static void waitForCollect(String flag) {
		// The token is read once up front, so only a request sent with this login's token and the
		// given flag ends the wait.
		String token = token();
		waitFor(() -> {
			Map<String, String> r = server.lastRequest("collect.ashx?op=to");
			return r != null && token.equals(r.get("tokenid")) && flag.equals(r.get("flag"));
		});
	}

	/** Opens the article and waits for its stored collect state; checks tag and icon agree. */
	private static ImageButton collectShown(String id, String flag) {
		ImageButton b = collectBtn(open(ViewActivity.ID, id));
		// The tag is "1" when collected and "0" when not, and icon_coll_en is the collected icon.
		waitFor(() -> flag.equals(b.getTag()));
		assertEquals(flag.equals("1") ? R.drawable.icon_coll_en : R.drawable.icon_coll,
				shadowOf(b.getDrawable()).getCreatedFromResId());
		return b;
	}

	@Test
	public void articleFromIdShowsCommentBarAndBadIdFinishes() {
		ViewActivity a = open(ViewActivity.ID, "12");
		// An ID extra loads view_info plus the id; a list URL hides both bars, and a non-numeric
		// id finishes the activity.
		assertEquals(Url.get(Url.view_info) + "12", shadowOf(web(a)).getLastLoadedUrl());
		assertBars(a, View.VISIBLE);
		ViewActivity list = open(ViewActivity.URL, Url.SERVER + "list.aspx?class=1");
		assertEquals(Url.SERVER + "list.aspx?class=1", shadowOf(web(list)).getLastLoadedUrl());
		assertBars(list, View.GONE);
		assertTrue(open(ViewActivity.ID, "abc").isFinishing());
	}

	@Test
	public void pageAfterAFailedOneIsShown() {
		ViewActivity a = open(ViewActivity.ID, "12");
		WebView web = web(a);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String bad = Url.get(Url.view_info) + "13";
		// Replays WebViewClient callbacks: the failed page keeps the WebView hidden, while the
		// next page that finishes without error is shown and the loading view hidden; idleFor(600)
		// lets delayed main-looper work run first.
		client.onPageStarted(web, bad, null);
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", bad);
		client.onPageFinished(web, bad);
		idleFor(600);
		assertEquals(View.INVISIBLE, web.getVisibility());
		String next = Url.get(Url.view_info) + "14";
		client.onPageStarted(web, next, null);
		client.onPageFinished(web, next);
		idleFor(600);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.loadingView).getVisibility());
	}

	@Test
	public void backOpensMainOnlyWhenAppWasNotRunning() {
		ViewActivity a = open(ViewActivity.ID, "12");
		// With MainActivity.isRun still false, back starts MainActivity; once it is set true, back
		// only finishes and starts nothing.
		a.onBack(null);
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		MainActivity.isRun = true;
		ViewActivity b = open(ViewActivity.ID, "12");
		b.onBack(null);
		assertTrue(b.isFinishing());
		assertNull(nextStarted(b));
	}

	@Test
	public void articleIdRuleShowsBarsOnlyOnOwnViewPages() {
		// Bars show only for view.aspx under Url.SERVER with a positive numeric id, even among
		// other parameters; another host, another page, a non-numeric id or 0 hide them.
		assertBars(open(ViewActivity.URL, Url.SERVER + "view.aspx?cid=3&id=7"), View.VISIBLE);
		assertBars(open(ViewActivity.URL, "http://other.example/app/view.aspx?id=5"), View.GONE);
		assertBars(open(ViewActivity.URL, Url.SERVER + "list.aspx?id=5"), View.GONE);
		assertBars(open(ViewActivity.URL, Url.SERVER + "view.aspx?id=abc"), View.GONE);
		assertBars(open(ViewActivity.URL, Url.SERVER + "view.aspx?id=0"), View.GONE);
	}

	@Test
	public void commentIsPostedAndShownOnThePage() throws Exception {
		login("commenter1");
		ViewActivity a = send(open(ViewActivity.ID, "21"), "真\"好吃\"");
		waitForToast(R.string.view_comment_success);
		Map<String, String> r = server.lastRequest("comment.ashx");
		// The comment goes out as typed, then is added to the page through androidComment with its
		// quotes backslash-escaped, and the field is cleared.
		assertEquals("真\"好吃\" 21 " + token(), r.get("comment") + " " + r.get("infoid") + " " + r.get("tokenid"));
		assertEquals("javascript:androidComment(\"\",\"张三\",\"真\\\"好吃\\\"\")", shadowOf(web(a)).getLastLoadedUrl());
		assertEquals("", ((EditText) a.findViewById(R.id.commentText)).getText().toString());
		// An empty comment is not sent at all.
		send(a, "");
		assertFalse(a.mSendAsyn.isAsyning());
	}

	@Test
	public void commentAnswersToastTheirMessage() throws Exception {
		login("talker1");
		// A single space gets past the local empty check but earns the comment-failure toast; the
		// mute and expired-token cases show the server's own messages.
		ViewActivity a = send(open(ViewActivity.ID, "51"), " ");
		waitForToast(R.string.view_comment_failure);
		server.mute("talker1");
		send(a, "再来");
		waitForToast("您已被禁言");
		User.create(a).reset(new JSONObject("{TokenID:'expired',UserName:'n',HeadFile:'',Type:'1',UID:'1'}"));
		send(a, "又来");
		waitForToast("登录信息已失效,请重新登录");
	}

	@Test
	public void withoutLoginCommentAndCollectOpenLogin() {
		ViewActivity a = send(open(ViewActivity.ID, "21"), "好吃");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		ShadowToast.reset();
		// onCollect takes the button itself as its view argument.
		a.onCollect(collectBtn(a));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void collectTogglesAndIsShownOnNextOpen() throws Exception {
		login("collector1");
		ImageButton b = collectShown("31", "0");
		((ViewActivity) b.getContext()).onCollect(b);
		waitForCollect("1");
		collectShown("31", "1");
		((ViewActivity) b.getContext()).onCollect(b);
		waitForCollect("0");
		collectShown("31", "0");
	}

	@Test
	public void sharePostsPointsAndShowsPrize() throws Exception {
		String uid = login("sharer1").get().get("UID");
		ViewActivity a = open(ViewActivity.ID, "41");
		((ViewActivity.WebJS) shadowOf(web(a)).getJavascriptInterface("android")).setShareData("美食", "好 文章");
		a.onShare(null); // no platform picked: posts nothing, so Integral ends at 1 below
		// With WeChat picked, the share posts addShareIntegral with type 2 and a link carrying
		// share=1 and the sharer's uid, and the prize from the server reaches the page as
		// showPzeMsg with an 8-digit third argument.
		UMServiceFactory.setSharePlatform(SHARE_MEDIA.WEIXIN);
		server.addPrize("7", "蛋糕券");
		a.onShare(null);
		waitFor(() -> shadowOf(web(a)).getLastLoadedUrl().startsWith("javascript:"));
		assertTrue(shadowOf(web(a)).getLastLoadedUrl().matches("javascript:showPzeMsg\\(7,\"蛋糕券\",\"\\d{8}\"\\)"));
		String link = Url.get(Url.view_info) + "41&share=1&shareid=" + uid;
		Map<String, String> r = server.lastRequest("user.ashx?op=addShareIntegral");
		assertEquals(uid + " 41 " + link + " 2", r.get("uid") + " " + r.get("infoid") + " " + r.get("link") + " " + r.get("type"));
		assertEquals("1", server.user("sharer1").get("Integral"));
		UMSocialService social = UMServiceFactory.getUMSocialService("com.umeng.share");
		assertEquals("好文章 " + link, social.getShareContent() + " " + social.getAppWebSite());
	}

	@Test
	public void outsidePageCannotSetShareData() {
		ViewActivity a = open(ViewActivity.URL, "http://other.example/news.html");
		((ViewActivity.WebJS) shadowOf(web(a)).getJavascriptInterface("android")).setShareData("外站", "外站文章");
		a.onShare(null);
		String title = web(a).getTitle().replaceAll("\\s", "");
		assertEquals(title, UMServiceFactory.getUMSocialService("com.umeng.share").getShareContent());
	}
}
