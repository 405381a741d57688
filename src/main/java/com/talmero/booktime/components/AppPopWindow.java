/*
 * PopupWindow subclass that closes itself when the back key reaches its content view, and ties a
 * background drawable to outside-touch mode.
 */
package com.talmero.booktime.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.talmero.booktime.R;

public class AppPopWindow extends PopupWindow
{
  public AppPopWindow(Context context)
  {
    super(context);
  }

  public void setContentView(View contentView) {
    if (contentView != null) {
      super.setContentView(contentView);

      // The content view must be focusable to get key events; without this the key listener never
      // fires.
      contentView.setFocusable(true);
      contentView.setFocusableInTouchMode(true);

      contentView.setOnKeyListener(new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          boolean bResult = false;
          switch (keyCode) {
            // Key code 4 is KeyEvent.KEYCODE_BACK; returning true consumes it, while any other key
            // returns false and passes on.
            case 4:
              AppPopWindow.this.dismiss();
              bResult = true;
          }

          return bResult;
        } } );
    }
  }

  public void setOutsideTouchable(boolean touchable)
  {
    super.setOutsideTouchable(touchable);

    if (touchable) {
      Drawable bg = getBackground();
      // The existing background is kept, or the pop_window_bg color is used when none is set;
      // getContentView() must already be non-null here or getResources() throws.
      if (bg == null)
        bg = new ColorDrawable(getContentView().getResources().getColor(R.color.pop_window_bg));

      super.setBackgroundDrawable(bg);
    } else {
      super.setBackgroundDrawable(null);
    }
  }
}
