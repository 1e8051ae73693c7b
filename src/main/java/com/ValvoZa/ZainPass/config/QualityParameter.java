package com.ValvoZa.ZainPass.config;

import java.util.ArrayList;

/**
 * Scoring of one measured parameter: its weight in the overall score and its grade list, the
 * thresholds a measured value must reach for each score.
 */
public final class QualityParameter
{
    private final float weight;
    private final ArrayList<ScoreThreshold> gradeList = new ArrayList<ScoreThreshold>();

    QualityParameter(float weight)
    {
        this.weight = weight;
    }

    public final float getWeight()
    {
        return weight;
    }

    public final ArrayList<ScoreThreshold> getGradeList()
    {
        return gradeList;
    }
}
