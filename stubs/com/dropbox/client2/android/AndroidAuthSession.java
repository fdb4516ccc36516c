/*
 * Stand-in for the Dropbox SDK's Android sign-in session, which no registry serves (the rest of
 * the SDK, com.dropbox.client2, is the served org.syncloud:dropbox-client). The sign-in service is
 * not rebuilt (see README): startAuthentication issues a fresh token pair at once, and
 * finishAuthentication links the session with it. The session points the client at the stand-in
 * Dropbox server named by the system property "dropbox.server" (default http://127.0.0.1:8080):
 * the client builds https://HOST:443/... URLs, so HOST is that server's host and the client's
 * https scheme opens plain connections to its port.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.util.UUID;

public class AndroidAuthSession extends AbstractSession {
    public static final String SERVER_PROPERTY = "dropbox.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    /** The token pair the last sign-in issued, until a session takes it. */
    private static AccessTokenPair sIssued;
    private boolean mRedirected;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
        super(appKeyPair, type);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        super(appKeyPair, type, accessTokenPair);
    }

    /** Signs in: issues a token pair and passes through AuthActivity, so the caller is paused and resumed. */
    public void startAuthentication(Context context) {
        synchronized (AndroidAuthSession.class) {
            sIssued = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        }
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean authenticationSuccessful() {
        synchronized (AndroidAuthSession.class) {
            return sIssued != null;
        }
    }

    /** Links this session with the issued token pair and returns the user id. */
    public String finishAuthentication() throws IllegalStateException {
        synchronized (AndroidAuthSession.class) {
            if (sIssued == null)
                throw new IllegalStateException("Dropbox sign-in was not started or did not succeed");
            setAccessTokenPair(sIssued);
            sIssued = null;
        }
        return "1";
    }

    @Override
    public void unlink() {
        super.unlink();
        synchronized (AndroidAuthSession.class) {
            sIssued = null;
        }
    }

    static URI server() {
        return URI.create(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER));
    }

    @Override
    public String getAPIServer() {
        return server().getHost();
    }

    @Override
    public String getContentServer() {
        return server().getHost();
    }

    @Override
    public String getWebServer() {
        return server().getHost();
    }

    @Override
    public synchronized HttpClient getHttpClient() {
        HttpClient client = super.getHttpClient();
        if (!mRedirected) {
            client.getConnectionManager().getSchemeRegistry()
                    .register(new Scheme("https", new ServerSocketFactory(), 443));
            mRedirected = true;
        }
        return client;
    }

    /** Opens a plain connection to the stand-in server's port, whatever port the URL named. */
    static class ServerSocketFactory implements SocketFactory {
        final PlainSocketFactory plain = PlainSocketFactory.getSocketFactory();

        public Socket createSocket() throws IOException {
            return plain.createSocket();
        }

        public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
                int localPort, HttpParams params) throws IOException {
            int serverPort = server().getPort();
            return plain.connectSocket(sock, host, serverPort < 0 ? 80 : serverPort, localAddress,
                    localPort, params);
        }

        public boolean isSecure(Socket sock) {
            return false;
        }
    }
}
