/*
 * Shows one recommendation for a book. The recommender, date and reason come from intent extras,
 * and the book's cover, name and author are fetched over the network. init binds the views and
 * starts a background thread. That thread requests the book info and passes the raw response to
 * networkHandler in a Message under "value_book". The handler runs on the thread that created the
 * activity, the main thread. It parses the response into a Book and fills the header, or shows an
 * error toast when the response is missing, unparsable or parsed to null. Tapping the go icon, or
 * the logo once the book has loaded, opens the book detail screen.
 */
package com.talmero.booktime.shuping;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.http.InterfaceUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.entity.vo.Book;

import java.util.HashMap;

public class ShupingDetailActivity extends AppCompatActivity {
    private Context context;
    ImageView bookLogo;
    TextView bookName;

    TextView authorName;
    TextView gotoIcon;

    TextView tjName;
    TextView tjDate;
    TextView tjText;


    private Integer bookId = 0;
    private String tjNameString = "";
    private String tjDateString = "";
    private String tjTextString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The application context is handed to InterfaceUtil from the background thread, so the
        // request does not hold onto the activity.
        context = getApplicationContext();

        this.setContentView(R.layout.activity_shuping_detail);


        this.init();
    }

    private void init() {
        // Read as an int extra; if the extra is missing, bookId stays 0 and the request is sent
        // with 0.
        bookId = getIntent().getIntExtra("bookId", 0);
        tjNameString = getIntent().getStringExtra("tjNameString");
        tjDateString = getIntent().getStringExtra("tjDateString");
        tjTextString = getIntent().getStringExtra("tjTextString");

        bookLogo = (ImageView) findViewById(R.id.shuping_detail_logo);
        bookName = (TextView) findViewById(R.id.shuping_detail_bookname);
        authorName = (TextView) findViewById(R.id.shuping_detail_zuojia);
        gotoIcon = (TextView) findViewById(R.id.shuping_detail_book_go);

        gotoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBookInfo(bookId);
            }
        });

        tjName = (TextView) findViewById(R.id.shuping_detail_tuijianren);
        tjDate = (TextView) findViewById(R.id.shuping_detail_tuijianshijian);
        tjText = (TextView) findViewById(R.id.shuping_detail_tuijianliyou);
        tjName.setText(tjNameString);
        tjDate.setText(tjDateString);
        tjText.setText(tjTextString);

        // The request runs off the main thread; results come back only through networkHandler.
        new Thread(networkTask).start();
    }

    /**
     * Created with no Looper argument while the activity is being constructed, so handleMessage
     * runs on the main thread and may touch views.
     */
    Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String value = msg.getData().getString("value_book");
            // A null value means the request threw or returned nothing; the user sees the same
            // toast as for a parse failure.
            if (null != value) {
                Book book = new Book();
                try {
                    book = JsonParser.json2Book(value);
                    if (null == book) {
                        Tips.toast("网络异常，请稍后重试");
                    } else {
                        ImgUtil.fill(bookLogo, book.getSmallIcon());
                        bookName.setText(book.getName());
                        authorName.setText(book.getAuthorName());


                        // The logo becomes clickable only after the book has loaded successfully.
                        bookLogo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoBookInfo(bookId);
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Tips.toast("网络异常，请稍后重试");
                }
            } else {
                Tips.toast("网络异常，请稍后重试");
            }
        }
    };

    private void gotoBookInfo(int bookId) {
        JumpUtil.goBookDetailActivity(this, bookId);
    }

    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            // The key "value_book" must match the key that handleMessage reads.
            Message msg = new Message();
            Bundle data = new Bundle();
            try {

                HashMap<String, Object> params = new HashMap<>();
                params.put("bookId", bookId);
                // This is a GET with bookId as its only parameter; it returns the response body as
                // a string or throws.
                String string = InterfaceUtil.getInstance(context).requestGet("http://api.example/getBookInfo", params);
                data.putString("value_book", string);
            } catch (Exception e) {
                // On failure a null value is still sent, so the handler always runs and can report
                // the error.
                data.putString("value_book", null);
            }
            msg.setData(data);
            networkHandler.sendMessage(msg);
        }
    };

}
