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
     * tagBackgrounds and tagTexts follow list index for index. selectedBackgrounds holds the tag
     * backgrounds currently selected, and selectedCharacters holds the characters that belong to
     * them.
     */
    List<LinearLayout> tagBackgrounds;
    List<TextView> tagTexts;
    List<View> selectedBackgrounds;

    List<club.dorletia.app.bean.Character> list;
    List<club.dorletia.app.bean.Character> selectedCharacters;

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


        tagBackgrounds = new ArrayList<>();
        tagTexts = new ArrayList<>();
        selectedBackgrounds = new ArrayList<>();
        selectedCharacters = new ArrayList<>();
        for (int i = 0; i < characters.size(); i++) {
            View view = View.inflate(getContext(), R.layout.layout_tag, null);

            final TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
            final LinearLayout ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);

            tv_type.setText(characters.get(i).getName());

            // Toggles the tag in the selection
            ll_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A tap on a tag already in selectedBackgrounds removes it. Any other tap adds
                    // it.
                    boolean remove = false;

                    for (int i = 0; i < selectedBackgrounds.size(); i++) {
                        if (view.toString().equals(selectedBackgrounds.get(i).toString())) {
                            selectedBackgrounds.remove(view);
                            changeButtonStyle(selectedBackgrounds);
                            remove = true;
                            break;
                        }
                    }

                    if (!remove) {
                        selectedBackgrounds.add(view);
                        changeButtonStyle(selectedBackgrounds);
                    }

                }
            });


            tagBackgrounds.add(ll_bg);
            tagTexts.add(tv_type);


            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 10, 10, 10);
            fl_type.addView(view, fl_type.getChildCount(), lp);

            // Running the click listener puts pre-selected tags through the same path as a user
            // tap. It must follow the adds to tagBackgrounds and tagTexts, because
            // changeButtonStyle walks those lists.
            if (characters.get(i).isSelected()) {
                ll_bg.performClick();
            }

        }
    }


    /**
     * Rebuilds selectedCharacters from scratch in list order, not tap order. Every tag is reset to
     * gray first, then the selected ones turn yellow.
     */
    private void changeButtonStyle(List<View> vs) {

        selectedCharacters.clear();

        for (int i = 0; i < tagTexts.size(); i++) {


            tagBackgrounds.get(i).setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_shape_corner_gray_36));
            tagTexts.get(i).setTextColor(getContext().getResources().getColor(R.color.white));


            for (int j = 0; j < vs.size(); j++) {
                if (vs.get(j).toString().equals(tagBackgrounds.get(i).toString())) {
                    // Relies on tagBackgrounds index i matching list index i, since bindData was
                    // given this same list.
                    selectedCharacters.add(list.get(i));
                    tagBackgrounds.get(i).setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_shape_corner_yellow_36));
                    tagTexts.get(i).setTextColor(getContext().getResources().getColor(R.color.white));

                    break;
                }
            }

        }


    }

    /**
     * Returns the live selectedCharacters field, which later taps keep changing. It reflects taps
     * even when the dialog closed without save, so check getResult first.
     */
    public List<club.dorletia.app.bean.Character> getList() {
        return selectedCharacters;
    }


    public void setTv_title(String s) {
        tv_title.setText(s);
    }
}
