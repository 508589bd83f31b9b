/*
 * String helpers: a text is valid only when it is non-null and non-empty, URL encoding uses UTF-8,
 * and integer parsing throws NumberFormatException on bad text.
 */
package jp.ac.tokushima_u.db.common;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class TextUtility
{
  public static boolean	textIsValid(String text) {
    return (text != null) && !text.isEmpty();
  }

  public static String	textURLEncode(String text) {
    return URLEncoder.encode(text,StandardCharsets.UTF_8);
  }

  public static int	textToInteger(String text) {
    return Integer.parseInt(text);
  }
}
