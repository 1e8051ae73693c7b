package com.ValvoZa.ZainPass.Util;

import com.ValvoZa.ZainPass.measurement.LocationSample;

import java.io.Serializable;
import java.util.ArrayList;

public final class Measurement implements Serializable
{
    public long                 startTime;
    public long                 endTime;
    public double[][]           firstSamples;
    public double[][]           secondSamples;
    public double[][]           thirdSamples;
    public String               ssid;
    public String               bssid;
    public String               capabilities;
    public double               score;
    public LocationSample		startLocation;
    public LocationSample		endLocation;
    public ArrayList            firstList;
    public ArrayList            secondList;
    
    public Measurement()
    {
        // all rows share one zero-filled array
        double[] zeros = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        this.firstSamples = new double[2][];
        this.firstSamples[0] = zeros;
        this.firstSamples[1] = zeros;
        this.secondSamples = new double[2][];
        this.secondSamples[0] = zeros;
        this.secondSamples[1] = zeros;
        this.thirdSamples = new double[2][];
        this.thirdSamples[0] = zeros;
        this.thirdSamples[1] = zeros;
        this.ssid = "";
        this.bssid = "";
        this.capabilities = "";
        this.score = 0.0;
        this.startLocation = new LocationSample("", "", 0, 0);
        this.endLocation = new LocationSample("", "", 0, 0);
        this.firstList = new ArrayList();
        this.secondList = new ArrayList();
    }
    
    public Measurement(long startTime, long endTime, double[][] firstSamples, 
            double[][] secondSamples, double[][] thirdSamples, String ssid, String bssid, 
            String capabilities, double score, LocationSample startLocation, LocationSample endLocation,
            ArrayList firstList, ArrayList secondList)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.firstSamples = firstSamples;
        this.secondSamples = secondSamples;
        this.thirdSamples = thirdSamples;
        this.ssid = ssid;
        this.bssid = bssid;
        this.capabilities = capabilities;
        this.score = score;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.firstList = firstList;
        this.secondList = secondList;
    }
}
