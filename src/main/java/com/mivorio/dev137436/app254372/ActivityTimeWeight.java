/*
 * Immutable value holding a component name, a long time and a float weight, with field-by-field
 * equality, a matching hash and a readable dump. A null component is allowed, and equals and
 * hashCode treat two null components as equal.
 */
package com.mivorio.dev137436.app254372;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {

  public ActivityTimeWeight(ComponentName componentname, long l, float f)
  {
    component = componentname;
    time = l;
    weight = f;
  }

  /**
   * ComponentName.unflattenFromString returns null for a string it cannot parse, so a malformed
   * string yields an instance whose component is null rather than an exception.
   */
  public ActivityTimeWeight(String s, long l, float f)
  {
    this(ComponentName.unflattenFromString(s), l, f);
  }

  @Override
  public final boolean equals(Object obj)
  {
    if(this == obj)
      return true;
    if(obj == null)
      return false;
    if(getClass() != obj.getClass())
      return false;
    ActivityTimeWeight other = (ActivityTimeWeight)obj;
    if(component == null)
    {
      if(other.component != null)
        return false;
    } else
    if(!component.equals(other.component))
      return false;
    if(time != other.time)
      return false;
    // Comparing raw float bits means NaN equals NaN, but 0.0f and -0.0f differ, which keeps equals
    // consistent with hashCode.
    if(Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
      return false;
    return true;
  }

  @Override
  public final int hashCode()
  {
    int i = 0;
    if(component != null)
      i = component.hashCode();
    // Example: null component, time 0 and weight 0.0f give (31*(0+31)+0)*31+0 = 29791.
    return ((31 * (i + 31) + (int)(time ^ time >>> 32)) * 31 + Float.floatToIntBits(weight));
  }

  @Override
  public final String toString()
  {
    StringBuilder stringbuilder = new StringBuilder();
    stringbuilder.append("[");
    stringbuilder.append("; activity:").append(component);
    stringbuilder.append("; time:").append(time);
    // BigDecimal prints the float's exact binary value, so a weight of 0.1f appears as
    // 0.100000001490116119384765625.
    stringbuilder.append("; weight:").append(new BigDecimal(weight));
    stringbuilder.append("]");
    return stringbuilder.toString();
  }

  public final ComponentName component;
  public final long time;
  public final float weight;
}
