package com.ixdalio.clinic.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdalio.clinic.R;

import java.util.List;

public class MeenoPhotoAdapter extends BaseAdapter {
  private Context context;
  private LayoutInflater inflater;
  private List<MeenoPhotoEntity> list;
  private DisplayImageOptions options;
  private Button meeno_photo_confirm;
  private int maxNumber;


  public MeenoPhotoAdapter(Context sContext, List<MeenoPhotoEntity> sList, Button sConfirm, int sMaxNumber) {
    this.maxNumber = sMaxNumber;
    this.context = sContext;
    this.list = sList;
    this.meeno_photo_confirm = sConfirm;
    this.inflater = LayoutInflater.from(context);
    // One placeholder image covers loading, an empty path and failure. Images are cached in memory
    // and decoded as RGB_565, which uses two bytes per pixel instead of four.
    this.options = new DisplayImageOptions.Builder()
        .resetViewBeforeLoading(true)
        .showImageOnLoading(R.mipmap.meeno_photo_defeat)
        .showImageForEmptyUri(R.mipmap.meeno_photo_defeat)
        .showImageOnFail(R.mipmap.meeno_photo_defeat)
        .cacheInMemory(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
  }

  /**
   * Counts by scanning the whole list, so each tap costs one pass over all photos.
   */
  public int getSelectedItemCount() {
    int count=0;
    for (MeenoPhotoEntity item : list) {
      if (item.isSelected()) {
        count++;
      }
    }
    return count;
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int currentPosition, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    // Recycled cells reuse their ViewHolder. Because a recycled cell can show a different
    // position, the image, the mark and the click listener are all reset on every call.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_meeno_photo, null);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    ImageLoader.getInstance().displayImage("file://" + list.get(currentPosition).getImagePath(), holder.item_meeno_photo_icon, options);
    if (list.get(currentPosition).isSelected()) {
      holder.item_meeno_photo_isselected.setImageResource(R.mipmap.meeno_photo_yes);
    } else {
      holder.item_meeno_photo_isselected.setImageResource(R.mipmap.meeno_photo_no);
    }
    holder.item_meeno_photo_icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The limit blocks only new selections, and deselecting is always allowed. With maxNumber
        // 9 and 9 photos selected, tapping a tenth photo just shows the toast.
        if (getSelectedItemCount() >= maxNumber && !list.get(currentPosition).isSelected()) {
          Toast.makeText(context, "你最多只能选择" + maxNumber + "个图片！", Toast.LENGTH_SHORT).show();
        } else {
          if (list.get(currentPosition).isSelected()) {
            list.get(currentPosition).setSelected(false);
            holder.item_meeno_photo_isselected.setImageResource(R.mipmap.meeno_photo_no);
          } else {
            list.get(currentPosition).setSelected(true);
            holder.item_meeno_photo_isselected.setImageResource(R.mipmap.meeno_photo_yes);
          }
          // The label is recomputed from the list: 3 selected out of 9 gives "3/9  确定", and the
          // text returns to plain 确定 at zero.
          int amount = getSelectedItemCount();
          if (amount == 0) {
            meeno_photo_confirm.setText("确定");
          } else {
            meeno_photo_confirm.setText(amount + "/" + maxNumber + "  确定");
          }
        }

      }
    });
    return convertView;
  }

  class ViewHolder {
    ImageView item_meeno_photo_icon;
    ImageView item_meeno_photo_isselected;

    public ViewHolder(View view) {
      item_meeno_photo_icon = (ImageView) view.findViewById(R.id.item_meeno_photo_icon);
      item_meeno_photo_isselected = (ImageView) view.findViewById(R.id.item_meeno_photo_isselected);
    }
  }
}
