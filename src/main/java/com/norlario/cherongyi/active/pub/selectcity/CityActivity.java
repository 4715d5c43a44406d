/*
 * Lets the user pick a city and returns it to the caller as the "city" extra with RESULT_OK.
 * onCreate builds the province list and starts locating at once. Pressing the location button
 * again returns the located city once one is known. Tapping a province opens CityActivity2 with
 * its index, and the city that activity returns is passed straight back. The fixed buttons handled
 * by single return their city name directly.
 */
package com.norlario.cherongyi.active.pub.selectcity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norlario.cherongyi.R;
import com.norlario.cherongyi.active.BaseActivity;
import com.norlario.cherongyi.entity.DelayTask;
import com.norlario.cherongyi.ext.net.LocationCity;
import com.norlario.cherongyi.util.PermissionUtil;
import com.norlario.cherongyi.util.WindowUtil;
import com.norlario.cherongyi.view.ListScrollView;

import java.util.Arrays;
import java.util.List;

/**
 * 城市选择
 */
public class CityActivity extends BaseActivity {


    /**
     * The row position in this array is sent to CityActivity2 as "index", so reordering it changes
     * which province the next screen receives.
     */
    public static final String[] provinces = {
            "安徽省"
            , "福建省"
            , "甘肃省"
            , "广东省"
            , "广西自治区"
            , "贵州省"
            , "海南省"
            , "河北省"

            , "黑龙江省"
            , "河南省"
            , "湖北省"
            , "湖南省"
            , "江苏省"
            , "江西省"
            , "吉林省"
            , "辽宁省"

            , "内蒙古自治区"
            , "宁夏自治区"
            , "青海省"
            , "山东省"
            , "山西省"
            , "陕西省"
            , "四川省"
            , "西藏自治区"

            , "新疆自治区"
            , "云南省"
            , "浙江省"
    };


    /**
     * Stays empty until LocationCity reports a city; onButtonLocation uses that emptiness to
     * choose between locating and returning.
     */
    private String locationCity = "";

    private CityAdapter adapter;

    private List<String> list;
    private ListScrollView listView;

    @Bind(R.id.textLocationCity)
    TextView textLocationCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtil.topBarAlpha(this);

        setContentView(R.layout.city_activity);

        // Must run before onButtonLocation, which writes to textLocationCity.
        ButterKnife.bind(this);

        initView();

        onButtonLocation();
    }

    private void initView() {

        listView = (ListScrollView) findViewById(R.id.listView);

        list = Arrays.asList(provinces);

        adapter = new CityAdapter(this, list);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CityActivity.this, CityActivity2.class);
                // The row position is the index into provinces; tapping the fourth row sends 3,
                // the entry for 广东省.
                intent.putExtra("index", position);
                // onActivityResult does not check this request code; it forwards any RESULT_OK.
                startActivityForResult(intent, 0);
            }
        });
    }

    @OnClick(R.id.buttonLocation)
    public void onButtonLocation() {

        // The call from onCreate always takes the else branch, because locationCity is still "". A
        // later press returns the city only after onCityResult has stored a non-empty one.
        if (locationCity != null && !locationCity.isEmpty()) {
            setResult(locationCity);
        } else {
            textLocationCity.setText("定位中...");
            PermissionUtil.request(this, PermissionUtil.LOCATION, new PermissionUtil.PermissionCallback() {
                @Override
                public void ok() {
                    // Only after permission is granted is the city looked up. A successful lookup
                    // both shows the city and stores it for the next button press.
                    LocationCity.getCity(activity, new LocationCity.OnCityResultListener() {
                        @Override
                        public void onCityResult(String city) {
                            locationCity = city;
                            textLocationCity.setText(city);
                        }

                        @Override
                        public void error() {
                            textLocationCity.setText("定位失败，请检查位置服务！");
                        }
                    });
                }

                // When permission is refused, nothing else happens, and the label keeps the
                // in-progress text set above.
                @Override
                public void error() {

                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here lets PermissionUtil deliver the result to the callback given in
        // onButtonLocation.
        PermissionUtil.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Maps each fixed city button to its name and returns it. A view id not listed here leaves the
     * activity open.
     */
    public void single(View v) {
        switch (v.getId()) {
            case R.id.cityBJ:
                setResult("北京");
                return;
            case R.id.citySH:
                setResult("上海");
                return;
            case R.id.cityTJ:
                setResult("天津");
                return;
            case R.id.cityCQ:
                setResult("重庆");
                return;
            case R.id.cityXG:
                setResult("香港");
                return;
            case R.id.cityAM:
                setResult("澳门");
                return;
        }
    }

    /**
     * Overloads Activity.setResult by name only. The result is set and the activity finished
     * inside a DelayTask built with 100L, and the inner call is qualified to reach
     * Activity.setResult(int, Intent).
     */
    private void setResult(final String city) {
        new DelayTask(100L) {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("city", city);
                CityActivity.this.setResult(RESULT_OK, intent);
                CityActivity.this.finish();
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // When the result is RESULT_OK, data is read without a null check; CityActivity2 is
            // expected to always attach the "city" extra.
            String city = data.getStringExtra("city");
            Intent intent = new Intent();
            intent.putExtra("city", city);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Finishes without setting a result, so the caller receives the default canceled result.
     */
    public void back(View v) {
        finish();
    }

}
