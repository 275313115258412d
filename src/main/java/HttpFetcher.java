/*
 * Opens an HTTP GET connection and hands out its input stream, with a state flag that reads ready
 * when no request is open. openConnection either connects directly or sends the request through a
 * fixed gateway host that receives the real host in an X-Online-Host header. It follows temporary
 * redirects and retries once when a WML page comes back. Callers then call openInputStream, may
 * read getContentLength, and finish with closeConnection.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// HTTP GET helper, either direct or through the WAP gateway proxy
public class HttpFetcher {
   private HttpConnection connection;
   private InputStream stream;
   /**
    * 1 while openConnection runs or after it succeeded, 2 when idle or failed; isReady reports
    * whether it is 2.
    */
   private int state = 2;

   public boolean openConnection(String url, int netMode, KeyValuePair[] headers) {
      state = 1;
      stream = null;
      String target = CommonUtils.urlEncode(url);
      boolean opened = false;

      try {
         // At most two attempts; a redirect undoes its own increment, so redirects do not use one
         // up.
         for (int attempt = 0; attempt < 2; ++attempt) {
            if (connection != null) {
               connection.close();
               connection = null;
            }

            switch (netMode) {
               case 1:
                  connection = (HttpConnection) Connector.open(target, Connector.READ);
                  if (connection == null) {
                     state = 2;
                     return false;
                  }
                  break;
               case 2:
                  int start = target.indexOf("://") + 3;
                  int slash = target.indexOf('/', start);
                  String host = target.substring(start, slash);
                  String path = target.substring(slash + 1);
                  connection = (HttpConnection) Connector.open("http://10.0.0.172/" + path);
                  if (connection == null) {
                     state = 2;
                     return false;
                  }
                  connection.setRequestProperty("X-Online-Host", host);
                  break;
               default:
                  break;
            }
			
            if (headers != null) {
               for (int k = 0; k < headers.length; ++k) {
                  connection.setRequestProperty(headers[k].key, headers[k].value);
               }
            }

            // These headers must be set before getResponseCode, which sends the request.
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Connection", "close");

            // Only 200 and 206 are accepted; 302 restarts with the Location target, and any other
            // code ends with no connection.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK && connection.getResponseCode() != HttpConnection.HTTP_PARTIAL) {
               if (connection.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP) {
                  target = CommonUtils.urlEncode(connection.getHeaderField("location"));
                  --attempt;
                  continue;
               }
               connection.close();
               connection = null;
               break;
            }

            // A WML page means the gateway answered instead of the server; try again
            String contentType = connection.getHeaderField("Content-Type");
            if (contentType != null && contentType.startsWith("text/vnd.wap.wml")) {
               connection.close();
               connection = null;
            } else {
               opened = true;
               break;
            }
         }
      } catch (ConnectionNotFoundException e) {
         // ignore
      } catch (NullPointerException | SecurityException e) {
         // ignore
      } catch (Throwable e) {
         // ignore
      }

      // Every exception above is swallowed, so failures surface only as false here.
      state = opened ? 1 : 2;
      return opened;
   }

   public final long getContentLength() {
      // Stays -1 until openInputStream has produced a stream; after that it reports the
      // connection's length, which may itself be -1.
      return connection == null || stream == null ? -1L : connection.getLength();
   }

   public final InputStream openInputStream() {
      if (connection != null) {
         try {
            // On failure the stream field keeps its previous value, which is null right after
            // openConnection, so callers must check the result.
            stream = connection.openInputStream();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      return stream;
   }

   public boolean closeConnection() {
      if (connection != null) {
         try {
            connection.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         connection = null;
      }

      // Returns true and resets to ready even when no connection was open.
      state = 2;
      return true;
   }

   public final boolean isReady() {
      return state == 2 ? true : false;
   }
}
