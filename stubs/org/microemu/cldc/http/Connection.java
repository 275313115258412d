package org.microemu.cldc.http;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.microedition.io.HttpConnection;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for MicroEmulator's http: connection (org.microemu.cldc.http.Connection, the same
 * HttpConnection over java.net's), mending one thing: MicroEmulator's close() disconnects, which
 * also closes an input stream already opened, while MIDP keeps such a stream readable until the
 * program closes it (the player opens the stream, closes the connection, then reads the answer).
 */
public class Connection implements HttpConnection, ConnectionImplementation {
    protected URLConnection cn;
    protected boolean connected = false;
    protected static boolean allowNetworkConnection = true;
    /** An input stream was opened: closing the connection leaves it to the stream. */
    private boolean streamOpened;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (!isAllowNetworkConnection())
            throw new IOException("No network");
        URL url;
        try {
            url = new URL(name);
        } catch (MalformedURLException e) {
            throw new IOException(e.toString());
        }
        cn = url.openConnection();
        cn.setDoOutput(true);
        if (cn instanceof HttpURLConnection)
            ((HttpURLConnection) cn).setInstanceFollowRedirects(false);
        return this;
    }

    public void close() throws IOException {
        if (cn == null)
            return;
        if (cn instanceof HttpURLConnection && !streamOpened)
            ((HttpURLConnection) cn).disconnect();
        cn = null;
    }

    public String getURL() {
        return cn == null ? null : cn.getURL().toString();
    }

    public String getProtocol() {
        return "http";
    }

    public String getHost() {
        return cn == null ? null : cn.getURL().getHost();
    }

    public String getFile() {
        return cn == null ? null : cn.getURL().getFile();
    }

    public String getRef() {
        return cn == null ? null : cn.getURL().getRef();
    }

    public String getQuery() {
        return cn == null ? null : cn.getURL().getQuery();
    }

    public int getPort() {
        if (cn == null)
            return -1;
        int port = cn.getURL().getPort();
        return port == -1 ? 80 : port;
    }

    public String getRequestMethod() {
        return cn instanceof HttpURLConnection ? ((HttpURLConnection) cn).getRequestMethod() : null;
    }

    public void setRequestMethod(String method) throws IOException {
        if (cn == null)
            throw new IOException();
        if (method.equals("POST"))
            cn.setDoOutput(true);
        if (cn instanceof HttpURLConnection)
            ((HttpURLConnection) cn).setRequestMethod(method);
    }

    public String getRequestProperty(String key) {
        return cn == null ? null : cn.getRequestProperty(key);
    }

    public void setRequestProperty(String key, String value) throws IOException {
        if (cn == null || connected)
            throw new IOException();
        cn.setRequestProperty(key, value);
    }

    /** The connection, connected. */
    private URLConnection connection() throws IOException {
        if (cn == null)
            throw new IOException();
        if (!connected) {
            cn.connect();
            connected = true;
        }
        return cn;
    }

    public int getResponseCode() throws IOException {
        URLConnection urlConnection = connection();
        return urlConnection instanceof HttpURLConnection ? ((HttpURLConnection) urlConnection).getResponseCode() : -1;
    }

    public String getResponseMessage() throws IOException {
        URLConnection urlConnection = connection();
        return urlConnection instanceof HttpURLConnection ? ((HttpURLConnection) urlConnection).getResponseMessage() : null;
    }

    public long getExpiration() throws IOException {
        return connection().getExpiration();
    }

    public long getDate() throws IOException {
        return connection().getDate();
    }

    public long getLastModified() throws IOException {
        return connection().getLastModified();
    }

    public String getHeaderField(String name) throws IOException {
        return connection().getHeaderField(name);
    }

    public int getHeaderFieldInt(String name, int def) throws IOException {
        return connection().getHeaderFieldInt(name, def);
    }

    public long getHeaderFieldDate(String name, long def) throws IOException {
        return connection().getHeaderFieldDate(name, def);
    }

    public String getHeaderField(int n) throws IOException {
        return connection().getHeaderField(javaNetIndex(n));
    }

    public String getHeaderFieldKey(int n) throws IOException {
        return connection().getHeaderFieldKey(javaNetIndex(n));
    }

    /** java.net counts the status line as header 0; MIDP does not. */
    private int javaNetIndex(int n) {
        return cn.getHeaderFieldKey(0) == null && cn.getHeaderField(0) != null ? n + 1 : n;
    }

    public InputStream openInputStream() throws IOException {
        if (cn == null)
            throw new IOException();
        connected = true;
        InputStream in = cn.getInputStream();
        streamOpened = true;
        return in;
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        if (cn == null)
            throw new IOException();
        connected = true;
        return cn.getOutputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public String getType() {
        try {
            return getHeaderField("content-type");
        } catch (IOException e) {
            return null;
        }
    }

    public String getEncoding() {
        try {
            return getHeaderField("content-encoding");
        } catch (IOException e) {
            return null;
        }
    }

    public long getLength() {
        try {
            return getHeaderFieldInt("content-length", -1);
        } catch (IOException e) {
            return -1;
        }
    }

    public static boolean isAllowNetworkConnection() {
        return allowNetworkConnection;
    }

    public static void setAllowNetworkConnection(boolean allow) {
        allowNetworkConnection = allow;
    }
}
