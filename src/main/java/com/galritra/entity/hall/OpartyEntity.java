package com.galritra.entity.hall;

/**
 * An event (party) of a hall. Status 2 means registration is closed.
 */
public class OpartyEntity {
    public long PartyID;
    public String PartyName;
    public String PartyImage;
    public String HoldAddress;
    public String HoldTime;
    public String SignBegin;
    public String SignEnd;
    public int SignCount;
    public int Status;
    public String StatusRemark;
}
