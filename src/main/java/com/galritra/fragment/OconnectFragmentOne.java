/*
 * Shows a hall's details: text rows filled from a list of typed entries, then a strip of video and
 * picture attachments added below them. setData and sethallID must be called before the view is
 * created, because onViewCreated reads the mode and then calls FillContent exactly once. Nothing
 * in this class refills the view if data arrives later. District mode hides the date, phone and
 * room rows and relabels the header. Loaded pictures are stretched to the screen width, keeping
 * their aspect ratio.
 */
package com.galritra.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.hall.HallShopEntity;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;

public class OconnectFragmentOne extends Fragment {

	private String hallID;
	private Context mContext;
	private boolean isDistrictMode;
	private TextView oconnect_addres, oconnect_tel, oconnect_opentime,
			oconnect_content, oconnect_list_bus, oconnect_list_area;
	private LinearLayout oconnect_list_Annex, oconnect_list_bus_lay;
	private HallShopEntity Entity;
	/**
	 * Built while scanning entries: the area text comes first, then the floor text is appended
	 * after two spaces.
	 */
	private String areafloor = "";
	private ImageLoader imageLoader;
	/**
	 * Holds the url of the last mp4 attachment scanned. The tap handler only checks that it is
	 * non-empty.
	 */
	private String play_url;
	/**
	 * Screen width in pixels, used as the display width of every loaded image.
	 */
	private int item_width;
	private ImageView oconnect_addres_watch;
	private TextView ocon_fragment_qy;
	/**
	 * Stores the mode that onViewCreated reads, so this call only has an effect if it comes before
	 * the view is created.
	 */
	public void sethallID(String hallid, boolean isDistrictMode) {
		hallID = hallid;
		this.isDistrictMode = isDistrictMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.show_oconnect_frgement_one, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mContext = getActivity();
		imageLoader = ImageLoader.getInstance();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// This is the width of the whole default display, not of the fragment's container.
		item_width = dm.widthPixels;
		oconnect_addres = (TextView) view.findViewById(R.id.oconnect_addres);
		oconnect_tel = (TextView) view.findViewById(R.id.oconnect_tel);
		oconnect_opentime = (TextView) view
				.findViewById(R.id.oconnect_opentime);
		oconnect_content = (TextView) view
				.findViewById(R.id.oconnect_list_content);
		oconnect_list_bus_lay = (LinearLayout) view
				.findViewById(R.id.oconnect_list_bus_lay);
		oconnect_list_bus = (TextView) view
				.findViewById(R.id.oconnect_list_bus);
		oconnect_list_area = (TextView) view
				.findViewById(R.id.oconnect_list_area);
		oconnect_list_Annex = (LinearLayout) view
				.findViewById(R.id.oconnect_list_Annex);
		oconnect_addres_watch = (ImageView) view
				.findViewById(R.id.oconnect_addres_watch);
		// District mode hides the address-watch icon, sets the header to the District string, and
		// hides the date, phone and room rows.
		if (isDistrictMode) {
			oconnect_addres_watch.setVisibility(View.GONE);
			ocon_fragment_qy = (TextView) view
					.findViewById(R.id.ocon_fragment_qy);
			ocon_fragment_qy.setText(mContext.getResources().getString(
					R.string.District));
			view.findViewById(R.id.ocon_fragment_date).setVisibility(View.GONE);
			view.findViewById(R.id.ocon_fragment_tel).setVisibility(View.GONE);
			view.findViewById(R.id.ocon_fragment_room).setVisibility(
					View.GONE);
		}
		oconnect_addres_watch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Runs last, because FillContent writes into the views looked up above.
		FillContent();
	}

	public void setData(HallShopEntity hallShopEntity) {
		this.Entity = hallShopEntity;
	}

	private void FillContent() {
		// With no data set, every row keeps its layout default.
		if (Entity == null)
			return;
		// The watch icon is hidden when either coordinate is nonzero. When both are zero it keeps
		// the visibility set earlier.
		if (Entity.JD != 0 || Entity.WD != 0) {
			oconnect_addres_watch.setVisibility(View.GONE);
		}
		// Each entry is matched by its type string, and unknown types are ignored. A later entry
		// of the same type overwrites the earlier text. Traffic and desc text is indented by eight
		// spaces.
		if (Entity.lang != null && Entity.lang.size() > 0) {
			for (int i = 0; i < Entity.lang.size(); i++) {
				if (Entity.lang.get(i).type.equals("traffic")) {
					oconnect_list_bus_lay.setVisibility(View.VISIBLE);
					oconnect_list_bus.setText("        "
							+ Entity.lang.get(i).content);
				}
				if (Entity.lang.get(i).type.equals("desc")) {
					oconnect_content.setText("        "
							+ Entity.lang.get(i).content);
				}
				if (Entity.lang.get(i).type.equals("address")) {
					oconnect_addres.setText(Entity.lang.get(i).content);
				}
				if (Entity.lang.get(i).type.equals("phone")) {
					oconnect_tel.setText(Entity.lang.get(i).content);
				}
				if (Entity.lang.get(i).type.equals("opentime")) {
					oconnect_opentime.setText(Entity.lang.get(i).content);
				}
				if (Entity.lang.get(i).type.equals("area")) {
					if (!StringHelper.isNullOrEmpty(Entity.lang.get(i).content)) {
						// An area entry replaces areafloor, so an area entry that comes after a
						// floor entry drops the floor text. Area "B" followed by floor "3" gives
						// the Area string, then "B", two spaces, the Floor string, then "3".
						areafloor = mContext.getResources().getString(
								R.string.Area)
								+ Entity.lang.get(i).content;
					}
				}
				if (Entity.lang.get(i).type.equals("floor")) {
					if (!StringHelper.isNullOrEmpty(Entity.lang.get(i).content)) {
						areafloor += "  "
								+ mContext.getResources().getString(
										R.string.Floor)
								+ Entity.lang.get(i).content;
					}
				}
				// This check runs after every entry. The area row is shown once any area or floor
				// text exists, and stays hidden while there is none.
				if (!StringHelper.isNullOrEmpty(areafloor)) {
					oconnect_list_area.setVisibility(View.VISIBLE);
					oconnect_list_area.setText("        " + areafloor);
				} else {
					oconnect_list_area.setVisibility(View.GONE);
				}
			}

		}

		if (Entity.annexList != null && Entity.annexList.size() > 0) {
			for (int i = 0; i < Entity.annexList.size(); i++) {
				// Each mp4 attachment gets its own inflated play view. Its url is stored in the
				// view's tag, so each view plays its own video.
				if (Entity.annexList.get(i).type.equals("mp4")) {
					play_url = Entity.annexList.get(i).url;
					View view_play = LayoutInflater.from(mContext).inflate(
							R.layout.oconnect_main_play, null);
					view_play.setTag(play_url);
					final ImageView imageView = (ImageView) view_play
							.findViewById(R.id.ocon_play_img);
					// The preview picture comes from mp4MainPicurl, not from the video url.
					imageLoader.displayImage(
							Entity.annexList.get(i).mp4MainPicurl, imageView,
							ImageOptionsBuilder.getInstance().getNomalOptions(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (!StringHelper.isNullOrEmpty(imageUri)) {
										RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
												android.view.ViewGroup.LayoutParams.MATCH_PARENT,
												android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
										double width = item_width;
										double width_img = loadedImage
												.getWidth();
										// Scales the height to keep the aspect ratio at full
										// screen width. A 540x300 image on a 1080-pixel screen
										// gives a ratio of 2.0 and a height of 600, truncated to
										// an int.
										double bili = width / width_img;
										int bilibili = (int) (bili * (double) loadedImage
												.getHeight());
										linearParams.height = bilibili;
										imageView.setLayoutParams(linearParams);
										imageView.setImageBitmap(loadedImage);
									}

								}
							});
					view_play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!StringHelper.isNullOrEmpty(play_url)) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								Uri uri = Uri.parse(v.getTag().toString());
								intent.setDataAndType(uri, "video/*");
								startActivity(intent);
							}
						}
					});

					oconnect_list_Annex.addView(view_play);
				}
				// A picture is added to the strip only inside its load callback. The strip order
				// therefore follows load completion, and a picture whose load never completes is
				// never added.
				if (Entity.annexList.get(i).type.equals("pcr")) {
					final ImageView imageView = new ImageView(mContext);
					// Ten pixels of top padding separate stacked pictures.
					imageView.setPadding(0, 10, 0, 0);
					// The tag holds the url that the tap handler passes to the image browser along
					// with the tapped view.
					imageView.setTag(Entity.annexList.get(i).url);
					imageLoader.displayImage(Entity.annexList.get(i).url,
							imageView,
							ImageOptionsBuilder.getInstance().getNomalOptions(),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
											android.view.ViewGroup.LayoutParams.MATCH_PARENT,
											android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
									double width = item_width;
									double width_img = loadedImage.getWidth();
									double bili = width / width_img;
									int bilibili = (int) (bili * (double) loadedImage
											.getHeight());
									linearParams.height = bilibili;
									imageView.setLayoutParams(linearParams);
									imageView.setImageBitmap(loadedImage);
									// The tap handler is attached only after the load, so a
									// picture is not tappable until it appears.
									imageView
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													GalritraCenter
															.getInstance()
															.helper
															.toBrowseSmoothImageActivity(
																	getActivity(),
																	v.getTag().toString(),
																	v);
												}
											});
									oconnect_list_Annex.addView(imageView);
								}
							});

				}

			}
		}
	}
}
