/*
 * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext, initialised with the
 * platform's default trust managers and no client keys. Layered sockets are checked against the
 * host name with the factory's verifier before they are returned.
 */
package app.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
	/**
	 * Built when the instance is created, right after the parent constructor runs; a getInstance
	 * failure surfaces as the declared NoSuchAlgorithmException.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TlsSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null key store makes the factory use the platform's default certificates.
		tmf.init((KeyStore) null);
		// 使用平台默认的信任管理器校验证书
		sslContext.init(null, tmf.getTrustManagers(), null);
		// 将构建的TrustManager对象参数传递给SSLContext的init方法完成SSLContext的初始化工作。
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
				.createSocket(socket, host, port, autoClose);
		try {
			// On a verifier failure the wrapped socket is closed before the exception is rethrown,
			// so the caller never receives a socket that failed the check.
			getHostnameVerifier().verify(host, sslSocket);
		} catch (IOException e) {
			try {
				sslSocket.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket from the same context.
		return sslContext.getSocketFactory().createSocket();
	}
}
