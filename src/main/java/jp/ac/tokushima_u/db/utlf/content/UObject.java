/*
 * Base of UTLF values; of the shown subclasses only UDate answers isDate true, and asDate throws
 * ClassCastException on any other.
 */
package jp.ac.tokushima_u.db.utlf.content;

public abstract class UObject
{
  public boolean	isDate() {
    return false;
  }

  public UDate	asDate() {
    return (UDate)this;
  }
}
