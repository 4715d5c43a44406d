/*
 * Shows a credit grade passed in the Intent's "credit" extra, with a date from NetTime and a
 * grade-specific image, text color and description. Grades A to D leave the three buttons active,
 * while grade E greys out and disables them. Each active button opens a product or present screen
 * and then closes this one.
 */
package com.norlario.cherongyi.active.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norlario.cherongyi.R;
import com.norlario.cherongyi.active.BaseActivity;
import com.norlario.cherongyi.active.item1_home.present.PresentActivity;
import com.norlario.cherongyi.active.item1_home.product.ProductActivity;
import com.norlario.cherongyi.entity.NetTime;
import com.norlario.cherongyi.util.ColorUtil;
import com.norlario.cherongyi.util.WindowUtil;
import com.norlario.cherongyi.view.AlphaLinearLayout;

public class CreditActivity extends BaseActivity {

    @Bind(R.id.textCredit)
    TextView textCredit;
    @Bind(R.id.textTime)
    TextView textTime;
    @Bind(R.id.textDesc)
    TextView textDesc;
    @Bind(R.id.buttonXinche)
    AlphaLinearLayout buttonXinche;
    @Bind(R.id.buttonErshouche)
    AlphaLinearLayout buttonErshouche;
    @Bind(R.id.buttonZuche)
    AlphaLinearLayout buttonZuche;
    @Bind(R.id.imageCredit)
    ImageView imageCredit;

    /**
     * Grey that hide applies to both the button icon's tint and its label.
     */
    private int gray = ColorUtil.getColor(R.color.grayColor);

    private String credit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtil.topBarAlpha(activity);
        WindowUtil.topBarTextLight(activity);

        setContentView(R.layout.credit_activity);
        ButterKnife.bind(this);

        // The extra must be present: switching on a null String in init throws a
        // NullPointerException.
        credit = getIntent().getStringExtra("credit");
        init();
    }

    private void init() {
        textCredit.setText(credit);
        textTime.setText("评估于 " + new NetTime().formatDate("."));

        // Only A to E are matched. Any other value is shown as text, with no image, color or
        // description set here.
        switch (credit) {
            case "A":
                imageCredit.setImageResource(R.mipmap.credit_a);
                textCredit.setTextColor(0xFF4596EA);
                textDesc.setText("信用极好");
                break;
            case "B":
                imageCredit.setImageResource(R.mipmap.credit_b);
                textCredit.setTextColor(0xFF08A1F4);
                textDesc.setText("信用优秀");
                break;
            case "C":
                imageCredit.setImageResource(R.mipmap.credit_c);
                textCredit.setTextColor(0xFF22AFF7);
                textDesc.setText("信用良好");
                break;
            case "D":
                imageCredit.setImageResource(R.mipmap.credit_d);
                textCredit.setTextColor(0xFF30BEFC);
                textDesc.setText("信用中等");
                break;
            case "E":
                imageCredit.setImageResource(R.mipmap.credit_e);
                textCredit.setTextColor(0xFF39C8FE);
                textDesc.setText("信用不好");
                // The lowest grade disables all three buttons, so none of the follow-on screens
                // can be reached from here.
                hide(buttonXinche);
                hide(buttonErshouche);
                hide(buttonZuche);
                break;
        }
    }

    @OnClick({R.id.buttonXinche, R.id.buttonErshouche, R.id.buttonZuche})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buttonXinche:
                startActivity(new Intent(activity, ProductActivity.class));
                break;
            case R.id.buttonErshouche:
                // Same screen as buttonXinche, told apart by a type extra of 2.
                startActivity(new Intent(activity, ProductActivity.class).putExtra("type", 2));
                break;
            case R.id.buttonZuche:
                startActivity(new Intent(activity, PresentActivity.class));
                break;
        }
        // Runs after any of the three buttons, so going back from the new screen does not return
        // here.
        finish();
    }

    /**
     * Assumes the button's first child is an ImageView and its second a TextView. Any other layout
     * throws ClassCastException.
     */
    private void hide(AlphaLinearLayout button) {
        // A disabled view gets no clicks, so onViewClicked is never reached for it.
        button.setEnabled(false);
        ((ImageView) button.getChildAt(0)).setColorFilter(gray);
        ((TextView) button.getChildAt(1)).setTextColor(gray);
    }
}
