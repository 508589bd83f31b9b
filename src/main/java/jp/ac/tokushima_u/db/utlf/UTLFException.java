/*
 * Checked exception for UTLF parse, lookup and retrieval failures, carrying a message only.
 */
package jp.ac.tokushima_u.db.utlf;

public class UTLFException extends Exception
{
  public UTLFException(String message) {
    super(message);
  }
}
