/*
 * A horizontally scrolling menu bar that builds one centred text label per string and marks a
 * single selected item by colour. setContent rebuilds the rows inside an inner horizontal
 * LinearLayout and fills two parallel lists, one of wrapper layouts and one of labels, kept at the
 * same index as the input list. A tap on a wrapper, or a direct call to setItemSelected, repaints
 * every label in the unselected colour, paints the chosen one, and then notifies the listener.
 */
package com.ixdalio.clinic.jsmodel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.clinic.R;

import java.util.ArrayList;
import java.util.List;

public class MenuScrollView extends HorizontalScrollView {
  private ItemChangeListener itemChangeListener;
  private LinearLayout child;
  private Context context;
  /**
   * Field initializers run after the super constructor, so getContext already returns the view's
   * context here.
   */
  public int selectedColor = getContext().getResources().getColor(R.color.color_menu_selected);
  public int unselectedColor = getContext().getResources().getColor(R.color.color_menu_unselected);
  private List<TextView> listForItem;
  private List<RelativeLayout> listForLayout;


  public MenuScrollView(Context context) {
    this(context, null);
  }

  public MenuScrollView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MenuScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    listForItem = new ArrayList<>();
    listForLayout = new ArrayList<>();
    this.child = new LinearLayout(context);
    child.setOrientation(LinearLayout.HORIZONTAL);
    addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  /**
   * Previous items are discarded first. A null list leaves the menu empty, and no item is marked
   * selected until setItemSelected is called.
   */
  public void setContent(List<String> list) {
    listForItem.clear();
    listForLayout.clear();
    child.removeAllViews();
    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        setItemContent(list, i);
      }
    }
  }

  private void setItemContent(List<String> list, final int currentPosition) {
    RelativeLayout layout = new RelativeLayout(context);
    LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    llParam.gravity = Gravity.CENTER_VERTICAL;
    layout.setLayoutParams(llParam);

    int p = dipToPx(5);
    layout.setPadding(p, 0, p, 0);

    TextView tv_menu_item = new TextView(context);
    RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    contentParam.addRule(RelativeLayout.CENTER_IN_PARENT);
    tv_menu_item.setLayoutParams(contentParam);
    tv_menu_item.setText(list.get(currentPosition));
    tv_menu_item.setTextSize(18);
    tv_menu_item.setGravity(Gravity.CENTER);

    layout.addView(tv_menu_item);
    listForLayout.add(layout);
    listForItem.add(tv_menu_item);

    // Each click handler captures its item's index as it was when the item was built.
    layout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        setItemSelected(currentPosition);
      }
    });
    child.addView(layout);

  }

  public void setItemSelected(int position) {
    // Positions at or past the item count are ignored and the listener is not notified. Choosing
    // the already selected item again still fires the listener.
    if (listForItem.size() > position) {
      resetMenuStyle();
      listForItem.get(position).setTextColor(selectedColor);
      if (itemChangeListener != null) {
        itemChangeListener.onItemChangeListener(position);
      }
    }
  }

  private void resetMenuStyle() {
    for (int i = 0; i < listForItem.size(); i++) {
      listForItem.get(i).setTextColor(unselectedColor);
    }
  }

  public void setOnItemChangeListener(ItemChangeListener itemChangeListener) {
    this.itemChangeListener = itemChangeListener;
  }

  private int dipToPx(int dip) {
    DisplayMetrics dm = new DisplayMetrics();
    ((WindowManager) context.getSystemService(
        Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

    // Uses the same rounding as the other conversions: the 5 dip padding at density 2 becomes 10 +
    // 0.5 = 10.5, which casts to 10 px.
    return (int) (dip * dm.density + 0.5f);
  }

  public interface ItemChangeListener {
    void onItemChangeListener(int selectedPosition);
  }
}
