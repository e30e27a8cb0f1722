package com.zalmemex.lookietalkie.lsmp.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A listener for the SDK tests (LSMP client, TCA client and controller) that records each call as
 * {name, arguments...}, and the wait for one of them while the main looper runs.
 */
public class CallRecorder {
	private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

	/** A listener of the given interfaces whose every call is recorded. */
	public Object listener(Class<?>... types) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), types, (proxy, method, args) -> {
			Object[] call = new Object[args.length + 1];
			call[0] = method.getName();
			System.arraycopy(args, 0, call, 1, args.length);
			calls.add(call);
			return null;
		});
	}

	public Object[] await(String name) {
		return await(name, null);
	}

	/**
	 * Runs the main looper until the named callback has come (with this second argument, e.g. an
	 * error code, when given), and returns it. Others stay, e.g. a closed connection's late E90002.
	 */
	public Object[] await(String name, Object second) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (calls) {
				for (Object[] call : calls) {
					if (call[0].equals(name) && (second == null || second.equals(call[2]))) {
						calls.remove(call);
						return call;
					}
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		List<String> seen = new ArrayList<String>();
		for (Object[] call : calls) {
			seen.add(call[0] + (call[0].equals("onError") ? " " + call[2] : ""));
		}
		fail("no " + name + ", only " + seen);
		return null;
	}
}
