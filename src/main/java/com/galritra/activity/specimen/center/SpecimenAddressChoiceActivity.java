/*
 * Reuses the address list of AddressChoiceActivity, but a tap on an item reopens
 * SpecimenApplyGetActivity with that address. It also passes on the SampleDetail, comInfo and
 * SampleID extras it was started with, then finishes itself.
 */
package com.galritra.activity.specimen.center;

import android.content.Intent;

import com.galritra.activity.order.AddressChoiceActivity;

import java.io.Serializable;

public class SpecimenAddressChoiceActivity extends AddressChoiceActivity {


    @Override
    protected void onViewItemClick(int position) {
        Intent intent = new Intent(SpecimenAddressChoiceActivity.this, SpecimenApplyGetActivity.class);
        intent.putExtra("address", (Serializable)adapter.getData().get(position));
        intent.putExtra("SampleDetail", getIntent().getSerializableExtra("SampleDetail"));
        intent.putExtra("comInfo", getIntent().getSerializableExtra("comInfo"));
        intent.putExtra("SampleID", getIntent().getSerializableExtra("SampleID"));
        startActivity(intent);
        // Finishing removes this picker from the back stack.
        finish();
    }
}
