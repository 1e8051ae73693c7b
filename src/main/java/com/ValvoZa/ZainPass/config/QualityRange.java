package com.ValvoZa.ZainPass.config;

/**
 * A named quality band ("Excellent", "Good", ...) reached from a minimum overall score.
 * Ordered by minimum score.
 */
public final class QualityRange implements Comparable<QualityRange>
{
    private final int minimumScore;
    private final String rangeValue;

    QualityRange(int minimumScore, String rangeValue)
    {
        this.minimumScore = minimumScore;
        this.rangeValue = rangeValue;
    }

    public final int getMinimumScore()
    {
        return minimumScore;
    }

    public final String getRangeValue()
    {
        return rangeValue;
    }

    @Override
    public final int compareTo(QualityRange other)
    {
        return minimumScore < other.minimumScore ? -1 : (minimumScore > other.minimumScore ? 1 : 0);
    }
}
