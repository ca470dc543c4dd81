package be.jalrato.daisyonlineandroid.app.core.service.daisy.model;

/**
 * A SMIL clock value, kept as a number of seconds. ClockValueConverter reads and writes its text
 * form.
 */
public class ClockValue
{

  private final float totalInSeconds;

  public ClockValue(float totalInSeconds)
  { this.totalInSeconds = totalInSeconds;
  }

  public float getTotalInSeconds()
  { return totalInSeconds;
  }
}
