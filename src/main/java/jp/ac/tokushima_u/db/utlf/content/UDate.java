/*
 * Holds a calendar day parsed from ISO yyyy-MM-dd text, or taken from a zoned time in that time's
 * own zone; getText writes it back in the same ISO form.
 */
package jp.ac.tokushima_u.db.utlf.content;

import java.time.LocalDate;
import java.time.ZonedDateTime;

public class UDate extends UObject
{
  LocalDate	day;

  public UDate(String text) {
    day	= LocalDate.parse(text);
  }

  public UDate(ZonedDateTime time) {
    day	= time.toLocalDate();
  }

  public boolean	isDate() {
    return true;
  }

  public String	getText() {
    return day.toString();
  }

  public int	compareTo(UDate date) {
    return day.compareTo(date.day);
  }

  public String	toString() {
    return getText();
  }
}
