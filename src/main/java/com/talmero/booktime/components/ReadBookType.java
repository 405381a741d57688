/*
 * Row view that inflates item_readbook_type into itself and reports the style id "ReadBookType";
 * initData accepts JSON but applies nothing, so mTitle keeps whatever text the layout gives it.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;

import org.json.JSONObject;

public class ReadBookType extends RelativeLayout
  implements AppComponent
{
  public static final String STYLE_ID = "ReadBookType";
  private TextView mTitle;

  public ReadBookType(Context context)
  {
    super(context);
    // Each of the three constructors calls init, so the layout is inflated whichever path creates
    // the view.
    init();
  }

  public ReadBookType(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ReadBookType(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init()
  {
    LayoutInflater.from(getContext()).inflate(R.layout.item_readbook_type, this);
    this.mTitle = ((TextView)findViewById(R.id.text_title));
  }

  public void initData(JSONObject jsonData)
    throws Exception
  {
  }

  public String getStyleId()
  {
    // Returns the same literal as STYLE_ID; changing one without the other makes them disagree.
    return "ReadBookType";
  }
}
