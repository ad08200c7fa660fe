/*
 * Fills one grid cell per emoji, reusing the view and holder of recycled cells. Two shared
 * sentinel items mark special cells: the empty one pads a grid and shows nothing, the delete one
 * shows only the image icon.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;
import com.belrazo.sdk.R;

class EmojiconAdapter extends ArrayAdapter<Emojicon> {

  /**
   * Identity markers compared with equals by this adapter and the grid fragment, never shown as
   * text.
   */
  public static Emojicon emptyEmojicon = new Emojicon("Emoji_empty");
  public static Emojicon deleteEmojicon = new Emojicon("Emoji_delete");

  public EmojiconAdapter(Context context, Emojicon[] data) {
    super(context, R.layout.emojicon_item, data);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = View.inflate(getContext(), R.layout.emojicon_item, null);
      holder = new ViewHolder();
      holder.emojiconView = (EmojiconTextView) convertView.findViewById(R.id.emojicon_icon);

      holder.iconView = (ImageView) convertView.findViewById(R.id.iv_other);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    Emojicon emojicon = getItem(position);

    // Both sentinels hide the emoji text but keep it INVISIBLE so the cell still takes up space in
    // the grid.
    if (emojicon.equals(emptyEmojicon) || emojicon.equals(deleteEmojicon)) {

      holder.emojiconView.setVisibility(View.INVISIBLE);
      holder.iconView.setVisibility(emojicon.equals(deleteEmojicon) ? View.VISIBLE : View.INVISIBLE);

    } else {
      holder.emojiconView.setVisibility(View.VISIBLE);
      holder.emojiconView.setText(emojicon.getEmoji());
      // GONE rather than INVISIBLE because a real emoji needs the icon's space freed.
      holder.iconView.setVisibility(View.GONE);
    }
    return convertView;
  }

  static class ViewHolder {
    EmojiconTextView emojiconView;
    ImageView iconView;
  }
}
