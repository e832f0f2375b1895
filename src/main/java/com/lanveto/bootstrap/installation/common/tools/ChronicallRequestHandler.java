/*
 * Talks to the server at a given document base over HTTP. doLogin sends the admin user name and an
 * encrypted password as a form POST, and getServerToken then downloads a token with a GET. The
 * constructor installs a shared, accept-all CookieManager as the JVM-wide default. Cookies the
 * server sets on the login response are therefore stored and sent with the later token request, so
 * login should come first.
 */
package com.lanveto.bootstrap.installation.common.tools;

import com.lanveto.utilities.java.securitytools.EncryptionAlgorithm;
import com.lanveto.utilities.java.securitytools.XimaSecurity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ChronicallRequestHandler {
    /**
     * The manager is created once per class and stores cookies in memory with no filtering. Every
     * instance reinstalls this same manager.
     */
    private static final CookieManager COOKIE_MANAGER = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    private final String documentBase;

    public ChronicallRequestHandler(final String documentBase) {
        // documentBase is joined directly with relative paths such as "rest/login/chronicall", so
        // it must end with "/". Option.blessDocumentBase guarantees this.
        this.documentBase = documentBase;

        CookieManager.setDefault(COOKIE_MANAGER);
    }

    public boolean doLogin(final String userName, final String password) {
        final String passwordEncrypted = getEncryptedPassword(userName, password);
        return sendLoginRequest(userName, passwordEncrypted);
    }

    private static String getEncryptedPassword(final String userName, final String password) {
        // The user name is passed as both arguments to the key generator, so the key depends only
        // on the user name. The password is then encrypted with that key to a string.
        final String aes256Key = XimaSecurity.generateAes256EncryptionKeyFromPassword(userName, userName);
        return XimaSecurity.encryptAsString(password, aes256Key, EncryptionAlgorithm.AES_256);
    }

    private boolean sendLoginRequest(final String userName, final String passwordEncrypted) {
        try {
            // Both values are URL-encoded as UTF-8 before being joined into an
            // application/x-www-form-urlencoded body.
            final String userEncoded = URLEncoder.encode(userName, StandardCharsets.UTF_8.toString());
            final String passwordEncoded = URLEncoder.encode(passwordEncrypted, StandardCharsets.UTF_8.toString());
            final String parameters = "username=" + userEncoded + "&password=" + passwordEncoded;
            final byte[] postData = parameters.getBytes(StandardCharsets.UTF_8);

            final URL url = new URL(documentBase + "rest/login/chronicall");
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length is the byte count of the UTF-8 body, not its character count.
            conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
            conn.setRequestProperty("charset", "utf-8");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(true);
            conn.setConnectTimeout(3000);

            try (final DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                wr.write(postData);
            }

            // Only HTTP 200 counts as a successful login. Any other status returns false.
            return conn.getResponseCode() == 200;
        } catch (final Exception ex) {
            // Every failure, including an unreachable server or a malformed URL, is rethrown
            // unchecked. Option.validateInput catches it and reports it as an authentication
            // error.
            throw new RuntimeException(ex);
        }
    }

    public String getServerToken() {
        try {
            // This is a plain GET with no body. It depends on the cookies from a prior doLogin for
            // any session state.
            URL url = new URL(documentBase + "bootstrap?server-token");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(3000);
            if (urlConnection.getResponseCode() == 200) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                    // Only the first line of the response body is returned. An empty body yields
                    // null.
                    final String downloadedToken = in.readLine();
                    return downloadedToken;
                }
            }
        } catch (final IOException e) {
            // I/O failures are printed and turned into a null result, the same result as a non-200
            // response.
            e.printStackTrace();
        }
        return null;
    }
}
