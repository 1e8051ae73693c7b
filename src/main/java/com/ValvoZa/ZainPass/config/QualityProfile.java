package com.ValvoZa.ZainPass.config;

import java.util.ArrayList;

/**
 * How test results are judged: the quality bands of the overall score, the requirements of each
 * kind of use, and the parameters of the manual test.
 */
public final class QualityProfile
{
    private final ArrayList<QualityRange> rangeList = new ArrayList<QualityRange>();
    private final ArrayList<ApplicationRequirement> applicationList = new ArrayList<ApplicationRequirement>();
    private final TestParams manualTestParams = new TestParams();

    public final ArrayList<QualityRange> getRangeList()
    {
        return rangeList;
    }

    public final ArrayList<ApplicationRequirement> getApplicationList()
    {
        return applicationList;
    }

    public final TestParams getManualTestParams()
    {
        return manualTestParams;
    }
}
