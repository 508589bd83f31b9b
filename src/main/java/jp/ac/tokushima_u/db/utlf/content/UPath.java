/*
 * Sequence of keys for UTLF.getNodeObjectList; the array is stored and returned as given.
 */
package jp.ac.tokushima_u.db.utlf.content;

public class UPath
{
  String[]	keys;

  public UPath(String... k) {
    keys	= k;
  }

  public String[]	getKeys() {
    return keys;
  }
}
