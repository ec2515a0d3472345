/*
 * Checks purchase validation, the subscribe screen and the request layer against StubServer, which
 * the @After method clears and restarts so every test begins from the same server state. A
 * purchase counts as valid when its data string is in StubServer.validPurchases. replyOnce
 * substitutes one raw reply, and stop makes requests fail to connect. PurchaseValidator answers
 * through a delegate, and validate() turns that answer into one string per call so the tests can
 * compare it with plain equality.
 */
package com.EvviTra.GoblinDefenders2VK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.welberex.biglib.payments.googleplay.PurchaseValidator;
import com.welberex.biglib.payments.googleplay.iabhelper.Purchase;
import com.welberex.f2p.data.RequestData;
import com.welberex.f2p.network.BytesResponseProcessor;
import com.welberex.f2p.network.JsonResponseProcessor;
import com.welberex.f2p.network.LibException;
import com.welberex.f2p.network.RequestProcessor;
import com.welberex.f2p.network.StringsResponseProccesor;
import com.welberex.subscriber.SubscriberActivity;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.HostRunner;
import host.StubServer;

/** validReceipt, showSubscribe, the subscribe screen, PurchaseValidator, the network layer. */
@RunWith(HostRunner.class)
public class ServersTest {
	/**
	 * Purchase data as JSON with a product id and a token; this exact string is what
	 * StubServer.validPurchases is matched against.
	 */
	private static final String DATA = "{\"productId\":\"com.evvitra.goblindefenders2vk.fox\",\"purchaseToken\":\"t1\"}";

	@After
	public void serverBackUp() throws Exception {
		// Clears the valid list and restarts the server, because several tests stop it partway
		// through.
		StubServer.validPurchases.clear();
		StubServer.start();
	}

	@Test
	public void validReceiptAsksTheValidationServer() throws Exception {
		Game.start(true);
		Purchase purchase = new Purchase("inapp", DATA, "c2ln");
		// validReceipt is true only once the data is listed as valid, and false again while the
		// server is down, without throwing.
		assertFalse(GoblinDefenders.validReceipt(purchase));
		StubServer.validPurchases.add(DATA);
		assertTrue(GoblinDefenders.validReceipt(purchase));
		StubServer.stop();
		assertFalse(GoblinDefenders.validReceipt(purchase));
	}

	/** The delegate's answer, as "validated", "invalidated message" or "error message". */
	private static String validate(boolean fromMainThread, String signature) throws Exception {
		// Capacity 1 holds the single delegate answer; poll waits up to 10 s, so a missing answer
		// comes back as null and fails the comparison instead of hanging.
		final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(1);
		PurchaseValidator.PurchaseValidatorDelegate delegate = new PurchaseValidator.PurchaseValidatorDelegate() {
			public void onPurchaseValidated(String data, String sig) {
				answers.add("validated");
			}

			public void onPurchaseInvalidated(String data, String sig, String message) {
				answers.add("invalidated " + message);
			}

			public void onPurchaseValidationError(String message, Exception e) {
				answers.add("error " + message);
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		// Chooses between the asynchronous entry point and the synchronous one; both are read
		// through the same queue.
		if (fromMainThread) {
			PurchaseValidator.validatePurchase(context, DATA, signature, delegate);
		} else {
			PurchaseValidator.validatePurchaseSyncronously(context, DATA, signature, delegate);
		}
		return answers.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void purchaseValidatorReachesEachDelegateMethod() throws Exception {
		StubServer.start();
		// Reaches every delegate method. An unlisted purchase is invalidated with the server's
		// message, and a listed one is validated by both entry points. A null signature, an
		// unknown status, an OK reply of that shape and a stopped server each give their own error
		// text.
		assertEquals("invalidated purchase not found", validate(true, "c2ln"));
		StubServer.validPurchases.add(DATA);
		assertEquals("validated", validate(true, "c2ln"));
		assertEquals("validated", validate(false, "c2ln"));
		assertEquals("error responseData and signature are required", validate(false, null));
		StubServer.replyOnce("{\"status\":\"ok\",\"message\":\"fine\"}");
		assertEquals("error Uknown status received from server. Status: ok, message: fine", validate(false, "c2ln"));
		StubServer.replyOnce("{\"status\":\"OK\",\"isValid\":true}");
		assertEquals("error Could not process server response", validate(false, "c2ln"));
		StubServer.stop();
		assertEquals("error Could not send validation request", validate(false, "c2ln"));
	}

	/**
	 * Minimal request that POSTs an empty JSON body to the URL and returns the processor's output
	 * unchanged as its result.
	 */
	private static class Get<T> extends RequestData<T, T> {
		Get(String url, com.welberex.f2p.network.ResponseProcessor<T> processor) throws Exception {
			setData(new URL(url), "{}", Method.POST, processor, true);
		}

		@Override
		public T getResult(T response) {
			return response;
		}
	}

	@Test
	public void requestsAndResponseProcessors() throws Exception {
		StubServer.start();
		// hello.php is answered with a JSON body whose status is ERROR, and that body is returned
		// rather than thrown; an unknown path throws LibException carrying the HTTP code 404.
		JSONObject reply = RequestProcessor.sendRequest(null, new Get<JSONObject>("https://in-app-validator.example/hello.php",
				new JsonResponseProcessor()));
		assertEquals("ERROR", reply.getString("status"));
		try {
			RequestProcessor.sendRequest(null, new Get<JSONObject>("https://validation.example/nothing", new JsonResponseProcessor()));
			fail();
		} catch (LibException e) {
			assertEquals(404, e.getCode());
		}
		try {
			// Non-JSON input makes JsonResponseProcessor throw code 303, while the bytes processor
			// returns the raw bytes and the strings processor returns one entry per line.
			new JsonResponseProcessor().getResponse(new ByteArrayInputStream("not json".getBytes()));
			fail();
		} catch (LibException e) {
			assertEquals(303, e.getCode());
		}
		assertArrayEquals(new byte[] { 1, 2, 3 }, new BytesResponseProcessor().getResponse(new ByteArrayInputStream(new byte[] { 1, 2, 3 })));
		assertEquals(Arrays.asList("a", "b"), new StringsResponseProccesor().getResponse(new ByteArrayInputStream("a\nb\n".getBytes())));
		// With the server down, sending throws LibException with CONNECTION_FAILED instead of an
		// HTTP code.
		StubServer.stop();
		try {
			RequestProcessor.sendRequest(null, new Get<JSONObject>("https://validation.example/x", new JsonResponseProcessor()));
			fail();
		} catch (LibException e) {
			assertEquals(RequestProcessor.CONNECTION_FAILED, e.getCode());
		}
	}

	private SubscriberActivity subscribe(Intent intent, String email) {
		// Builds a fresh subscribe screen from the same intent each time, types the address and
		// taps subscribe.
		SubscriberActivity screen = Robolectric.buildActivity(SubscriberActivity.class, intent).setup().get();
		((EditText) screen.findViewById(com.welberex.biglib.R.id.subscribe_email)).setText(email);
		screen.findViewById(com.welberex.biglib.R.id.subscribe_button).performClick();
		return screen;
	}

	@Test
	public void subscribeScreenRefusesBadAddressesAndSubscribesGoodOnes() throws Exception {
		GoblinDefenders game = Game.start(true).get();
		GoblinDefenders.showSubscribe();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(SubscriberActivity.class.getName(), intent.getComponent().getClassName());
		// An empty or incomplete address leaves an error set on the email field.
		for (String bad : new String[] { "", "player@" }) {
			SubscriberActivity screen = subscribe(intent, bad);
			assertNotNull(((EditText) screen.findViewById(com.welberex.biglib.R.id.subscribe_email)).getError());
		}
		// A valid address is posted as the email together with the application name, which also
		// titles the screen. Once the request succeeds the screen finishes and shows its thanks,
		// which Game.until waits for.
		final SubscriberActivity screen = subscribe(intent, "player@mail.example");
		assertEquals("Goblin Defenders 2", screen.getTitle());
		Game.until(screen::isFinishing, "finished");
		assertEquals("Thank you for subscribing!", ShadowToast.getTextOfLatestToast());
		JSONObject subscription = StubServer.subscriptions.get(StubServer.subscriptions.size() - 1);
		assertEquals("{\"email\":\"player@mail.example\",\"application\":\"Goblin Defenders 2\"}", subscription.toString());

		// With the server stopped the screen stays open and shows the retry toast.
		StubServer.stop();
		final SubscriberActivity failed = subscribe(intent, "player@mail.example");
		Game.until(() -> "Could not subscribe, please try again later".equals(ShadowToast.getTextOfLatestToast()), "failure toast");
		assertFalse(failed.isFinishing());
	}
}
