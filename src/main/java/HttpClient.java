/*
 * Fetches HTTP resources over one shared HttpConnection, either directly (netMode 1) or through a
 * fixed gateway host that is told the real host in a header. Each request method runs the same
 * loop: open a connection, set headers, read the response code, follow 302 redirects, and discard
 * WAP (and for download also HTML) pages by trying again. download buffers the body into data and
 * then sets loaded; callers read these with isLoaded and getData and reset them with clear. The
 * other request methods return the response InputStream instead. The request methods are
 * synchronized but closeConnection is not, so another thread can close the open connection during
 * a request.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpClient {
   /**
    * True only when the last download finished without an exception and without an early return;
    * clear and the start of each download reset it.
    */
   public final boolean isLoaded() {
      return this.loaded;
   }

   /**
    * Null until a download reads a body, and still null after a download whose reported length was
    * 0, even though loaded is then true.
    */
   public final byte[] getData() {
      return this.data;
   }

   /**
    * After this, isLoaded stays false until another download completes.
    */
   public final void clear() {
      this.data = null;
      this.loaded = false;
   }

   /**
    * Because this method is not synchronized, a timer thread can call it while a request is
    * blocked on the network. Any exception that the close raises in that request lands in one of
    * the request's handlers, which return without a result. The field is nulled in finally, so a
    * failed close still leaves no stale connection.
    */
   public final void closeConnection() {
      try {
         if (this.connection != null) {
            this.connection.close();
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         this.connection = null;
      }
   }

   /**
    * Performs a GET and buffers the body into data, setting loaded at the end; on any failure it
    * returns with loaded false and data null. netMode 1 connects directly and any other value goes
    * through the gateway.
    */
   public final synchronized void download(String url, int netMode) {
      String target = CommonUtils.urlEncode(url);
      // Both are reset before anything can fail, so after a failed call a caller never sees the
      // previous result.
      this.loaded = false;
      this.data = null;
      InputStream stream = null;

      try {
         // At most two attempts, except that a 302 gives its attempt back, so redirects are
         // followed for as long as the server keeps sending them.
         for(int attempt = 0; attempt < 2; ++attempt) {
            // A connection left over from the previous pass is closed before the next one is
            // opened.
            if (this.connection != null) {
               this.connection.close();
               this.connection = null;
            }

            if (netMode == 1) {
               this.connection = (HttpConnection)Connector.open(target, Connector.READ);
               if (this.connection == null) {
                  return;
               }
            } else {
               // go through the gateway and name the real host in X-Online-Host
               int hostStart = target.indexOf("://") + 3;
               int pathStart = target.indexOf(47, hostStart);
               String host = target.substring(hostStart, pathStart);
               String path = target.substring(pathStart + 1);
               this.connection = (HttpConnection)Connector.open((new StringBuffer("http://10.0.0.172/")).append(path).toString(), Connector.READ);
               if (this.connection == null) {
                  return;
               }

               this.connection.setRequestProperty("X-Online-Host", host);
            }

            this.connection.setRequestProperty("Cache-Control", "no-cache");
            this.connection.setRequestMethod("GET");
            // The range covers bytes 0 through 900000, which is 900001 bytes. A server that
            // honours it answers 206, which is accepted alongside 200.
            this.connection.setRequestProperty("Range", "bytes=0-900000");
            this.connection.setRequestProperty("Accept", "*/*");
            this.connection.setRequestProperty("Connection", "close");
            // Any status other than 200, 206 or 302 ends the loop with no connection, so the
            // method returns before loaded is set.
            if (this.connection.getResponseCode() != HttpConnection.HTTP_OK && this.connection.getResponseCode() != HttpConnection.HTTP_PARTIAL) {
               if (this.connection.getResponseCode() != HttpConnection.HTTP_MOVED_TEMP) {
                  this.connection.close();
                  this.connection = null;
                  break;
               }

               // A missing Location header makes location null, and indexOf then throws, which
               // ends the call through the NullPointerException handler. Both branches keep the
               // header text unchanged before it is encoded again.
               String location = this.connection.getHeaderField("location");
               if (location.indexOf("http://") != -1) {
                  target = location;
               } else {
                  target = (new StringBuffer("")).append(location).toString();
               }

               target = CommonUtils.urlEncode(target);
               // Cancels the loop's increment, so a redirect does not use up one of the two
               // attempts.
               --attempt;
            } else {
               String contentType = this.connection.getHeaderField("Content-Type");
               // Content that is neither WML nor HTML is accepted, and the loop ends still holding
               // the connection. A WML or HTML page is dropped and the same URL is requested
               // again. After two such pages the connection is null and the method returns
               // unloaded.
               if (contentType == null || !contentType.startsWith("text/vnd.wap.wml") && !contentType.startsWith("text/html")) {
                  break;
               }

               this.connection.close();
               this.connection = null;
            }
         }

         // Stays 0 when no connection survived the loop.
         int length = 0;
         if (this.connection != null) {
            stream = this.connection.openInputStream();
            // getLength gives -1 when the server sends no length, and the cast keeps that value.
            length = (int)this.connection.getLength();
            this.connection.close();
            this.connection = null;
         }

         // No stream means the loop ended without an accepted response, so loaded stays false.
         if (stream == null) {
            return;
         }

         // A reported length of 0 skips reading, which leaves data null while loaded still becomes
         // true below.
         if (length != 0) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // without a length (-1) the answer is read to its end
            int remaining = length > 0 ? length : Integer.MAX_VALUE;
            int read;
            // Each read is capped by what remains of the declared length. For length 10000, the
            // reads ask for 4096, 4096 and then 1808 bytes. An early end of stream stops the loop
            // and keeps the shorter body.
            while (remaining > 0 && (read = stream.read(chunk, 0, Math.min(chunk.length, remaining))) != -1) {
               buffer.write(chunk, 0, read);
               remaining -= read;
            }

            this.data = buffer.toByteArray();
         }

         stream.close();
      } catch (ConnectionNotFoundException e) {
         (new StringBuffer(String.valueOf(target))).append("\u65e0\u6cd5\u94fe\u63a5\u5230\u670d\u52a1\u5668!").append(e.toString()).toString();
         // Each handler returns before loaded is set, so after any failure the caller sees
         // isLoaded false.
         return;
      } catch (NullPointerException e) {
         (new StringBuffer("")).append(e.toString()).toString();
         return;
      } catch (SecurityException e) {
         (new StringBuffer("\u8054\u7f51\u64cd\u4f5c\u88ab\u7ec8\u6b62")).append(e.toString()).toString();
         return;
      } catch (Throwable e) {
         (new StringBuffer(String.valueOf(target))).append("").append(e.toString()).toString();
         return;
      } finally {
         // Runs on every exit, including the early returns, so no connection stays open after the
         // method.
         if (this.connection != null) {
            try {
               this.connection.close();
            } catch (IOException e) {
            }

            this.connection = null;
         }

      }

      // Reached only when the try block ends without returning, which includes the case of length
      // 0.
      this.loaded = true;
   }

   /**
    * POSTs body as a form-encoded request and returns the response stream, or null on any failure.
    * Unlike the GET methods, it does not follow redirects: any status other than 200 or 206 gives
    * null. A null body throws at body.length and so also gives null.
    */
   public final synchronized InputStream postForStream(String url, int netMode, byte[] body) {
      String target = CommonUtils.urlEncode(url);
      InputStream stream = null;
      boolean bodySent = false;

      try {
         for(int attempt = 0; attempt < 2; ++attempt) {
            if (this.connection != null) {
               this.connection.close();
               this.connection = null;
            }

            if (netMode == 1) {
               this.connection = (HttpConnection)Connector.open(target, Connector.READ_WRITE);
               if (this.connection == null) {
                  return null;
               }
            } else {
               int hostStart = target.indexOf("://") + 3;
               int pathStart = target.indexOf(47, hostStart);
               String host = target.substring(hostStart, pathStart);
               String path = target.substring(pathStart + 1);
               this.connection = (HttpConnection)Connector.open((new StringBuffer("http://10.0.0.172/")).append(path).toString(), Connector.READ_WRITE);
               if (this.connection == null) {
                  return null;
               }

               this.connection.setRequestProperty("X-Online-Host", host);
            }

            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("Cache-Control", "no-cache");
            this.connection.setRequestProperty("Connection", "Keep-Alive");
            this.connection.setRequestProperty("Range", "bytes=0-900000");
            this.connection.setRequestProperty("Accept", "*/*");
            this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The header carries the byte count of body, so body must be exactly the bytes that
            // are sent.
            this.connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            // the body is written on each attempt: a second attempt is a new connection
            if (this.connection != null) {
               bodySent = true;
               if (this.connection != null) {
                  try {
                     // A failure while writing is printed but not rethrown, and the response code
                     // is still read on the same connection.
                     OutputStream out = this.connection.openOutputStream();
                     out.write(body);
                     out.flush();
                     out.close();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }

            if (this.connection.getResponseCode() != HttpConnection.HTTP_OK && this.connection.getResponseCode() != HttpConnection.HTTP_PARTIAL) {
               this.connection.close();
               this.connection = null;
               break;
            }

            String contentType = this.connection.getHeaderField("Content-Type");
            // Only a WML page causes a retry here; an HTML page is returned like any other
            // content.
            if (contentType == null || !contentType.startsWith("text/vnd.wap.wml")) {
               break;
            }

            this.connection.close();
            this.connection = null;
         }

         if (this.connection != null) {
            stream = this.connection.openInputStream();
            this.connection.close();
            this.connection = null;
            return stream;
         }

         return stream;
      } catch (ConnectionNotFoundException e) {
         (new StringBuffer(String.valueOf(target))).append("\u65e0\u6cd5\u94fe\u63a5\u5230\u670d\u52a1\u5668!").append(e.toString()).toString();
         return stream;
      } catch (NullPointerException e) {
         (new StringBuffer("")).append(e.toString()).toString();
         return stream;
      } catch (SecurityException e) {
         (new StringBuffer("\u8054\u7f51\u64cd\u4f5c\u88ab\u7ec8\u6b62")).append(e.toString()).toString();
         return stream;
      } catch (Throwable e) {
         (new StringBuffer(String.valueOf(target))).append("").append(e.toString()).toString();
         return stream;
      } finally {
         if (this.connection != null) {
            try {
               this.connection.close();
            } catch (IOException e) {
            }

            this.connection = null;
         }

      }
   }

   public final synchronized InputStream openStream(String url, int[] ignored, int netMode) {
      String target = CommonUtils.urlEncode(url);
      InputStream stream = null;

      try {
         for(int attempt = 0; attempt < 2; ++attempt) {
            if (this.connection != null) {
               this.connection.close();
               this.connection = null;
            }

            if (netMode == 1) {
               this.connection = (HttpConnection)Connector.open(target, Connector.READ);
               if (this.connection == null) {
                  return null;
               }
            } else {
               int hostStart = target.indexOf("://") + 3;
               int pathStart = target.indexOf(47, hostStart);
               String host = target.substring(hostStart, pathStart);
               String path = target.substring(pathStart + 1);
               // In gateway mode the connection is opened with the default access mode, while the
               // direct branch asks for READ.
               this.connection = (HttpConnection)Connector.open((new StringBuffer("http://10.0.0.172/")).append(path).toString());
               if (this.connection == null) {
                  return null;
               }

               this.connection.setRequestProperty("X-Online-Host", host);
            }

            this.connection.setRequestProperty("Cache-Control", "no-cache");
            this.connection.setRequestProperty("Accept", "*/*");
            this.connection.setRequestProperty("Connection", "close");
            if (this.connection.getResponseCode() != HttpConnection.HTTP_OK && this.connection.getResponseCode() != HttpConnection.HTTP_PARTIAL) {
               if (this.connection.getResponseCode() != HttpConnection.HTTP_MOVED_TEMP) {
                  this.connection.close();
                  this.connection = null;
                  break;
               }

               String location = this.connection.getHeaderField("location");
               if (location.indexOf("http://") != -1) {
                  target = location;
               } else {
                  target = (new StringBuffer("")).append(location).toString();
               }

               target = CommonUtils.urlEncode(target);
               --attempt;
            } else {
               String contentType = this.connection.getHeaderField("Content-Type");
               if (contentType == null || !contentType.startsWith("text/vnd.wap.wml")) {
                  break;
               }

               this.connection.close();
               this.connection = null;
            }
         }

         if (this.connection != null) {
            stream = this.connection.openInputStream();
            this.connection.close();
            this.connection = null;
         }

         // A null result means the loop ended without an accepted response.
         return stream;
      } catch (ConnectionNotFoundException e) {
         (new StringBuffer(String.valueOf(target))).append("\u65e0\u6cd5\u94fe\u63a5\u5230\u670d\u52a1\u5668!").append(e.toString()).toString();
         return stream;
      } catch (NullPointerException e) {
         (new StringBuffer("")).append(e.toString()).toString();
         return stream;
      } catch (SecurityException e) {
         (new StringBuffer("\u8054\u7f51\u64cd\u4f5c\u88ab\u7ec8\u6b62")).append(e.toString()).toString();
         return stream;
      } catch (Throwable e) {
         (new StringBuffer(String.valueOf(target))).append("").append(e.toString()).toString();
         return stream;
      } finally {
         if (this.connection != null) {
            try {
               this.connection.close();
            } catch (IOException e) {
            }

            this.connection = null;
         }

      }
   }

   /**
    * Works like openStream, except that a WML page on the second pass is returned instead of
    * discarded. The caller therefore gets a stream whenever that pass answers 200 or 206.
    */
   public final synchronized InputStream getStream(String url, int netMode) {
      String target = CommonUtils.urlEncode(url);
      InputStream stream = null;

      try {
         for(int attempt = 0; attempt < 2; ++attempt) {
            if (this.connection != null) {
               this.connection.close();
               this.connection = null;
            }

            if (netMode == 1) {
               this.connection = (HttpConnection)Connector.open(target, Connector.READ);
               if (this.connection == null) {
                  return null;
               }
            } else {
               int hostStart = target.indexOf("://") + 3;
               int pathStart = target.indexOf(47, hostStart);
               String host = target.substring(hostStart, pathStart);
               String path = target.substring(pathStart + 1);
               this.connection = (HttpConnection)Connector.open((new StringBuffer("http://10.0.0.172/")).append(path).toString());
               if (this.connection == null) {
                  return null;
               }

               this.connection.setRequestProperty("X-Online-Host", host);
            }

            this.connection.setRequestProperty("Cache-Control", "no-cache");
            this.connection.setRequestProperty("Accept", "*/*");
            this.connection.setRequestProperty("Connection", "close");
            if (this.connection.getResponseCode() != HttpConnection.HTTP_OK && this.connection.getResponseCode() != HttpConnection.HTTP_PARTIAL) {
               if (this.connection.getResponseCode() != HttpConnection.HTTP_MOVED_TEMP) {
                  this.connection.close();
                  this.connection = null;
                  break;
               }

               String location = this.connection.getHeaderField("location");
               if (location.indexOf("http://") != -1) {
                  target = location;
               } else {
                  target = (new StringBuffer("")).append(location).toString();
               }

               target = CommonUtils.urlEncode(target);
               --attempt;
            } else {
               String contentType = this.connection.getHeaderField("Content-Type");
               // For example, a WML page on attempt 0 is dropped, and the next 200 or 206 answer
               // is kept, including one that comes after a redirect, because a redirect on attempt
               // 1 leaves attempt at 1.
               if (contentType == null || !contentType.startsWith("text/vnd.wap.wml") || attempt == 1) {
                  break;
               }

               this.connection.close();
               this.connection = null;
            }
         }

         if (this.connection != null) {
            stream = this.connection.openInputStream();
            this.connection.close();
            this.connection = null;
         }

         return stream;
      } catch (ConnectionNotFoundException e) {
         (new StringBuffer(String.valueOf(target))).append("\u65e0\u6cd5\u94fe\u63a5\u5230\u670d\u52a1\u5668!").append(e.toString()).toString();
         return stream;
      } catch (NullPointerException e) {
         (new StringBuffer("")).append(e.toString()).toString();
         return stream;
      } catch (SecurityException e) {
         (new StringBuffer("\u8054\u7f51\u64cd\u4f5c\u88ab\u7ec8\u6b62")).append(e.toString()).toString();
         return stream;
      } catch (Throwable e) {
         (new StringBuffer(String.valueOf(target))).append("").append(e.toString()).toString();
         return stream;
      } finally {
         if (this.connection != null) {
            try {
               this.connection.close();
            } catch (IOException e) {
            }

            this.connection = null;
         }

      }
   }

   /**
    * Shared by the request methods and closeConnection. Each request method nulls it before
    * returning, so a non-null value means a request is in progress.
    */
   private HttpConnection connection = null;
   private boolean loaded = false;
   private byte[] data;
}
