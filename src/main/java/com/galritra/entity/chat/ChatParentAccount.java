/*
 * Holds one supplier's company info plus a flag saying whether this is the primary account, filled
 * from JSON by Gson through the two key names given in the annotations; the accessors only read
 * and write these fields.
 */
package com.galritra.entity.chat;

import com.google.gson.annotations.SerializedName;
import com.galritra.entity.compInfo.CompInfo;

public class ChatParentAccount {
    @SerializedName("SupplierInfoModel")
    private CompInfo SupplierInfoModel;
    @SerializedName("isPrimaryAccount")
    private boolean isPrimaryAccount;

    public CompInfo getSupplierInfoModel() {
        return SupplierInfoModel;
    }

    public void setSupplierInfoModel(CompInfo SupplierInfoModel) {
        this.SupplierInfoModel = SupplierInfoModel;
    }

    public boolean isIsPrimaryAccount() {
        return isPrimaryAccount;
    }

    public void setIsPrimaryAccount(boolean isPrimaryAccount) {
        this.isPrimaryAccount = isPrimaryAccount;
    }
}
