/*
 * Shows a settings row with a label on the left and the size of the local file cache on the right,
 * and clears that cache after the user confirms. initData styles both sides from the "left" and
 * "right" JSON objects and measures the cache directory of a new FileCache. A tap on the row opens
 * a confirm dialog whose positive button clears the cache, shows a toast and resets the right text
 * to "0K".
 */
package com.talmero.booktime.components.label;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.localfile.FileCache;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.value.GlobalValue;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class ClearCache extends RelativeLayout implements AppComponent {

    private TextView leftTextView;
    private TextView rightTextView;
    private Context context;

    public ClearCache(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_label_left_and_right_label_big, this);
        leftTextView = (TextView) findViewById(R.id.left_right_label_left_text);
        rightTextView = (TextView) findViewById(R.id.left_right_label_right_text);
        // The whole row is the tap target, not just one of its text views.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(context).setTitle("是否清理缓存?")
                        .setPositiveButton("清理", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FileCache fileCache = new FileCache();
                                fileCache.clear(false);
                                Tips.toast("清理完成");
                                // The size is not measured again here; the right text is simply
                                // set to the empty value.
                                rightTextView.setText("0K");
                            }
                        }).setNegativeButton("取消",null).create();
                dialog.show();
            }
        });
    }

    @Override
    public void initData(JSONObject data) throws Exception {
        JSONObject leftJsonObject = data.getJSONObject("left");
        JSONObject rightJsonObject = data.optJSONObject("right");
        // dataType 0 means data is the literal text; any other value treats data as a key and
        // shows what GlobalValue returns for it.
        if (leftJsonObject.getInt("dataType") == 0) {
            leftTextView.setText(leftJsonObject.getString("data"));
        } else {
            leftTextView.setText(String.valueOf(GlobalValue.getValue(leftJsonObject.getString("data"))));
        }
        // Integer division halves the JSON size, so 30 and 31 both become 15, applied in the
        // TextView's default sp unit.
        leftTextView.setTextSize(leftJsonObject.getInt("size") / 2);
        if (leftJsonObject.getBoolean("bold")) {
            leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }


        // "right" is optional; without it the right text keeps its layout default and no cache
        // size is computed.
        if (rightJsonObject != null) {
            rightTextView.setTextSize(rightJsonObject.getInt("size") / 2);
            if (rightJsonObject.getBoolean("bold")) {
                rightTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                rightTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            FileCache fileCache = new FileCache();
            File cacheFile = fileCache.getCacheDir();
            long folderSize = LocalFileUtil.getFolderSize(cacheFile);
            DecimalFormat df = new DecimalFormat("######0.0");
            // Below 1024 the raw count is shown with K, otherwise it is divided by 1024 and shown
            // with M; with the one-decimal pattern, 512 gives "512.0K" and 2560 gives "2.5M".
            if (folderSize < 1024) {
                rightTextView.setText(df.format(folderSize) + "K");
            } else {
                rightTextView.setText(df.format(folderSize / 1024.0) + "M");
            }
        }
    }

    @Override
    public String getStyleId() {
        return "ClearCache";
    }

}
