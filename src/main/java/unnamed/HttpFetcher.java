/*
 * Downloads the body of a URL as a byte array through HttpConnection, or gives null when that
 * fails. fetch prefixes paths starting with "/ics" with the stored server URL, creates the one
 * shared instance on first use and calls download. download calls itself to follow redirects.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpFetcher {
    private static HttpFetcher instance = null;
    private static final int MAX_REDIRECTS = 5;

    public static byte[] fetch(String url_string) {
        if (url_string == null) {
            return null;
        }

        if (instance == null) {
            instance = new HttpFetcher();
        }

        if (url_string.startsWith("/ics")) {
            url_string = new StringBuffer().append(SettingsStore.getServerUrl()).append(url_string).toString();
        }

        return instance.download(url_string, 0);
    }

    /**
     * Returns the body only for status 200. Any other status, any exception, or a redirect past
     * MAX_REDIRECTS in a row gives null.
     */
    private byte[] download(String url_string, int redirects) {
        DataInputStream dis = null;
        ByteArrayOutputStream bos = null;
        HttpConnection conn = null;

        try {
            conn = (HttpConnection) Connector.open(url_string);

            // A 200 body is read in 1024-byte chunks until read reports the end of the stream.
            switch (conn.getResponseCode()) {
                case HttpConnection.HTTP_OK:
                    dis = new DataInputStream(conn.openDataInputStream());
                    byte[] buf = new byte[1024];
                    bos = new ByteArrayOutputStream();
                    int nBytes;
                    for (; (nBytes = dis.read(buf)) > 0; bos.write(buf, 0, nBytes)) ;
                    return bos.toByteArray();
                case HttpConnection.HTTP_MOVED_PERM:
                case HttpConnection.HTTP_MOVED_TEMP:
                    // Follow the redirect
                    if (redirects < MAX_REDIRECTS) {
                        // Each followed redirect adds one to the count, so at most five are
                        // followed. The Location value is opened as given, without the server
                        // prefix that fetch adds.
                        return download(conn.getHeaderField("Location"), redirects + 1);
                    }
                    return null;
                default:
                    return null;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            // Streams and connection are closed on every path, including returns from inside the
            // switch; a failure while closing is ignored.
            try {
                if (dis != null) {
                    dis.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
