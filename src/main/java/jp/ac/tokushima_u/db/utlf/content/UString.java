/*
 * Wraps the text of a String element; toString returns it unchanged.
 */
package jp.ac.tokushima_u.db.utlf.content;

public class UString extends UObject
{
  String	text;

  public UString(String t) {
    text	= t;
  }

  public String	toString() {
    return text;
  }
}
