/*
 * Drawer layout whose touch handling returns false instead of letting an IllegalArgumentException
 * from the DrawerLayout touch code escape.
 */
package com.galritra.view.drawlayout;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class DrawerListLayout extends DrawerLayout {

  List<Integer> noMoveIds = new ArrayList<Integer>();

  public DrawerListLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public DrawerListLayout(Context context) {
    this(context, null);
  }

  public DrawerListLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {


    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean ret = false;
    try {
      // A thrown IllegalArgumentException is swallowed and ret stays false, so the event is
      // reported as not consumed.
      ret = super.onTouchEvent(ev);
    } catch (IllegalArgumentException e) {
    }
    return ret;
  }

  /**
   * An id already in the list is ignored, so each id is stored once.
   */
  public void addNotMoveId(int resId) {
    if (!noMoveIds.contains(resId)) {
      noMoveIds.add(resId);
    }
  }

}
