/*
 * Binds a list of Login entries to person rows in a list view, each with a letter header, avatar,
 * country flag, name and a status icon. getView reuses row views through a tag holder and then
 * fills every part of the row again, so a recycled row keeps nothing from its last item. The
 * header rule depends on getSectionForPosition and getPositionForSection agreeing on a first
 * character, and it assumes the list is sorted so that equal letters sit together. Binding also
 * writes each Login's userCountryName, so the adapter changes the entries of the list it was
 * given.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.util.StringHelper;
import com.galritra.view.sidebarbychinese.CharacterParser;
import com.galritra.widget.AsyncImageView;

import java.util.List;

public class NewAddPersonTabAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, so changes the caller makes show up on the next getCount or
     * getView once the adapter is refreshed.
     */
    private List<Login> logins;
    private LayoutInflater inflater;

    public NewAddPersonTabAdapter(Context context, List<Login> logins) {
        this.context = context;
        this.logins = logins;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return logins.size();
    }

    @Override
    public Object getItem(int position) {
        return logins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id stops matching its Login whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final viewHolder holder;
        // A new row is inflated only when there is no view to recycle, and its subviews are looked
        // up once and stored in the tag.
        if (convertView == null) {
            holder = new viewHolder();
            convertView = inflater.inflate(R.layout.new_addperson_item, null);
            holder.root = (LinearLayout) convertView.findViewById(R.id.layout_root);
            holder.mHeaderImageView = (AsyncImageView) convertView.findViewById(R.id.headerimage);
            holder.flag = (ImageView) convertView.findViewById(R.id.contract_item_flag);
            holder.userName = (TextView) convertView.findViewById(R.id.username);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.letter_text);
            holder.line = convertView.findViewById(R.id.letter_line);
            holder.img_isShow = (ImageView) convertView.findViewById(R.id.checkperson);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // Show the letter header only on the first item of each section
        int section = getSectionForPosition(position);
        // The header is shown only when this row is the first index whose converted first letter
        // matches its section; for sort letters "B","B","C", rows 0 and 2 show headers and row 1
        // does not. When no row matches, -1 never equals a position, so the header stays hidden.
        if (position == getPositionForSection(section)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            // getSortLetters must be non-empty here, or substring(0, 1) throws.
            String catalog = logins.get(position).getSortLetters().substring(0, 1);
            catalog = CharacterParser.getInstance().getSelling(catalog);
            if ("#".equals(catalog)) {
                holder.tvLetter.setText("#");
            } else {
                holder.tvLetter.setText(catalog);
            }
        } else {
            holder.line.setVisibility(View.GONE);
            holder.tvLetter.setVisibility(View.GONE);
        }

        final Login user = logins.get(position);
        if (user != null) {
            String nick = user.getShowName();
            holder.userName.setText(nick);

            if (user.userFace != null) {
                holder.mHeaderImageView.setRemoteImageURL(user.userFace);
                // The badge is switched on only for authstatus 2 and a user who is not a system
                // user, and switched off otherwise so a recycled row drops an old badge.
                if (user.authstatus == 2 && !GalritraCenter.getInstance().helper.isSystemUser(user.userID)) {
                    holder.mHeaderImageView.setShowRZ(true);
                } else {
                    holder.mHeaderImageView.setShowRZ(false);
                }
            } else {
                holder.mHeaderImageView.setImageResource(R.drawable.avatar_default);
                if (user.authstatus == 2 && !GalritraCenter.getInstance().helper.isSystemUser(user.userID)) {
                    holder.mHeaderImageView.setShowRZ(true);
                } else {
                    holder.mHeaderImageView.setShowRZ(false);
                }
            }
            // The country name is looked up on every bind and stored on the Login, and getImage
            // then uses that name to pick the flag.
            user.userCountryName = GalritraCenter.getInstance().helper.getCountryName(user.userCountry);
            if (!StringHelper.isNullOrEmpty(user.userCountry)) {
                holder.flag.setImageResource(GalritraCenter.getInstance().helper.getImage(user.userCountryName, context));
            } else {
                // The flag is cleared when there is no country, so a recycled row does not keep
                // the previous user's flag.
                holder.flag.setImageDrawable(null);
            }
            // Both colours are set explicitly, so a reused row that showed a system user turns
            // gray again.
            if(GalritraCenter.getInstance().helper.isSystemUser(user.userID)) {
                holder.userName.setTextColor(context.getResources().getColor(R.color.text_red_color));
            }else {
                holder.userName.setTextColor(context.getResources().getColor(R.color.text_color_dark_gray));
            }

            holder.img_isShow.setBackgroundResource(R.drawable.alp_bg);

                // isInGroup is checked before isShow, so a user with both set gets the icon_q1
                // image.
                if (user.isInGroup) {
                    holder.img_isShow.setImageResource(R.drawable.icon_q1);
                } else if (user.isShow) {
                    holder.img_isShow.setImageResource(R.drawable.icon_q2);
                } else {
                    holder.img_isShow.setImageResource(R.drawable.icon_q3);
                }
        }
        return convertView;
    }

    /**
     * Returns the character code of the uppercased first sort letter, for example 66 for "b...",
     * and throws on an empty string.
     */
    public int getSectionForPosition(int position) {
        Login user = logins.get(position);
        String sortStr = user.getSortLetters();
        return sortStr.toUpperCase().charAt(0);
    }

    /**
     * Scans from the start on each call, so each getView costs time in proportion to the list
     * size. Unlike getSectionForPosition, it passes the letter through getSelling before
     * comparing.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = logins.get(i).getSortLetters().substring(0, 1).toUpperCase();
            char firstChar = CharacterParser.getInstance().getSelling(sortStr).toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Caches the row's subviews so findViewById runs only when a row is first inflated.
     */
    public class viewHolder {
        LinearLayout root;
        AsyncImageView mHeaderImageView;
        ImageView flag;
        TextView userName;
        TextView tvLetter;
        View line;
        ImageView img_isShow;
    }

}
