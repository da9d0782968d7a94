package com.galritra.entity.hall;

import java.util.List;

/**
 * A page of the experience-hall list.
 */
public class HallListEntity {
    public List<HallEntity> HallList;
}
