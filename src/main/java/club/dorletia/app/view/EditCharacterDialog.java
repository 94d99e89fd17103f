package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.dorletia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one toggleable tag per Character and pre-selects those whose isSelected is true. After
 * dismiss, getResult is 1 only if save was pressed.
 */
public class EditCharacterDialog extends Dialog implements View.OnClickListener {
    ImageView btn_save;

    FlowLayout fl_type;
    TextView tv_title;

    int result = 0;

    /**
     * lList and tList follow list index for index. vlist holds the tag backgrounds currently
     * selected, and slist holds the characters that belong to them.
     */
    List<LinearLayout> lList;
    List<TextView> tList;
    List<View> vlist;

    List<club.dorletia.app.bean.Character> list;
    List<club.dorletia.app.bean.Character> slist;

    public EditCharacterDialog(Context context, List<club.dorletia.app.bean.Character> characters) {
        super(context, R.style.MyDialog);
        list = characters;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_character);
        initView();
    }


    private void initView() {
        btn_save = findViewById(R.id.btn_save);
        fl_type = findViewById(R.id.fl_type);
        tv_title = findViewById(R.id.tv_title);

        btn_save.setOnClickListener(this);

        bindData(list);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                result = 1;
                dismiss();
                break;

        }
    }


    public int getResult() {
        return result;
    }


    /**
     * For a null or empty list nothing is built, so getList returns null.
     */
    private void bindData(List<club.dorletia.app.bean.Character> characters) {
        if (characters == null) {
            return;
        }

        if (characters.size() == 0) {
            return;
        }


        lList = new ArrayList<>();
        tList = new ArrayList<>();
        vlist = new ArrayList<>();
        slist = new ArrayList<>();
        for (int i = 0; i < characters.size(); i++) {
            View view = View.inflate(getContext(), R.layout.layout_tag, null);

            final TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
            final LinearLayout ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);

            tv_type.setText(characters.get(i).getName());

            // Toggles the tag in the selection
            ll_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A tap on a tag already in vlist removes it. Any other tap adds it.
                    boolean remove = false;

                    for (int i = 0; i < vlist.size(); i++) {
                        if (view.toString().equals(vlist.get(i).toString())) {
                            vlist.remove(view);
                            changeButtonStyle(vlist);
                            remove = true;
                            break;
                        }
                    }

                    if (!remove) {
                        vlist.add(view);
                        changeButtonStyle(vlist);
                    }

                }
            });


            lList.add(ll_bg);
            tList.add(tv_type);


            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 10, 10, 10);
            fl_type.addView(view, fl_type.getChildCount(), lp);

            // Running the click listener puts pre-selected tags through the same path as a user
            // tap. It must follow the adds to lList and tList, because changeButtonStyle walks
            // those lists.
            if (characters.get(i).isSelected()) {
                ll_bg.performClick();
            }

        }
    }


    /**
     * Rebuilds slist from scratch in list order, not tap order. Every tag is reset to gray first,
     * then the selected ones turn yellow.
     */
    private void changeButtonStyle(List<View> vs) {

        slist.clear();

        for (int i = 0; i < tList.size(); i++) {


            lList.get(i).setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_shape_corner_gray_36));
            tList.get(i).setTextColor(getContext().getResources().getColor(R.color.white));


            for (int j = 0; j < vs.size(); j++) {
                if (vs.get(j).toString().equals(lList.get(i).toString())) {
                    // Relies on lList index i matching list index i, since bindData was given this
                    // same list.
                    slist.add(list.get(i));
                    lList.get(i).setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_shape_corner_yellow_36));
                    tList.get(i).setTextColor(getContext().getResources().getColor(R.color.white));

                    break;
                }
            }

        }


    }

    /**
     * Returns the live slist field, which later taps keep changing. It reflects taps even when the
     * dialog closed without save, so check getResult first.
     */
    public List<club.dorletia.app.bean.Character> getList() {
        return slist;
    }


    public void setTv_title(String s) {
        tv_title.setText(s);
    }
}
