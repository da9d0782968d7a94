/*
 * Feeds a mixed list of three row kinds: supplier rows, rotating image banners and scrolling text
 * advertisements, chosen from each entity's type. getViewHolder maps the type to a layout and a
 * bind method. Supplier rows open a chat or a company page when tapped. Both advertisement kinds
 * send their link to advertisementClick, which starts either a web page or an in-app screen parsed
 * from the link. The image click listener reads the cycleViewPager field, which each banner bind
 * overwrites, so it refers to the most recently bound banner.
 */
package com.galritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.exhibition.TrendsActivity;
import com.galritra.activity.oconnect.ShowOconnectMain;
import com.galritra.activity.specimen.center.SpecimenCenterListActivity;
import com.galritra.activity.specimen.center.SpecimenDetailActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.constant.AdvertisementType;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.RecommendEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.cycletextview.CycleViewText;
import com.galritra.widget.CircleImageView;
import com.galritra.widget.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

public class RecommendTabAdapter extends VelocityBaseAdapter<RecommendEntity>
{
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Request code passed with each ChatMainActivity start.
	 */
	private final int CHATMAIN_RESOULT = 3004;
	/**
	 * Must equal the number of distinct values getItemViewType returns (0, 1 and 2).
	 */
	private final int TYPECOUNT = 3;
	private final int ENTERPRISE = 0;
	private final int ADIMG = 1;
	private final int ADTEXT = 2;
	private CycleViewPager cycleViewPager;// 图片滚动

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener()
	{

		@Override
		public void onImageClick(String info, int position, View imageView)
		{
			// Clicks act only while the pager is in cycle mode, which bindEnterpriseImgView turns
			// on.
			if (cycleViewPager.isCycle())
			{
				advertisementClick(info);
			}

		}

	};

	public RecommendTabAdapter(Context context)
	{
		super(context);
	}

	@Override
	public int getItemViewType(int position)
	{
		int currentType = 0;
		// Type 999 and any unknown type render as a supplier row, 1 as an image banner and 2 as a
		// text banner; for example, type 7 gives ENTERPRISE.
		switch (datas.get(position).getType())
		{
		case 999:
			currentType = ENTERPRISE;
			break;
		case 1:
			currentType = ADIMG;
			break;
		case 2:
			currentType = ADTEXT;
			break;
		default:
			currentType = ENTERPRISE;
			break;
		}
		return currentType;
	}

	@Override
	public int getViewTypeCount()
	{
		return TYPECOUNT;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position)
	{
		ViewHolder holder = null;
		// Each case pairs a layout with its binder; a type outside 0 to 2 would leave holder null,
		// but getItemViewType returns only these three values.
		int page = getItemViewType(position);
		switch (page)
		{
		case ENTERPRISE:
			holder = ViewHolder.get(context, convertView, parent, R.layout.show_comm_listview_item);
			bindEnterpriseView(holder, getItem(position));
			break;
		case ADIMG:
			holder = ViewHolder.get(context, convertView, parent, R.layout.show_comm_listview_img_item);
			bindEnterpriseImgView(holder, getItem(position));

			break;
		case ADTEXT:
			holder = ViewHolder.get(context, convertView, parent, R.layout.show_comm_listview_text_item);
			bindEnterpriseTextView(holder, getItem(position));
			break;
		}
		return holder;
	}

	private void bindEnterpriseView(ViewHolder hv, final RecommendEntity entity)
	{
		CircleImageView recommheader = (CircleImageView) hv.findViewById(R.id.recommheader);
		ImageView recomm_item_img = (ImageView) hv.findViewById(R.id.recomm_item_img);
		TextView recomm_name = (TextView) hv.findViewById(R.id.recomm_name);
		TextView oconnect_act_item_lx = (TextView) hv.findViewById(R.id.oconnect_act_item_lx);
		TextView recomm_act_item_add = (TextView) hv.findViewById(R.id.recomm_act_item_add);
		ImageView recommchat_img = (ImageView) hv.findViewById(R.id.recommchat_img);
		RelativeLayout recomm_act_item_rlay = (RelativeLayout) hv.findViewById(R.id.recomm_act_item_rlay);

		// The supplier picture, avatar, name, categories and supplier name all come from the
		// entity's supplier info; converToString joins the categories with spaces.
		GalritraCenter.getInstance().helper.setOconnectDefaultImage(
				entity.getSupplierInfolist().getSupplierfaceimg(),
				recomm_item_img,
				imageLoader,
				ImageOptionsBuilder.getInstance().getRecommendOptions());
		recommheader.setRemoteImageURL(entity.getSupplierInfolist().getUserfaceimg());
		recomm_name.setText(entity.getSupplierInfolist().getUserName());
		oconnect_act_item_lx.setText(converToString(entity.getSupplierInfolist().getCatdsName()));
		recomm_act_item_add.setText(entity.getSupplierInfolist().getSupplierName());
		// The chat click handler reads the user id back from this tag.
		recommchat_img.setTag(entity.getSupplierInfolist().getFindUid());

		recommchat_img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				final String sid = v.getTag().toString();
				SQLiteDatabase dbDatabase = DBHelper.getInstance(context).getReadableDatabase();

				UserTable userTable = new UserTable(dbDatabase);
				// A user already in the local user table opens the chat at once; otherwise the
				// user is first fetched from the server. The context must be an Activity, because
				// it is cast to start the chat for a result.
				if (userTable.query(sid) != null)
				{
					Login user = userTable.query(sid);
					// A non-negative group id marks the local user as a friend before the user is
					// passed to the chat screen.
					if (user.groupId >= 0)
						user.isFriend = 1;
					// Broadcasts the user's uid so the session count for that conversation is
					// reset before the chat opens.
					Intent intent_count = new Intent(
							"com.galritra.o2o.galritra_action_reset_session_count");
					intent_count.putExtra("fromid", user.uid);
					context.sendBroadcast(intent_count);
					Intent intent2 = new Intent(context, ChatMainActivity.class);
					intent2.putExtra("data", user);
					((Activity) context).startActivityForResult(intent2, CHATMAIN_RESOULT);
				}
				else
				{
					new AsyncTask<Object, Object, LoginResult>()
					{
						protected LoginResult doInBackground(Object... params)
						{
							LoginResult result = null;
							try
							{
								// A GalriTraException is printed and leaves result null, so
								// onPostExecute then does nothing.
								result = GalriTraCommon.getGalriTraInfo().searchUserById(sid);
							} catch (GalriTraException e)
							{
								e.printStackTrace();
							}
							return result;
						};

						protected void onPostExecute(LoginResult result)
						{
							// Runs on the UI thread; the chat opens only when the server returned
							// a user.
							if (result != null && result.mLogin != null)
							{
								Login user = result.mLogin;
								Intent intent_count = new Intent(
										"com.galritra.o2o.galritra_action_reset_session_count");
								intent_count.putExtra("fromid", user.uid);
								context.sendBroadcast(intent_count);
								Intent intent1 = new Intent(context, ChatMainActivity.class);
								intent1.putExtra("data", user);
								((Activity) context).startActivityForResult(intent1,
										CHATMAIN_RESOULT);
							}
						};
					}.execute();
				}
			}
		});

		// Tapping anywhere on the row opens the company page for the supplier's user id, read back
		// from this tag.
		recomm_act_item_rlay.setTag(entity.getSupplierInfolist().getUserID());
		recomm_act_item_rlay.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, CompInfoActivity.class);
				intent.putExtra("userid", v.getTag().toString());
				((Activity) context).startActivity(intent);
			}
		});
	}

	private void bindEnterpriseImgView(final ViewHolder hv,
			final RecommendEntity entity)
	{
		List<String> infos = new ArrayList<String>();
		List<ImageView> views = new ArrayList<ImageView>();

		// 广告图片滚动
		cycleViewPager = (CycleViewPager) hv.findViewById(R.id.fragment_cycle_viewpager_content);

		// Builds a wrapped list for looping: the last picture, then every picture, then the first.
		// Example: pictures A, B and C give views C, A, B, C, A and infos A, B, C. The picture
		// array must hold at least one entry.
		views.add(getAdImg(entity.getAdvertisement_picList()[entity.getAdvertisement_picList().length - 1].getADimgUrl(),
				entity.getAdvertisement_picList()[entity.getAdvertisement_picList().length - 1].getADurl()));

		for (int i = 0; i < entity.getAdvertisement_picList().length; i++)
		{
			infos.add(entity.getAdvertisement_picList()[i].getADurl());
			views.add(getAdImg(entity.getAdvertisement_picList()[i].getADimgUrl(),
					entity.getAdvertisement_picList()[i].getADurl()));
		}

		views.add(getAdImg(entity.getAdvertisement_picList()[0].getADimgUrl(),
				entity.getAdvertisement_picList()[0].getADurl()));

		// Cycle mode is what lets mAdCycleViewListener react to clicks.
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// 单张图片不滚动广告条
		if (infos.size() == 1)
		{
			cycleViewPager.setWheel(false);
			cycleViewPager.setIndicatorGone();
		}
		else
		{
			cycleViewPager.setWheel(true);
			// With two or more pictures the banner turns by itself using a time value of 7000 and
			// centres its indicator.
			cycleViewPager.setTime(7000);
			cycleViewPager.setIndicatorCenter();
		}
	}

	private ImageView getAdImg(String imgurl, String http)
	{
		ImageView imageView = new ImageView(context);
		imageView.setTag(http);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		GalritraCenter.getInstance().helper.setOconnectDefaultImage(imgurl, imageView,
				imageLoader,
				ImageOptionsBuilder.getInstance().getRecommendOptions());
		return imageView;
	}

	private void bindEnterpriseTextView(ViewHolder hv, final RecommendEntity entity)
	{
		CycleViewText ad_at_text = (CycleViewText) hv.findViewById(R.id.ad_at_text);

		List<String> textDate = new ArrayList<String>();
		// Every name in the text advertisement is shown in turn, but the whole text banner shares
		// the single link stored as its tag.
		for (int i = 0; i < entity.getAdvertisement_txtList().getADName().length; i++)
		{
			textDate.add(entity.getAdvertisement_txtList().getADName()[i]);
		}

		ad_at_text.setTag(entity.getAdvertisement_txtList().getADurl());
		ad_at_text.setTexts(textDate);
		ad_at_text.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				advertisementClick(v.getTag().toString());
			}
		});
	}

	private void advertisementClick(String info)
	{
		// Null or empty links are ignored.
		if (!TextUtils.isEmpty(info))
		{
			Intent it = new Intent();
			// A value containing "http:" or "https:" opens as a web page; anything else is read as
			// &-separated key=value fields, and the first field's value is the target type.
			if (info.contains("http:") || info.contains("https:"))
			{
				it.setClass(context, ShowByGetUrlAndNameActivity.class);
				it.putExtra("url", info);
			}
			else
			{
				// Example: "t=2&id=15&name=Hall" gives type "2", id "15" and name "Hall"; the
				// AdvertisementType values decide which screen a type opens.
				String type = setTextValue(info, 0);
				if (type.equals(AdvertisementType.TRENDS.getValue()))
				{
					it.setClass(context, TrendsActivity.class);
					it.putExtra("id", setTextValue(info, 1));
				}
				else if (type.equals(AdvertisementType.EXPERIENCELIST.getValue()))
				{
					it.setClass(context, ShowOconnectMain.class);
					it.putExtra("hallID", setTextValue(info, 1));
					it.putExtra("Type", "Experience pavilion");
					it.putExtra("name", setTextValue(info, 2));
				}
				else if (type.equals(AdvertisementType.INDUSTRIALLIST.getValue()))
				{
					it.setClass(context, ShowOconnectMain.class);
					it.putExtra("hallID", setTextValue(info, 1));
					it.putExtra("Type", "belt");
					it.putExtra("name", setTextValue(info, 2));
				}
				else if (type.equals(AdvertisementType.SPECIMENDETIAL.getValue()))
				{
					it.setClass(context, SpecimenDetailActivity.class);
					it.putExtra("SampleId", setTextValue(info, 1));
				}
				else if (type.equals(AdvertisementType.SPECIMENCENTER.getValue()))
				{
					it.setClass(context, SpecimenCenterListActivity.class);
				}
				else if (type.equals(AdvertisementType.COMPINFO.getValue()))
				{
					it.setClass(context, CompInfoActivity.class);
					it.putExtra("userid", setTextValue(info, 1));
				}
			}
			// An unrecognised type leaves the intent without a target class, so nothing is
			// started.
			if (it.getComponent() != null)
			{
				context.startActivity(it);
			}
		}
	}

	/**
	 * Returns the part after the first '=' in the pos-th '&'-separated field, after turning any
	 * full-width equals signs into '='. A field without '=' is returned whole, because indexOf
	 * gives -1. Text without '&' yields an empty string, and a pos beyond the number of fields
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private String setTextValue(String text, int pos)
	{
		String newText = "";
		if (text.contains("&"))
		{
			String tempText;
			if (text.contains("＝"))
			{
				tempText = text.replace("＝", "=");
			}
			else
			{
				tempText = text;
			}
			String[] argument = tempText.split("&");
			newText = argument[pos].substring(
					argument[pos].indexOf("=") + 1, argument[pos].length());
		}
		return newText;
	}

	/**
	 * Joins the strings with single spaces by adding a space after each one and then dropping the
	 * last: {"Shoes", "Bags"} becomes "Shoes Bags". A null or empty array gives an empty string.
	 */
	public static String converToString(String[] ig)
	{
		String joined = "";
		if (ig != null && ig.length > 0)
		{
			for (int i = 0; i < ig.length; i++)
			{
				joined += ig[i] + " ";
			}
			joined = joined.substring(0, joined.length() - 1);
		}
		return joined;
	}
}
