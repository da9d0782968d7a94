/*
 * Holds a Type and Status pair with plain accessors and no annotations, so Gson matches them by
 * field name.
 */
package com.galritra.entity;

public class UserStatusEntity {
    private String Type;
    private int Status;

    public void setType(String Type) {
        this.Type = Type;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getType() {
        return Type;
    }

    public int getStatus() {
        return Status;
    }
}
