package com.prisatix.prisatix_dance;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import android.content.Context;
import android.os.Looper;

import com.prisatix.prisatix_dance.utils.Staticdata;

import danceserver.DanceServer;

/** Base of the screen tests: the stand-in server runs in-process and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected static DanceServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = DanceServer.start(0);
		}
	}

	/** Settings are the JVM's, shared by Robolectric's sandboxes: each test points them at its own server. */
	@Before
	public void resetUserAndServer() throws Exception {
		server.applySettings();
		server.reset();
		logout();
	}

	/** Stores the member id the way LoginActivity does and loads it the way Startback does. */
	protected static void login(String memberid) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Dance", Context.MODE_PRIVATE).edit().putString("id", memberid).commit();
		Staticdata.setuserid(context);
	}

	protected static void logout() {
		login("");
	}

	/** Runs the step with the server stopped, as on a lost network, then starts it again on its port. */
	protected static void offline(Runnable step) throws Exception {
		answering(null, step);
	}

	/**
	 * Runs the step while the server's port gives every request the reply (a refusal, an empty page), as a failing
	 * backend would, or no answer at all when the reply is null; then starts the server again on its port.
	 */
	protected static void answering(String reply, Runnable step) throws Exception {
		int port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
		server.stop();
		HttpServer failing = reply == null ? null : HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		if (failing != null) {
			failing.createContext("/", ex -> {
				byte[] body = reply.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			});
			failing.start();
		}
		try {
			step.run();
		} finally {
			if (failing != null) {
				failing.stop(0);
			}
			server = DanceServer.start(port);
		}
	}

	/** Runs the main looper until the condition holds, while the server answers on other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
