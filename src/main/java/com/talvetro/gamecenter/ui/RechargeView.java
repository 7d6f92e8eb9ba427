/*
 * Builds a recharge form in a scrolling column and charges a card through the payment API. The
 * payment methods come from DevSettingsSynchronizer when the content is built. Each method's radio
 * id is its index in that array, and checking one rebuilds the value radios from its listValues,
 * again indexed by id. The charge button reads both checked ids, shows a loading state and starts
 * the charge with this view as delegate. Either callback releases the loading state and writes the
 * outcome into the result text.
 */
package com.talvetro.gamecenter.ui;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvetro.gamecenter.payment.VirtualLedouPaymentAPI;
import com.talvetro.gamecenter.resource.PaymentMethod;
import com.talvetro.gamecenter.service.Rss;
import com.talvetro.gc.DevSettingsSynchronizer;

/**
 * The recharge form: a payment method from the synced payment profile, a card value of that
 * method, the card number and password. The charge goes through VirtualLedouPaymentAPI, and its
 * outcome is shown below the button.
 */
final class RechargeView extends ScrollScreenView implements VirtualLedouPaymentAPI.VirtualLedouDelegate {

    private static final int ID_CHARGE = 111;

    /**
     * Null until enrichContent runs; then the synced methods, which the method radio ids index.
     */
    private PaymentMethod[] mMethods;
    private RadioGroup mMethodGroup;
    private RadioGroup mValueGroup;
    private EditText mCardNumber;
    private EditText mPassword;
    private TextView mResult;

    private RadioGroup.OnCheckedChangeListener mMethodListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // checkedId is the index given in radio(), so it picks the method directly.
            showValues(mMethods[checkedId]);
        }
    };

    private View.OnClickListener mChargeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int method = mMethodGroup.getCheckedRadioButtonId();
            int value = mValueGroup.getCheckedRadioButtonId();
            String sn = mCardNumber.getText().toString().trim();
            String password = mPassword.getText().toString().trim();
            // An id of -1 means nothing is checked; a method whose listValues is null or empty
            // leaves the value group without buttons, so value is -1.
            if (method < 0 || value < 0) {
                mResult.setText("请选择充值方式和面值");
                return;
            }
            // value indexes pm.listValues because showValues built the value buttons from this
            // same method.
            PaymentMethod pm = mMethods[method];
            mResult.setText("");
            // The loading state stays until one of the delegate callbacks below releases it.
            mProfile.setLoading("正在充值...");
            new VirtualLedouPaymentAPI(RechargeView.this).charge(pm, pm.listValues[value], sn, password);
        }
    };

    public RechargeView(Profile profile) {
        super(profile);
    }

    @Override
    public void enrichContent(ViewGroup parent) {
        Profile profile = mProfile;
        mMethods = DevSettingsSynchronizer.getInstance().getPaymentMethods();

        LinearLayout.LayoutParams params = rowParams(10);
        LinearLayout content = newColumn("充值乐豆", params);

        // Created before the empty check so that both branches can show it.
        mResult = generateTextView(profile, -1, null, Profile.getDefaultTextSize(), -1, -1, null);
        mResult.setTextColor(0xffcc3300);
        // In this branch the radio groups and text fields stay null and the charge button is never
        // added, so its listener cannot run.
        if (mMethods == null || mMethods.length == 0) {
            mResult.setText("没有可用的充值方式");
            content.addView(mResult, params);
            parent.addView(content);
            return;
        }

        content.addView(label("充值方式"), params);
        // Radio ids are indexes into mMethods and into the chosen method's listValues.
        mMethodGroup = new RadioGroup(profile);
        for (int i = 0; i < mMethods.length; i++) {
            mMethodGroup.addView(radio(i, mMethods[i].name));
        }
        content.addView(mMethodGroup, params);

        content.addView(label("面值"), params);
        mValueGroup = new RadioGroup(profile);
        mValueGroup.setOrientation(RadioGroup.HORIZONTAL);
        content.addView(mValueGroup, params);

        content.addView(label("卡号"), params);
        mCardNumber = new EditText(profile);
        mCardNumber.setSingleLine();
        content.addView(mCardNumber, params);

        content.addView(label("密码"), params);
        mPassword = new EditText(profile);
        mPassword.setSingleLine();
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        content.addView(mPassword, params);

        addButton(content, params, ID_CHARGE, "充值", Rss.drawable.dgc_btn_long_blue,
                mChargeListener);
        content.addView(mResult, params);

        // The listener is set before check(0) so that checking the first method fires showValues
        // and fills the value group, which was added empty.
        mMethodGroup.setOnCheckedChangeListener(mMethodListener);
        mMethodGroup.check(0);
        parent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView label(String text) {
        return generateTextView(mProfile, -1, text, Profile.getDefaultTextSize(), -1, -1, null);
    }

    private RadioButton radio(int id, String text) {
        RadioButton button = new RadioButton(mProfile);
        button.setId(id);
        button.setText(text);
        button.setTextColor(0xff404040);
        return button;
    }

    private void showValues(PaymentMethod method) {
        // Cleared first: the new buttons reuse the ids 0.., and check() skips the id it holds.
        mValueGroup.clearCheck();
        mValueGroup.removeAllViews();
        int[] values = method.listValues;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                mValueGroup.addView(radio(i, values[i] + "元"));
            }
            // An empty array leaves nothing checked, so a charge attempt stops at the selection
            // message.
            if (values.length > 0) {
                mValueGroup.check(0);
            }
        }
    }

    @Override
    public void onVirtualCreditChargeFailed(String error) {
        mProfile.releaseLoading();
        mResult.setText("充值失败：" + error);
    }

    /**
     * The gateway's reply is key=value lines; r1_Code=1 means the card was accepted for charging.
     */
    @Override
    public void onTiantianfuServerResponse(String response) {
        mProfile.releaseLoading();
        // Matches when any whole line is r1_Code=1, trailing whitespace allowed:
        // "a=b\nr1_Code=1\n" matches, "r1_Code=10" does not.
        if (response != null && response.matches("(?s)(.*\\n)?r1_Code=1\\s*(\\n.*)?")) {
            mResult.setText("充值已提交，乐豆稍后到账");
        } else {
            mResult.setText("充值失败：" + response);
        }
    }
}
