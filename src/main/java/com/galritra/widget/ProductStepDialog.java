/*
 * Shows a centered dialog listing tiered batch prices, with one quantity range and price per row
 * under a title row. setContent copies the list and inserts a blank entry at index 0 as the header
 * placeholder. It then builds the dialog and adapter at once. show sizes and displays the dialog,
 * so setContent must come first or dlg is still null. The context must be an Activity, since show
 * reads its window manager.
 */
package com.galritra.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.entity.BatchPrice;

import java.util.ArrayList;
import java.util.List;

public class ProductStepDialog {

	private Context context;

	private LinearLayout layout;

	private ListView listView;

	private Dialog dlg;

	private List<BatchPrice> batchPrices;
	
	private String title="";
	
	private String text="";
	
	private String currency;
	
	


	public ProductStepDialog(Context context) {
		this.context = context;
		title = context.getResources().getString(R.string.product_step_title);
		text = context.getResources().getString(R.string.up_price);
	}

	public ProductStepDialog setContent(List<BatchPrice> batchPrices, String currency) {
		// Copying keeps the caller's list free of the inserted header entry.
		this.batchPrices = new ArrayList<BatchPrice>(batchPrices);
		this.batchPrices.add(0,new BatchPrice());
		this.currency = currency;
		showChangeRoomDialog();
		return this;
	}

	private void showChangeRoomDialog() {
		dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.batch_step_dialog,
				null);
		if (layout != null) {
			listView = (ListView) layout.findViewById(R.id.list);
			listView.setAdapter(new VelocityQuickAdapter<BatchPrice>(context,
					R.layout.batch_step_item, batchPrices) {
				@Override
				public <T> void convert(VelocityBaseAdapter.ViewHolder holder, T t, int position) {
					 TextView textView = (TextView) holder.findViewById(R.id.batch_text);
					// Row 0 is the inserted placeholder, so it shows the title in black and an
					// empty price instead of its fields.
					if (position==0) {
						
						textView.setTextColor(context.getResources().getColor(R.color.black));
						holder.setText(R.id.batch_text, title);
						holder.setText(R.id.price_text, "");
					}else{
						textView.setTextColor(context.getResources().getColor(R.color.num));
						BatchPrice batchPrice = (BatchPrice) t;
						// A max of zero marks an open-ended tier. A min of 100 yields 100 followed
						// by the up_price text and a colon, while a min of 10 and a max of 50
						// yield "10-50:".
						if (batchPrice.getMaxNum()==0) {
							holder.setText(R.id.batch_text, batchPrice
									.getMinNum() +text+ ":");
						}else{
							holder.setText(R.id.batch_text, batchPrice
									.getMinNum() + "-" + batchPrice.getMaxNum() + ":");
						}
						
						holder.setText(R.id.price_text, currency + batchPrice.getPrice());
					}
					
				}
			});
		}
	}

	public void show() {
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);
		lp.gravity = Gravity.CENTER;
		// The dialog takes 80 percent of the display width, so a width of 1080 pixels gives 864.
		lp.width = (int) (size.x * 0.8);
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	public void dismiss() {
		dlg.dismiss();
	}

}
