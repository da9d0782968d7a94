/*
 * Plain holder for one ledger line: a name, a date string, a type label, an integer amount and an
 * integer source code, all set and read through setters and getters.
 */
package com.galritra.entity;

public class RecordEntry {
    /**
     * CreateTime : 2016-02-18
     * type : 收入
     * Number : 50
     * SourceType : 1
     */

    private String Name;
    private String CreateTime;
    private String type;
    /**
     * An int, so fractional amounts cannot be held.
     */
    private int Number;
    private int SourceType;

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNumber(int Number) {
        this.Number = Number;
    }

    public void setSourceType(int SourceType) {
        this.SourceType = SourceType;
    }

    public String getName() {
        return Name;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getType() {
        return type;
    }

    public int getNumber() {
        return Number;
    }

    public int getSourceType() {
        return SourceType;
    }
}
