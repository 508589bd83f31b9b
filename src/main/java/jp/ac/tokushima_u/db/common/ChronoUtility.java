/*
 * Gives the current moment as a date-time fixed at UTC offset zero.
 */
package jp.ac.tokushima_u.db.common;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public class ChronoUtility
{
  public static ZonedDateTime	nowAsUTCDateTime() {
    return ZonedDateTime.now(ZoneOffset.UTC);
  }
}
