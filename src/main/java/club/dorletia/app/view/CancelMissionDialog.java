/*
 * Yes/no dialog for cancelling a mission. The back button just dismisses, while the confirm button
 * sets result to 1 before dismissing, so getResult() read after dismissal tells the caller whether
 * to cancel.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.dorletia.app.R;

public class CancelMissionDialog  extends Dialog implements View.OnClickListener
{
    TextView btn_return;
    ImageView btn_determine;
    /**
     * Stays 0 unless confirmed. It is never reset, so reusing the dialog after a confirm still
     * reports 1.
     */
    int result = 0;
    public CancelMissionDialog(Context context)
    {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_mission);
        initView();
    }

    private void initView()
    {
        btn_return = (TextView)findViewById(R.id.btn_return);
        btn_determine = (ImageView)findViewById(R.id.btn_determine);

        btn_return.setOnClickListener(this);
        btn_determine.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_return:
                dismiss();
                break;
            case R.id.btn_determine:
                result = 1;
                dismiss();
                break;
            default:
                break;
        }
    }

    public int getResult()
    {
        return result;
    }
}
