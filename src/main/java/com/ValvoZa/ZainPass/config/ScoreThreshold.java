/*
 * Holds a minimum score with its threshold and rate unit, and orders instances by minimum score
 * alone.
 */
package com.ValvoZa.ZainPass.config;

public final class ScoreThreshold implements Comparable<ScoreThreshold>
{
  private int minScore;
  private float minThreshold;
  private RateUnit unit;
  
  ScoreThreshold(float minThreshold, int minScore, RateUnit unit)
  {
    this.minThreshold = minThreshold;
    this.minScore = minScore;
    this.unit = unit;
  }
  
  /**
   * Equal scores compare as 0 even when threshold or unit differ; for example, scores 3 and 5 give
   * -1.
   */
  public final int compareTo(ScoreThreshold threshold)
  {
    if (equals(threshold)) {
      return 0;
    }
    if (minScore < threshold.minScore) {
      return -1;
    }
    if (minScore > threshold.minScore) {
      return 1;
    }
    return 0;
  }
  
  public final int getMinScore()
  {
    return minScore;
  }
  
  public final float getMinThreshold()
  {
    return minThreshold;
  }
  
  public final RateUnit getUnit()
  {
    return unit;
  }
}
