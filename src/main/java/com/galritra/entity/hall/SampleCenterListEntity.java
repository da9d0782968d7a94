package com.galritra.entity.hall;

import java.util.List;

/**
 * A page of the sample centre.
 */
public class SampleCenterListEntity {
    public List<SampleCenterEntity> SampleCenterList;
}
