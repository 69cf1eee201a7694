/*
 * Tests that AsynJsonRequest hands a JSON reply and a non-JSON reply to different listener
 * callbacks, using the intro entry set on the test server.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.hd.sdao_food.AppTestBase;
import com.hd.sdao_food.Url;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AsynJsonRequestTest extends AppTestBase {
	/**
	 * Collects each callback's argument in arrival order, so waitFor can count them and the
	 * asserts can pick them by index.
	 */
	private final List<Object> answers = new ArrayList<>();

	private final AsynJsonRequest.IAsynListen listen = new AsynJsonRequest.IAsynListen() {
		public void onDone(int statusCode, JSONObject json) {
			answers.add(json);
		}

		public void onError(Exception e) {
			answers.add(e);
		}

		// Left empty: only onDone and onError add to answers, so each request adds exactly one
		// entry.
		public void onState(HttpPost request) {
		}
	};

	/** A JSON answer goes to onDone; the image it names (a PNG body, not JSON) goes to onError. */
	@Test
	public void jsonBodyToOnDoneOtherBodyToOnError() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.setIntro("u9", 0, 1, "t", "", png.toByteArray());
		AsynJsonRequest request = new AsynJsonRequest(RuntimeEnvironment.getApplication());
		request.post(Url.get(Url.intro), null, listen, null);
		waitFor(() -> answers.size() == 1);
		// The Intro field holds the URL where the server serves the PNG given above.
		String image = ((JSONObject) answers.get(0)).getString("Intro");
		assertTrue(image.startsWith("http://" + Url.HOST + "/files/"));
		request.post(image, null, listen, null);
		waitFor(() -> answers.size() == 2);
		// Parsing PNG bytes as JSON throws JSONException, which is the exception that reaches
		// onError.
		assertEquals(JSONException.class, answers.get(1).getClass());
	}
}
