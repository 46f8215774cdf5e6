/*
 * Two fixed lookup tables map a MIME type string to a file extension, one for image types and one
 * for video types. Both maps are wrapped as unmodifiable, so put or remove on them throws
 * UnsupportedOperationException. get() on a type that is not listed returns null.
 */
package jp.co.calronex.kbcapp.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * MIMETYPE Utils
 */
public class MyMimeTypeUtils {
  /**
   * image/*の場合
   */
  public static final Map IMAGE_MAP = Collections.unmodifiableMap(
      new HashMap() {
          {
              // Keys match exactly and case-sensitively: get("image/jpeg") returns "jpg", but
              // "image/JPEG" returns null.
              this.put("image/bmp", "bmp");
              this.put("image/gif", "gif");
              this.put("image/vnd.microsoft.icon", "ico");
              this.put("image/jpeg", "jpg");
              this.put("image/png", "png");
              this.put("image/svg+xml", "svg");
              this.put("image/tiff", "tif");
              this.put("image/webp", "webp");
          }
      }
  );

  public static final Map VIDEO_MAP = Collections.unmodifiableMap(
      new HashMap() {
          {
              this.put("video/x-msvideo", "avi");
              this.put("video/mpeg", "mpeg");
              this.put("video/ogg", "ogv");
              this.put("video/mp2t", "ts");
              this.put("video/webm", "webm");
              this.put("video/3gpp", "3gp");
              this.put("video/3gpp2", "3g2");
              // This key sits in the application family yet is kept in the video table.
              this.put("application/x-shockwave-flash", "swf");
              this.put("video/mp4", "mp4");
              this.put("video/quicktime", "mov");
          }
      }
  );
}
