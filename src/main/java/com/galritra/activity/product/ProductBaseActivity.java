/*
 * Shows a generic paged product list with pull-to-refresh at both ends. Pulling down, and the
 * first load in initView, reset to page 1 and replace the rows. Pulling up appends the next page.
 * GetProductTast fetches the current page in the background. On a code-0 reply it adds the rows,
 * notifies the adapter and moves page on by one. Subclasses can override setGetProductTask and
 * doInBackground to use another request. The "id" intent extra is sent with each request.
 */
package com.galritra.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.adapter.ProductBaseStepAdapter;
import com.galritra.entity.OstateEntityList;
import com.galritra.entity.ProductBaseEntity;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ProductBaseActivity<T extends ProductBaseEntity> extends SwipeBackActivity {

	private PullToRefreshListView productList;
	protected ProductBaseStepAdapter adapter;
	/**
	 * One-based number of the next page to request. It goes up only after a page loads
	 * successfully.
	 */
	protected int page = 1;
    protected static final int pageSize = 10;
	/**
	 * Shared with the adapter, and changed in place so notifyDataSetChanged picks up the changes.
	 */
	private List<T> products = new ArrayList<>();
	protected String id;
    private Context mcontext = this;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiang_guan_sp_layout);
		setNavigationTitle(R.string.listofgoods);
        id = getIntent().getStringExtra("id");
		initView();
	}

	protected void initView() {
		productList = (PullToRefreshListView) findViewById(R.id.activity_choose_product_listview);
		adapter = new ProductBaseStepAdapter<T>(this, products);
		productList.setAdapter(adapter);
		// BOTH turns on pull-down, which reloads, and pull-up, which loads the next page.
		productList.setMode(PullToRefreshBase.Mode.BOTH);
		productList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				setGetProductTask(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				setGetProductTask(false);
			}
		});
        // Initial load, started after the adapter and listeners are set.
        setGetProductTask(true);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mcontext, ShowByGetUrlAndNameActivity.class);
                // PullToRefreshListView puts its refresh header at position 0, so position i maps
                // to products index i-1. Tapping the first product gives i=1 and products.get(0).
                // Its product ID is appended to the detail page address.
                intent.putExtra("url", "http://oc.store.example/Product/Detail/" + products.get(i-1).getProductID());
                startActivity(intent);
            }
        });

	}

    protected boolean isLoginRequired(){
        return false;
    }

	protected void setGetProductTask(boolean isClean) {
		new GetProductTast(isClean).execute();
	}

    protected class GetProductTast extends AsyncTask<Object, Object, String> {
		private Boolean isClean;

		public GetProductTast(boolean isClean) {
			this.isClean = isClean;
			// page is reset here, on the calling thread, before the task runs. The old rows are
			// cleared only when a good reply arrives, so a failed reload keeps them on screen.
			if (isClean) {
				page = 1;
			}
		}

		/**
		 * Leaves page as it is, so the task fetches the next page and appends it.
		 */
		public GetProductTast() {
			isClean = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.footer_loading_text));
		}

		@Override
		protected String doInBackground(Object... params) throws UnsupportedEncodingException {
			String str = null;
			try {
				// Sends id, the page number and a page size of 10, all as strings. An exception
				// leaves str null, which onPostExecute treats as no data.
				str = GalriTraCommon.getGalriTraInfo().GetProductInfoList(id, page + "", 10 + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String str) {
			if (!StringHelper.isNullOrEmpty(str)) {
				Log.d("ChooseProductActivity", "GetProductTast S : " + str);
				try {
					OstateEntityList<T> ostateEntityList = OstateEntityList.getOstateEntityList(str, new ProductBaseEntity());
					// On a null list or a non-zero code, nothing changes and page stays, so the
					// next pull retries the same page. Example: after pages 1 and 2 page is 3,
					// then a pull-down sets it to 1 and a good reply clears the rows, adds page 1
					// and makes page 2.
					if (null != ostateEntityList && ostateEntityList.code == 0) {
						if (isClean) {
							products.clear();
						}
						products.addAll(ostateEntityList.objs);
						adapter.notifyDataSetChanged();
						page++;
					}
					// Each branch ends the refresh animation and hides the dialog, so the list
					// never stays in its loading state.
					productList.onRefreshComplete();
					hideProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					productList.onRefreshComplete();
					hideProgressDialog();
				}
			} else {
				productList.onRefreshComplete();
				hideProgressDialog();
			}
		}
	}

}
