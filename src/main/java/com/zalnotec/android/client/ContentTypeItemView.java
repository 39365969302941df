package com.zalnotec.android.client;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Empty RelativeLayout subclass that only passes its context to the parent constructor.
 */
public class ContentTypeItemView extends RelativeLayout {

  public ContentTypeItemView(Context context) {
    super(context);
  }
}
