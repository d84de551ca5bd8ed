/*
 * Shows a form for publishing a new activity and posts it to the server once it passes validation.
 * Activity type, suitable age and the two addresses come back from picker screens through
 * onActivityResult, keyed by request code, and dates come from a date dialog. At start three
 * requests run: past activities for the history strip, the type list, and the age list. Tapping a
 * history item prefills the form by matching its ids against those lists. The publish button runs
 * checkSubmit and then submit, which reads the shared id, coordinate and cover-path fields.
 */
package com.cydelor.childtravel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.adapter.ReleaseActivityGridViewAdapter;
import com.cydelor.childtravel.baidumap.MyInfoAddressActivity;
import com.cydelor.childtravel.bean.ActivityTypeBean;
import com.cydelor.childtravel.bean.ActivityTypeCateBean;
import com.cydelor.childtravel.bean.ActivityTypeDataBean;
import com.cydelor.childtravel.bean.HistoryActivityBean;
import com.cydelor.childtravel.bean.LoginSuccessDataBean;
import com.cydelor.childtravel.bean.MyActivityDataIngBean;
import com.cydelor.childtravel.bean.ReleaseActivityBean;
import com.cydelor.childtravel.bean.StatusBean;
import com.cydelor.childtravel.bean.SuitAgeBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.cydelor.childtravel.utils.PopupWindowView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;

/**
 * 
 * 发布活动
 * 
 */
public class ReleaseActivity extends Activity {
    /**
     * 页面控件
     */
    private ImageView btnLeft = null;
    private TextView tvTitle = null;
    private TextView tvRight = null;
    private GridView mGallery = null;
    /**
     * Adapter for the history strip; it is created only after getMyActivity gets a non-empty list
     * back.
     */
    ReleaseActivityGridViewAdapter adapter;
    private LayoutInflater mInflater = null;
    private ImageView im_start_add_photo = null;
    private EditText ed_start_title = null;
    private TextView tv_start_type = null;
    private TextView tv_suitable_age = null;
    private EditText ed_start_describe = null;
    private TextView tv_start_start_time = null;
    private TextView tv_start_end_time = null;
    private TextView tv_start_place_of_departure = null;
    private TextView tv_start_destination = null;
    private HorizontalScrollView hsv = null;
    private TextView tv_history_activity = null;
    private Button left = null;
    private Button right = null;
    /**
     * Past activities from the history request; stays null until that request succeeds, and the
     * grid's item click reads entries from it.
     */
    ArrayList<MyActivityDataIngBean> dataList = null;
    /**
     * Activity types from the type request; speedinessAdd looks up a history item's type id here,
     * so it stays null until that request finishes.
     */
    private ArrayList<ActivityTypeDataBean> cateList = null;
    /**
     * Age ranges from the age request, used by speedinessAdd the same way as cateList.
     */
    ArrayList<ActivityTypeDataBean> ageList = null;
    private ArrayList<Integer> ePicId;
    /**
     * Image-picker popup, created again on each cover-photo tap; onActivityResult passes it every
     * result whose request code is not one of the four picker codes.
     */
    private PopupWindowView mPopupWindowView = null;

    private LinearLayout scrollView = null;
    /**
     * Coordinates start as empty strings, not null, because submit calls trim on each one even
     * when no place was picked.
     */
    private String startLongitude = "";
    private String startLatitude = "";
    private String endLongitude = "";
    private String endLatitude = "";

    /**
     * Local path of the chosen cover image; stays null until the picker returns a path, and
     * checkSubmit refuses to publish while it is empty.
     */
    private String coverUrl = null;

    String date;

    LinearLayout linear_type;// 活动类型
    LinearLayout linear_age;// 适龄年龄
    LinearLayout linear_start_time;// 活动开始时间
    LinearLayout linear_end_time;// 活动结束时间
    LinearLayout linear_start_address;// 出发地点
    LinearLayout linear_end_address;

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell which picker is
     * answering, so each value must stay distinct from the codes PopupWindowView uses.
     */
    public static final int START_ADDRESS = 0;
    public static final int END_ADDRESS = 5;
    public static final int ACTIVITY_TYPE = 6;
    public static final int SUIT_AGE = 7;
    /**
     * Filled from the type picker or from a history item, then sent as the category id; an empty
     * string means nothing was chosen.
     */
    String babyType = "";// 活动类型id
    String babyAge = "";// 适龄年龄id

    /**
     * Registers the screen with ComponentsManager, then binds the views before starting the
     * history request, whose callback writes to the grid and the scroll buttons.
     */
    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        ComponentsManager.getComponentManager().pushComponent(this);
        initView();
        getMyActivity();
    }

    /**
     * Binds every widget and gives both each row layout and its inner text view the same click
     * listener, so a tap anywhere on a row opens that row's picker.
     */
    private void initView() {
        scrollView = (LinearLayout) findViewById(R.id.scrollView);
        btnLeft = (ImageView) findViewById(R.id.btnLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRight = (TextView) findViewById(R.id.tvRight);
        im_start_add_photo =
                (ImageView) findViewById(R.id.im_start_add_photo);
        ed_start_title = (EditText) findViewById(R.id.ed_start_title);
        tv_start_type =
                (TextView) findViewById(R.id.tv_start_type);
        tv_suitable_age =
                (TextView) findViewById(R.id.tv_suitable_age);
        ed_start_describe =
                (EditText) findViewById(R.id.ed_start_describe);
        tv_start_start_time =
                (TextView) findViewById(R.id.tv_start_start_time);
        tv_start_end_time =
                (TextView) findViewById(R.id.tv_start_end_time);
        tv_start_place_of_departure =
                (TextView) findViewById(R.id.tv_start_place_of_departure);
        tv_start_destination =
                (TextView) findViewById(R.id.tv_start_destination);
        linear_type = (LinearLayout) findViewById(R.id.linear_type);
        linear_age = (LinearLayout) findViewById(R.id.linear_age);
        linear_start_time = (LinearLayout) findViewById(R.id.linear_start_time);
        linear_end_time = (LinearLayout) findViewById(R.id.linear_end_time);
        linear_start_address =
                (LinearLayout) findViewById(R.id.linear_start_address);
        linear_end_address =
                (LinearLayout) findViewById(R.id.linear_end_address);
        hsv = (HorizontalScrollView) findViewById(R.id.hsv);
        mGallery = (GridView) findViewById(R.id.id_gallery);
        tv_history_activity =
                (TextView) findViewById(R.id.tv_history_activity);
        left = (Button) findViewById(R.id.left);
        right = (Button) findViewById(R.id.right);
        hsv.setHorizontalScrollBarEnabled(false); // 使滚动条不显示

        // 设置头部
        tvTitle.setText(R.string.release);
        tvRight.setText(R.string.publish);
        btnLeft.setOnClickListener(listener);
        tvRight.setOnClickListener(listener);
        im_start_add_photo.setOnClickListener(listener);
        ed_start_title.setOnClickListener(listener);
        tv_start_type.setOnClickListener(listener);
        tv_suitable_age.setOnClickListener(listener);
        ed_start_describe.setOnClickListener(listener);
        tv_start_start_time.setOnClickListener(listener);
        tv_start_end_time.setOnClickListener(listener);
        tv_start_place_of_departure.setOnClickListener(listener);
        tv_start_destination.setOnClickListener(listener);
        linear_type.setOnClickListener(listener);
        linear_age.setOnClickListener(listener);
        linear_start_time.setOnClickListener(listener);
        linear_end_time.setOnClickListener(listener);
        linear_start_address.setOnClickListener(listener);
        linear_end_address.setOnClickListener(listener);
        left.setOnClickListener(listener);
        right.setOnClickListener(listener);

        // A history item click copies that past activity's fields into the form; dataList is
        // already set by then because the grid only has items after the history request fills it.
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (dataList.get(position) != null) {
                    speedinessAdd(dataList.get(position));
                    CommonUtils.showToast(ReleaseActivity.this,
                            getString(R.string.history_ok));
                }
            }
        });

        // 获取数据接口数据
        getData();
        // Both lookups run in the background, so their lists may still be null if the user taps a
        // history item before they finish.
        getAgeData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the four picker codes, resultCode is not checked; a result is applied only when data
        // is present and its display text is non-empty, so a picker that closes without a choice
        // leaves the field unchanged.
        if (requestCode == START_ADDRESS || requestCode == END_ADDRESS || requestCode == ACTIVITY_TYPE || requestCode == SUIT_AGE) {
            if (data != null) {
                // A location result sets the shown text and both coordinates together, so the text
                // and the stored point stay in step.
                if (requestCode == START_ADDRESS
                        && !TextUtils.isEmpty(data.getStringExtra("location"))) {
                    tv_start_place_of_departure.setText(data.getStringExtra("location"));
                    startLongitude = data.getStringExtra("longitude");
                    startLatitude = data.getStringExtra("latitude");
                } else if (requestCode == END_ADDRESS
                        && !TextUtils.isEmpty(data.getStringExtra("location"))) {
                    tv_start_destination.setText(data.getStringExtra("location"));
                    endLongitude = data.getStringExtra("longitude");
                    endLatitude = data.getStringExtra("latitude");
                } else if (requestCode == ACTIVITY_TYPE
                        && !TextUtils.isEmpty(data.getStringExtra("type"))) {
                    // The id is stored for submission while the readable label is shown; both come
                    // from the same returned intent.
                    babyType = data.getStringExtra("typeId");
                    tv_start_type.setText(data.getStringExtra("type"));
                } else if (requestCode == SUIT_AGE && data.getStringExtra("age") != null
                        && !TextUtils.isEmpty(data.getStringExtra("age"))) {
                    babyAge = data.getStringExtra("ageId");
                    tv_suitable_age.setText(data.getStringExtra("age"));
                }
            }
        } else {
            // 其他请求交给图片选择弹窗处理
            mPopupWindowView.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * 监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        // Routes every click in the form by view id; each row and its text view start the same
        // picker or dialog.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLeft:
                    finish();
                    break;
                case R.id.tvRight:
                    checkSubmit();
                    break;
                case R.id.im_start_add_photo:
                    // The callback gets the picked image path; the path is kept even if decoding
                    // fails, and the preview changes only when a bitmap decodes.
                    mPopupWindowView = new PopupWindowView(
                            ReleaseActivity.this,
                            scrollView, true,
                            new PopupWindowView.FetchImageCallback() {

                                @Override
                                public void handleResult(String imgpath) {
                                    // An empty path keeps the previous cover, so cancelling the
                                    // picker leaves an earlier choice in place.
                                    if (!TextUtils.isEmpty(imgpath)) {
                                        coverUrl = imgpath;
                                        Bitmap bitmap = BitmapFactory
                                                .decodeFile(imgpath);
                                        if (bitmap != null)
                                            im_start_add_photo
                                                    .setImageBitmap(bitmap);
                                    }
                                }

                            });
                    break;
                case R.id.linear_type:
                    // The result comes back to onActivityResult with code ACTIVITY_TYPE, and
                    // babyType and the type label are set there.
                    startActivityForResult(new Intent(getApplicationContext(),
                            ActivityTypeActivity.class), ACTIVITY_TYPE);
                    break;
                case R.id.tv_start_type:
                    startActivityForResult(new Intent(getApplicationContext(),
                            ActivityTypeActivity.class), ACTIVITY_TYPE);
                    break;
                case R.id.linear_age:
                    startActivityForResult(new Intent(getApplicationContext(),
                            SuitAgeActivity.class), SUIT_AGE);
                    break;
                case R.id.tv_suitable_age:
                    startActivityForResult(new Intent(getApplicationContext(),
                            SuitAgeActivity.class), SUIT_AGE);
                    break;

                // Start and end time each open the same date dialog, writing to a different text
                // view.
                case R.id.linear_start_time:
                    showDate(ReleaseActivity.this, tv_start_start_time);
                    break;
                case R.id.tv_start_start_time:
                    showDate(ReleaseActivity.this, tv_start_start_time);
                    break;
                case R.id.linear_end_time:
                    showDate(ReleaseActivity.this, tv_start_end_time);
                    break;
                case R.id.tv_start_end_time:
                    showDate(ReleaseActivity.this, tv_start_end_time);
                    break;

                case R.id.linear_start_address:
                    startActivityForResult(new Intent(getApplicationContext(),
                            MyInfoAddressActivity.class), START_ADDRESS);
                    break;
                case R.id.tv_start_place_of_departure:
                    startActivityForResult(new Intent(getApplicationContext(),
                            MyInfoAddressActivity.class), START_ADDRESS);
                    break;
                case R.id.linear_end_address:
                    startActivityForResult(new Intent(getApplicationContext(),
                            MyInfoAddressActivity.class), END_ADDRESS);
                    break;

                case R.id.tv_start_destination:
                    startActivityForResult(new Intent(getApplicationContext(),
                            MyInfoAddressActivity.class), END_ADDRESS);
                    break;
                case R.id.left:
                    // The scroll is posted to the main thread's queue, so it runs after the
                    // current click finishes instead of inside it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            hsv.fullScroll(HorizontalScrollView.FOCUS_LEFT); // 滑倒最前边
                        }
                    });
                    break;
                case R.id.right:
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            hsv.fullScroll(HorizontalScrollView.FOCUS_RIGHT);// 滑倒最后边
                        }
                    });
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * 时间选择
     */
    public void showDate(Context context, final TextView textView) {

        // The dialog opens on today's date; the chosen day is written into this same Calendar
        // before formatting.
        final Calendar c = Calendar.getInstance();

        DatePickerDialog dialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, which matches what Calendar.set expects, so
                        // no adjustment is needed.
                        c.set(year, monthOfYear, dayOfMonth);

                        // The text is written as year, month and day joined by dashes with
                        // two-digit month and day; submit splits on the dashes and relies on that
                        // layout.
                        textView.setText(DateFormat.format("yyy-MM-dd", c));

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DATE));

        dialog.show();

    }

    /**
     * GridView数据
     * 
     * @param gridView
     * @param numColumns
     */
    private void setGridView(GridView gridView, int numColumns) {

        // 定义GridView的列数

        // 获得Android设备的屏幕密度

        DisplayMetrics dm = new DisplayMetrics();
        // Sizes the grid as one row wide enough for numColumns items, so the HorizontalScrollView
        // around it scrolls sideways.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Widths are in dp scaled by density. With 5 columns and density 2.0 the grid is 5 × 128 ×
        // 2 = 1280 px wide and each item 120 × 2 = 240 px, leaving room for the 20 px spacing.
        float density = dm.density;

        // 计算总宽度
        int gridwidth = (int) (numColumns * 128 * density);

        // 计算item大小
        int itemwidth = (int) (120 * density);

        // 设置GridView属性
        LinearLayout.LayoutParams mparam =
                new LinearLayout.LayoutParams(gridwidth,
                        LinearLayout.LayoutParams.FILL_PARENT);

        // 设置Gridview参数
        gridView.setLayoutParams(mparam);
        // The 120 dp column plus the 20 px spacing fits inside the 128 dp allowed per column only
        // when density is high enough; on lower densities the last column may clip.
        gridView.setColumnWidth(itemwidth);
        gridView.setHorizontalSpacing(20);
        // 配置
        gridView.setStretchMode(GridView.NO_STRETCH);
        // Setting the column count to the item count puts every item in a single row instead of
        // wrapping.
        gridView.setNumColumns(numColumns);

    }

    /**
     * 检测提交信息
     */
    private void checkSubmit() {
        // Checks fields in a fixed order and stops at the first failure with its own toast; submit
        // runs only when all checks pass. Time fields are not checked here; submit does that.
        if (TextUtils.isEmpty(ed_start_title.getText().toString().trim())) {
            CommonUtils.showToast(this, getString(R.string.title_null));

        } else if (TextUtils.isEmpty(tv_start_type.getText().toString().trim())) {
            CommonUtils.showToast(this, getString(R.string.type_null));

        } else if (TextUtils.isDigitsOnly(tv_suitable_age.getText().toString().trim())) {
            // The age field must not be made of digits alone; an empty label also counts as digits
            // only, so an unpicked age stops here.
            CommonUtils.showToast(this, getString(R.string.suit_age_null));

        } else if (TextUtils.isEmpty(tv_suitable_age.getText().toString().trim())) {
            CommonUtils.showToast(this, getString(R.string.suitable_age_null));

        } else if (TextUtils.isEmpty(tv_start_destination.getText().toString().trim())) {
            CommonUtils.showToast(this, getString(R.string.start_parture_null));

        } else if (TextUtils.isEmpty(tv_start_place_of_departure.getText().toString().trim())) {
            CommonUtils.showToast(this, getString(R.string.end_parture_null));

        } else if (TextUtils.isEmpty(coverUrl)) {
            CommonUtils.showToast(this, getString(R.string.cover_null));

        } else {
            submit();
        }
    }

    /**
     * 用历史活动快速填写
     */
    public void speedinessAdd(MyActivityDataIngBean dataBean) {
        // Fills each form field only when the history value is non-empty, so blank history fields
        // keep what the user already typed.
        if (dataBean.getTitle() != null && !TextUtils.isEmpty(dataBean.getTitle())) {
            ed_start_title.setText(dataBean.getTitle());
        }

        if (dataBean.getCateId() != null && !TextUtils.isEmpty(dataBean.getCateId())) {

            if (cateList != null && cateList.size() > 0) {
                // Scans the whole list; if several entries share the id, the last match sets both
                // the label and babyType.
                for (int i = 0; i < cateList.size(); i++) {
                    if (dataBean.getCateId().equals(cateList.get(i).getId().toString())) {
                        tv_start_type.setText(cateList.get(i).getTitle());
                        babyType = (cateList.get(i).getId().toString());
                    }
                }
            }
        }

        if (dataBean.getBabyageId() != null && !TextUtils.isEmpty(dataBean.getBabyageId())) {

            if (ageList != null && ageList.size() > 0) {
                for (int i = 0; i < ageList.size(); i++) {
                    if (dataBean.getBabyageId().equals(ageList.get(i).getId().toString())) {
                        tv_suitable_age.setText(ageList.get(i).getTitle());
                        babyAge = (ageList.get(i).getId().toString());
                    }
                }
            }
        }

        // Times are copied as stored in the history item; submit later needs them to split into
        // three dash-separated parts.
        if (dataBean.getStarttime() != null && !TextUtils.isEmpty(dataBean.getStarttime())) {
            tv_start_start_time.setText(dataBean.getStarttime());
        }
        if (dataBean.getEndtime() != null && !TextUtils.isEmpty(dataBean.getEndtime())) {
            tv_start_end_time.setText(dataBean.getEndtime());
        }
        if (dataBean.getDeparture() != null && !TextUtils.isEmpty(dataBean.getDeparture())) {
            tv_start_place_of_departure.setText(dataBean.getDeparture());
        }
        if (dataBean.getDestination() != null && !TextUtils.isEmpty(dataBean.getDestination())) {
            tv_start_destination.setText(dataBean.getDestination());
        }

        if (dataBean.getDescription() != null && !TextUtils.isEmpty(dataBean.getDescription())) {
            ed_start_describe.setText(dataBean.getDescription());
        }
        // Coordinates are replaced only when present, so a history item with no coordinates keeps
        // any point picked earlier.
        if (dataBean.getDpLongitude() != null && !TextUtils.isEmpty(dataBean.getDpLongitude())) {
            startLongitude = dataBean.getDpLongitude();
        }
        if (dataBean.getDpLatitude() != null && !TextUtils.isEmpty(dataBean.getDpLatitude())) {
            startLatitude = dataBean.getDpLatitude();
        }
        if (dataBean.getDesLongitude() != null && !TextUtils.isEmpty(dataBean.getDesLongitude())) {
            endLongitude = dataBean.getDesLongitude();
        }
        if (dataBean.getDesLatitude() != null && !TextUtils.isEmpty(dataBean.getDesLatitude())) {
            endLatitude = dataBean.getDesLatitude();
        }
    }

    /**
     * 提交新增数据
     */
    private void submit() {

        // Each date splits on dashes; fewer than three parts, as with an empty field, ends the
        // submit with a time error.
        String[] statTime =
                tv_start_start_time.getText().toString().trim().split("-");
        String[] endTime =
                tv_start_end_time.getText().toString().trim().split("-");
        if (statTime.length < 3 || endTime.length < 3) {
            CommonUtils.showToast(this, getString(R.string.time_error));
            return;
        }
        // The year, month and day strings are joined and read as one number. With zero-padded
        // month and day, numeric order matches calendar order.
        long startD =
                Long.valueOf(new StringBuilder().append(statTime[0])
                        .append(statTime[1]).append(statTime[2])
                        .toString());
        long endD =
                Long.valueOf(new StringBuilder().append(endTime[0])
                        .append(endTime[1]).append(endTime[2])
                        .toString());

        // Today is formatted the same way so the three numbers can be compared directly.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
        long now = Long.valueOf(formatter.format(curDate));
        // Publishing needs the start no later than the end and not before today; a start on today
        // passes.
        if (startD <= endD && startD >= now) {

            // The bean carries ids rather than labels for type and age, and the text of both
            // places along with their coordinates.
            ReleaseActivityBean data = new ReleaseActivityBean();

            // 设置活动参数
            data.setTitle(ed_start_title.getText().toString().trim());
            data.setCateId(babyType);
            data.setBabyageId(babyAge);
            data.setStarttime(tv_start_start_time.getText().toString().trim());
            data.setEndtime(tv_start_end_time.getText().toString().trim());
            // The coordinates come from the address picker or from a history item; they are empty
            // strings if neither set them.
            data.setDpLongitude(startLongitude.trim());
            data.setDpLatitude(startLatitude.trim());

            // 设置地点
            data.setDestonation(tv_start_destination.getText().toString().trim());
            data.setDeparture(tv_start_place_of_departure.getText().toString().trim());

            data.setDestonation(tv_start_destination.getText().toString().trim());
            data.setDesLongitude(endLongitude.trim());
            data.setDesLatitude(endLatitude.trim());
            data.setDescription(ed_start_describe.getText().toString().trim());

            // 封面
            data.setImage(new File(coverUrl));

            // 发布和参加用户
            LoginSuccessDataBean bean = CommonUtils.getUserInfo(this);
            // The owner is the logged-in user's mobile number, or the im value when the mobile is
            // empty.
            Log.d("zz", "用户信息=" + bean.toString());
            String mobile = bean.getMobile();
            String im = bean.getIm();
            Log.d("zz", "mobile=" + mobile);
            // The null check and isEmpty both reject null, so an empty or missing mobile falls
            // back to im.
            if (mobile != null && !TextUtils.isEmpty(mobile)) {
                data.setOwner_username(mobile);
            } else {
                data.setOwner_username(im);
            }

            // 数据提交
            RequestParams params = new RequestParams();
            // The whole bean goes out as one JSON string in the "data" field; the cover is sent
            // separately as the "image" file part.
            Gson gson = new Gson();
            String send = gson.toJson(data);
            params.put("data", send);
            // The cover is loaded through CommonUtils.getimage, saved into the media store, and
            // its file path read back from the returned content Uri; that file is what gets
            // uploaded.
            Bitmap ImageBitmap = CommonUtils.getimage(coverUrl);
            Uri imageUri =
                    Uri.parse(MediaStore.Images.Media.insertImage(
                            getContentResolver(),
                            ImageBitmap,
                            null, null));
            // Converts the media-store Uri into a filesystem path so RequestParams can attach it
            // as a File.
            String filePaths = CommonUtils.getRealFilePath(this, imageUri);
            File file;
            // RequestParams.put throws FileNotFoundException when the file does not exist; the
            // trace is printed and the request still goes out without an image part.
            try {
                file = new File(filePaths);
                params.put("image", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The progress dialog stays up until onSuccess or onFailure closes it; setCookie sends
            // the session with the post.
            final AsyncHttpRequest client = new AsyncHttpRequest(this);
            client.showProgressDialog();
            client.setCookie();
            client.post("?s=/App/Act/edit.html", params,
                    new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String response) {
                            // The dialog is closed first, so it goes away even if parsing below
                            // throws.
                            client.closeProgressDialog();
                            try {
                                // The login check runs before the error check, so an expired
                                // session is handled before the response is treated as a publish
                                // error.
                                HttpRequestResult.isLogin(
                                        ReleaseActivity.this, response);
                                if (HttpRequestResult.isError(response)) {
                                    HttpRequestResult.parseError(
                                            ReleaseActivity.this, response);
                                    CommonUtils.showToast(
                                            ReleaseActivity.this,
                                            ReleaseActivity.this
                                                    .getString(R.string.publish_error));
                                } else {
                                    // On success the user goes to the activity list and this
                                    // screen closes; the server message is then shown through the
                                    // application context, which stays valid after finish.
                                    StatusBean status =
                                            JSON.parseObject(
                                                    response,
                                                    StatusBean.class);

                                    startActivity(new Intent(ReleaseActivity.this,
                                            MyActivityFragmentActivity.class));

                                    finish();

                                    // A null message shows no toast; navigation still happens.
                                    if (status.getMessage() != null) {
                                        CommonUtils.showToast(
                                                getApplicationContext(),
                                                status.getMessage());
                                    }
                                }

                            } catch (Exception e) {
                                // Any exception while handling the reply, including a parse
                                // failure, gives a generic server-error toast.
                                CommonUtils.showToast(
                                        ReleaseActivity.this,
                                        ReleaseActivity.this
                                                .getString(R.string.server_error));
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable throwable) {
                            // Transport or HTTP failures go to HttpRequestResult.onError after the
                            // dialog is closed.
                            client.closeProgressDialog();
                            HttpRequestResult.onError(ReleaseActivity.this,
                                    statusCode, responseString, throwable);

                        }
                    });
        } else {
            CommonUtils.showToast(this, getString(R.string.time_error));
        }

    }

    /**
     * 获取历史活动
     */
    public void getMyActivity() {
        // Loads the user's past activities with the session cookie and no progress dialog; the
        // result fills the history grid used for quick prefill.
        RequestParams params = new RequestParams();
        final AsyncHttpRequest client = new AsyncHttpRequest(this);
        client.setCookie();
        client.post("?s=/App/User/myact.html", params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String responseString) {
                        try {

                            HttpRequestResult.isLogin(ReleaseActivity.this,
                                    responseString);
                            if (HttpRequestResult.isError(responseString)) {
                                HttpRequestResult.parseError(
                                        ReleaseActivity.this, responseString);

                            } else {
                                HistoryActivityBean status =
                                        JSON.parseObject(
                                                responseString,
                                                HistoryActivityBean.class);

                                // dataList is replaced by the server list, which may be null; the
                                // grid is built only when it has at least one item.
                                dataList = status.getData();
                                if (dataList != null && dataList.size() > 0) {
                                    // One column per item keeps all history items on a single
                                    // scrolling row.
                                    setGridView(mGallery, dataList.size());
                                    adapter =
                                            new ReleaseActivityGridViewAdapter(
                                                    ReleaseActivity.this,
                                                    dataList);
                                    mGallery.setAdapter(adapter);

                                } else {
                                    // With no history, the scroll buttons are hidden, and the grid
                                    // keeps no adapter, so no item click can fire.
                                    left.setVisibility(View.INVISIBLE);
                                    right.setVisibility(View.INVISIBLE);
                                }

                            }
                        } catch (Exception e) {
                            CommonUtils.showToast(ReleaseActivity.this,
                                    getString(R.string.server_error));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {

                        HttpRequestResult.onError(ReleaseActivity.this,
                                statusCode, responseString, throwable);
                    }
                });
    }

    /**
     * 获取活动类型数据
     */
    public void getData() {

        // Fetches the activity types without cookies or progress dialog; the list is only stored,
        // so that speedinessAdd can turn a history type id into a label.
        final AsyncHttpRequest client = new AsyncHttpRequest(this);

        client.get("?s=/App/Public/actcate.html", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseString) {
                try {
                    if (HttpRequestResult.isError(responseString)) {
                        HttpRequestResult
                                .parseError(ReleaseActivity.this,
                                        responseString);

                    } else {
                        ActivityTypeBean status = JSON.parseObject(
                                responseString, ActivityTypeBean.class);
                        ActivityTypeCateBean data = status.getData();

                        // cateList is replaced only on a non-error reply; a failed or malformed
                        // reply leaves it unchanged and shows a toast.
                        cateList = data.getCate();

                    }
                } catch (Exception e) {
                    CommonUtils.showToast(ReleaseActivity.this,
                            getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                HttpRequestResult.onError(ReleaseActivity.this, statusCode,
                        responseString, throwable);
            }
        });

    }

    /**
     * 获取适龄年龄数据
     */
    public void getAgeData() {

        // Fetches the age ranges the same way as getData; ageList is used only by speedinessAdd.
        final AsyncHttpRequest client = new AsyncHttpRequest(this);

        client.get("?s=/App/Public/babyage.html", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseString) {
                try {
                    if (HttpRequestResult.isError(responseString)) {
                        HttpRequestResult
                                .parseError(ReleaseActivity.this,
                                        responseString);

                    } else {
                        SuitAgeBean status = JSON.parseObject(responseString,
                                SuitAgeBean.class);
                        // ageList is replaced only on a non-error reply; until then history
                        // prefill leaves the age field untouched.
                        ageList = status.getData();

                    }
                } catch (Exception e) {
                    CommonUtils.showToast(ReleaseActivity.this,
                            getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                HttpRequestResult.onError(ReleaseActivity.this, statusCode,
                        responseString, throwable);
            }
        });

    }

}
