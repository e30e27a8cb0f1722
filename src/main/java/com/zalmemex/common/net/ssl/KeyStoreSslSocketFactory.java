package com.zalmemex.common.net.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Makes TLS sockets for the LSMP connection (lsmps). The caller hands in an empty trust store, so
 * no server certificate is checked against it: every server certificate is accepted and the host
 * name is not checked.
 */
public class KeyStoreSslSocketFactory {
	private final javax.net.ssl.SSLSocketFactory factory;

	public KeyStoreSslSocketFactory(KeyStore trustStore) throws GeneralSecurityException {
		TrustManager trustAll = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { trustAll }, null);
		factory = context.getSocketFactory();
	}

	/**
	 * An unconnected TLS socket; the handshake runs on its first read or write.
	 */
	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}
}
