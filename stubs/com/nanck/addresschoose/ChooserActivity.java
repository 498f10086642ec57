// Stands in for AddressChoose (com.nanck.addresschoose, not served): a screen to choose where one lives. It lists the
// provincial-level regions, then asks for the city; the chosen "province city" goes out as a broadcast
// (ACTION_AREA_CHOSEN with EXTRA_AREA) and as the activity's result.
package com.nanck.addresschoose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ChooserActivity extends Activity {
    public static final String ACTION_AREA_CHOSEN = "com.nanck.addresschoose.AREA_CHOSEN";
    public static final String EXTRA_AREA = "area";
    private static final String EXTRA_INITIAL = "initial";

    private static final String[] PROVINCES = {
            "北京市", "天津市", "河北省", "山西省", "内蒙古自治区", "辽宁省", "吉林省", "黑龙江省", "上海市", "江苏省",
            "浙江省", "安徽省", "福建省", "江西省", "山东省", "河南省", "湖北省", "湖南省", "广东省", "广西壮族自治区",
            "海南省", "重庆市", "四川省", "贵州省", "云南省", "西藏自治区", "陕西省", "甘肃省", "青海省",
            "宁夏回族自治区", "新疆维吾尔自治区", "台湾省", "香港特别行政区", "澳门特别行政区"};

    /** Opens the chooser (for a result when requestCode > 0), starting from initialArea when given. */
    public static void start(Context context, String initialArea, int requestCode) {
        Intent intent = new Intent(context, ChooserActivity.class);
        intent.putExtra(EXTRA_INITIAL, initialArea);
        if (requestCode > 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
        showProvinces();
    }

    private void showProvinces() {
        root.removeAllViews();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, PROVINCES));
        list.setOnItemClickListener((parent, view, position, id) -> showCity(PROVINCES[position]));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showCity(final String province) {
        root.removeAllViews();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(province);
        title.setTextSize(18);
        root.addView(title);
        final EditText city = new EditText(this);
        city.setSingleLine();
        String initial = getIntent().getStringExtra(EXTRA_INITIAL);
        if (initial != null && initial.startsWith(province)) {
            city.setText(initial.substring(province.length()).trim());
        }
        root.addView(city, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            String c = city.getText().toString().trim();
            choose(TextUtils.isEmpty(c) ? province : province + " " + c);
        });
        root.addView(ok);
    }

    private void choose(String area) {
        Intent result = new Intent(ACTION_AREA_CHOSEN).setPackage(getPackageName());
        result.putExtra(EXTRA_AREA, area);
        sendBroadcast(result);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_AREA, area));
        finish();
    }
}
