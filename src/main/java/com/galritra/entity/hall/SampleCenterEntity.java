package com.galritra.entity.hall;

import java.util.List;

/**
 * A free sample of the sample centre.
 */
public class SampleCenterEntity {
    public long SampleID;
    public String SampleName;
    public String SampleImg;
    public int SampleCount;
    public double BasePrice;
    public List<String> AreaList;
}
