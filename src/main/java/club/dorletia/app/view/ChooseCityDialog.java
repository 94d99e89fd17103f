/*
 * Shows a dialog of 22 checkboxes whose labels are joined into, or parsed from, a comma-separated
 * string. Callers can pre-check boxes with setResult and, after the confirm button dismisses the
 * dialog, read the current checks back with getResult. Both methods use the checkbox fields, which
 * initView fills during onCreate. The dialog must therefore be created, for example by show(),
 * before either method is called.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import club.dorletia.app.R;
import club.dorletia.app.utils.StringUtils;

public class ChooseCityDialog extends Dialog implements View.OnClickListener {
    TextView btn_comfirm;

    /**
     * Holds the last string passed to setResult or built by getResult. getResult overwrites it on
     * every call, so a value stored by setResult never reaches the output.
     */
    String result;


    public ChooseCityDialog(Context context) {
        // MyDialog is the window style resource applied to this dialog.
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_city);

        initView();
    }

    /**
     * One checkbox per label. This declaration order is the order getResult joins labels in,
     * whatever order the user tapped the boxes.
     */
    CheckBox cb_taibei,
            cb_xinbei,
            cb_jilong,
            cb_taoyuan,
            cb_xinzhushi,
            cb_xinzhuxiang,
            cb_miaoli,

            cb_taizhong,
            cb_nantou,
            cb_penghua,
            cb_yunling,

            cb_jiayishi,
            cb_jiayixiang,
            cb_tainan,
            cb_gaoxiong,
            cb_pingdong,

            cb_yilan,
            cb_hualian,

            cb_taidong,

            cb_penghu,
            cb_jinmeng,
            cb_lianjiang;


    /**
     * Runs from onCreate. Until then every checkbox field and btn_comfirm are null.
     */
    private void initView() {

        cb_taibei = findViewById(R.id.cb_taibei);
        cb_xinbei = findViewById(R.id.cb_xinbei);
        cb_jilong = findViewById(R.id.cb_jilong);
        cb_taoyuan = findViewById(R.id.cb_taoyuan);
        cb_xinzhushi = findViewById(R.id.cb_xinzhushi);
        cb_xinzhuxiang = findViewById(R.id.cb_xinzhuxiang);
        cb_miaoli = findViewById(R.id.cb_miaoli);


        cb_taizhong = findViewById(R.id.cb_taizhong);
        cb_nantou = findViewById(R.id.cb_nantou);
        cb_penghua = findViewById(R.id.cb_penghua);
        cb_yunling = findViewById(R.id.cb_yunling);

        cb_jiayishi = findViewById(R.id.cb_jiayishi);
        cb_jiayixiang = findViewById(R.id.cb_jiayixiang);
        cb_tainan = findViewById(R.id.cb_tainan);
        cb_gaoxiong = findViewById(R.id.cb_gaoxiong);
        cb_pingdong = findViewById(R.id.cb_pingdong);

        cb_yilan = findViewById(R.id.cb_yilan);
        cb_hualian = findViewById(R.id.cb_hualian);

        cb_taidong = findViewById(R.id.cb_taidong);

        cb_penghu = findViewById(R.id.cb_penghu);
        cb_jinmeng = findViewById(R.id.cb_jinmeng);
        cb_lianjiang = findViewById(R.id.cb_lianjiang);


        btn_comfirm = findViewById(R.id.btn_comfirm);

        // Only the confirm button gets this listener. Checkbox taps toggle their own state without
        // any code here.
        btn_comfirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Confirm only dismisses. The checkbox views keep their state afterwards, so getResult can
        // still read the choices once the dialog is gone.
        switch (view.getId()) {

            case R.id.btn_comfirm:
                dismiss();
                break;

        }
    }

    /**
     * Builds the string from live checkbox state rather than returning what setResult stored. Each
     * checked box appends a comma plus its label. With only the first and third boxes checked,
     * labelled X and Y, the string goes from empty to ",X" to ",X,Y", and the strip below turns it
     * into "X,Y". With nothing checked it returns an empty string.
     */
    public String getResult() {
        result = "";
        if (cb_taibei.isChecked()) {
            result = result + "," + cb_taibei.getText().toString();
        }

        if (cb_xinbei.isChecked()) {
            result = result + "," + cb_xinbei.getText().toString();
        }

        if (cb_jilong.isChecked()) {
            result = result + "," + cb_jilong.getText().toString();
        }

        if (cb_taoyuan.isChecked()) {
            result = result + "," + cb_taoyuan.getText().toString();
        }

        if (cb_xinzhushi.isChecked()) {
            result = result + "," + cb_xinzhushi.getText().toString();
        }

        if (cb_xinzhuxiang.isChecked()) {
            result = result + "," + cb_xinzhuxiang.getText().toString();
        }

        if (cb_miaoli.isChecked()) {
            result = result + "," + cb_miaoli.getText().toString();
        }

        if (cb_taizhong.isChecked()) {
            result = result + "," + cb_taizhong.getText().toString();
        }


        if (cb_nantou.isChecked()) {
            result = result + "," + cb_nantou.getText().toString();
        }

        if (cb_penghua.isChecked()) {
            result = result + "," + cb_penghua.getText().toString();
        }

        if (cb_yunling.isChecked()) {
            result = result + "," + cb_yunling.getText().toString();
        }

        if (cb_jiayishi.isChecked()) {
            result = result + "," + cb_jiayishi.getText().toString();
        }


        if (cb_jiayixiang.isChecked()) {
            result = result + "," + cb_jiayixiang.getText().toString();
        }

        if (cb_tainan.isChecked()) {
            result = result + "," + cb_tainan.getText().toString();
        }


        if (cb_gaoxiong.isChecked()) {
            result = result + "," + cb_gaoxiong.getText().toString();
        }


        if (cb_pingdong.isChecked()) {
            result = result + "," + cb_pingdong.getText().toString();
        }


        if (cb_yilan.isChecked()) {
            result = result + "," + cb_yilan.getText().toString();
        }


        if (cb_hualian.isChecked()) {
            result = result + "," + cb_hualian.getText().toString();
        }


        if (cb_taidong.isChecked()) {
            result = result + "," + cb_taidong.getText().toString();
        }


        if (cb_penghu.isChecked()) {
            result = result + "," + cb_penghu.getText().toString();
        }

        if (cb_jinmeng.isChecked()) {
            result = result + "," + cb_jinmeng.getText().toString();
        }

        if (cb_lianjiang.isChecked()) {
            result = result + "," + cb_lianjiang.getText().toString();
        }


        // substring(0, 1) needs at least one character, so the emptiness check must come first.
        // Any non-empty string built above starts with the comma added before the first label.
        if (!StringUtils.isEmpty(result)) {
            if (",".equals(result.substring(0, 1))) {
                result = result.substring(1, result.length());
            }
        }

        return result;
    }


    /**
     * Checks each box whose label exactly equals a comma-separated token, with no trimming, so "X,
     * Y" matches X but not " Y". Tokens that match no label are ignored. Boxes already checked
     * stay checked, since this only ever sets true.
     */
    public void setResult(String result) {
        this.result = result;

        // An empty input leaves every box as it is.
        if (StringUtils.isEmpty(result)) {
            return;
        }

        // A leading comma yields an empty first token, which matches no label. split drops
        // trailing empty tokens.
        String[] results = result.split(",");

        for (int i = 0; i < results.length; i++) {

            // The else-if chain stops at the first label that matches, so each token checks at
            // most one box.
            if (results[i].equals(cb_taibei.getText().toString())) {
                cb_taibei.setChecked(true);
            } else if (results[i].equals(cb_xinbei.getText().toString())) {
                cb_xinbei.setChecked(true);
            } else if (results[i].equals(cb_jilong.getText().toString())) {
                cb_jilong.setChecked(true);
            } else if (results[i].equals(cb_taoyuan.getText().toString())) {
                cb_taoyuan.setChecked(true);
            } else if (results[i].equals(cb_xinzhushi.getText().toString())) {
                cb_xinzhushi.setChecked(true);
            } else if (results[i].equals(cb_xinzhuxiang.getText().toString())) {
                cb_xinzhuxiang.setChecked(true);
            } else if (results[i].equals(cb_miaoli.getText().toString())) {
                cb_miaoli.setChecked(true);
            } else if (results[i].equals(cb_taizhong.getText().toString())) {
                cb_taizhong.setChecked(true);
            } else if (results[i].equals(cb_nantou.getText().toString())) {
                cb_nantou.setChecked(true);
            } else if (results[i].equals(cb_penghua.getText().toString())) {
                cb_penghua.setChecked(true);
            } else if (results[i].equals(cb_yunling.getText().toString())) {
                cb_yunling.setChecked(true);
            } else if (results[i].equals(cb_jiayishi.getText().toString())) {
                cb_jiayishi.setChecked(true);
            } else if (results[i].equals(cb_jiayixiang.getText().toString())) {
                cb_jiayixiang.setChecked(true);
            } else if (results[i].equals(cb_tainan.getText().toString())) {
                cb_tainan.setChecked(true);
            } else if (results[i].equals(cb_gaoxiong.getText().toString())) {
                cb_gaoxiong.setChecked(true);
            } else if (results[i].equals(cb_pingdong.getText().toString())) {
                cb_pingdong.setChecked(true);
            } else if (results[i].equals(cb_yilan.getText().toString())) {
                cb_yilan.setChecked(true);
            } else if (results[i].equals(cb_hualian.getText().toString())) {
                cb_hualian.setChecked(true);
            } else if (results[i].equals(cb_taidong.getText().toString())) {
                cb_taidong.setChecked(true);
            } else if (results[i].equals(cb_penghu.getText().toString())) {
                cb_penghu.setChecked(true);
            } else if (results[i].equals(cb_jinmeng.getText().toString())) {
                cb_jinmeng.setChecked(true);
            } else if (results[i].equals(cb_jinmeng.getText().toString())) {
                cb_jinmeng.setChecked(true);
            } else if (results[i].equals(cb_lianjiang.getText().toString())) {
                cb_lianjiang.setChecked(true);
            }


        }


    }


    @Override
    public void show() {
        super.show();

    }
}
