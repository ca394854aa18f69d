/*
 * Turns a distance into text in a process-wide unit system, metric by default. The unit comes from
 * a preference: LONGEST and SHORTEST take the system's fixed largest or smallest unit, while NONE
 * scans its units for one in which the value reaches 1. A caller-supplied Formatter then renders
 * value and unit, with the built-in one used when none is given.
 */
package app.geo;

import java.util.Locale;
import meter.units.DistanceUnit;
import meter.units.UnitSystem;

public class UnitFormatter
{
  public enum DistancePreference { NONE, SHORTEST, LONGEST };

  private static UnitSystem unitSystem = UnitSystem.METRIC;

  public interface Formatter
  {
    public String format(double distance, DistanceUnit unit);
  };


  private static final Formatter defaultFormatter = new Formatter()
  {
    public String format(double distance, DistanceUnit unit)
    {
      String ret;
      double distancem = unit.toUnit(distance);
      // Example: 12.34 in a unit other than the smallest renders as "12.3" plus the symbol; in the
      // smallest unit, or from 100 upward, no decimals are shown.
      if ((distancem < 100.0) && !unitSystem.getSmallestUnit().equals(unit))
      {
        ret = String.format("%.1f %s",distancem, unit.getSymbol());
      } else {
        ret = String.format("%.0f %s",distancem, unit.getSymbol());
      }

      return ret;
    } };



  public static String formatDistance(double distance)
  {
    return formatDistanceIn(distance, DistancePreference.NONE);
  }

  public static String formatDistanceIn(double distance, DistancePreference preference)
  {
    return formatDistanceWith(distance, preference, null);
  }

  public static String formatDistanceWith(double distance, DistancePreference preference, Formatter formatter)
  {
    DistanceUnit pick = pickUnit(distance, preference);
    if (pick == null)
    {
      pick = DistanceUnit.METER;
    }

    if (formatter == null)
    {
      formatter = defaultFormatter;
    }

    return formatter.format(distance, pick);
  }

  public static UnitSystem getUnitSystem()
  {
    return unitSystem;
  }

  private static DistanceUnit pickUnit(double distance, DistancePreference preference)
  {
    if (preference == null)
    {
      preference = DistancePreference.NONE;
    }

    switch (preference)
    {

    case LONGEST:

      return unitSystem.getLargestUnit();

    case SHORTEST:

      return unitSystem.getSmallestUnit();

    default:

      DistanceUnit[] units = unitSystem.getUnits();
      DistanceUnit prev = null;

      // Scans from the last element down and returns the first unit where the converted value is
      // at least 1; if none qualifies, the loop ends on element 0.
      for (int i = units.length-1; i >= 0; i--)
      {
        prev = units[i];
        if (prev.toUnit(distance) >= 1.0)
        {
          return prev;
        }
      }

      return prev;
    }
  }

  public static void setUnitSystemByName(String unit)
  {
    // Case does not matter; an unknown name makes valueOf throw, and null resets to metric.
    setUnitSystem((unit != null) ? UnitSystem.valueOf(unit.toUpperCase(Locale.ROOT)) : null);
  }

  public static void setUnitSystem(UnitSystem system)
  {
    if (system != null)
    {
      unitSystem = system;
    } else {
      unitSystem = UnitSystem.METRIC;
    }
  }

}
