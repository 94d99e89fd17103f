/*
 * Lets the user pick a vehicle category from three buttons. Each press reports its code through
 * the registered callback and then dismisses the dialog.
 */
package club.dorletia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.dorletia.app.R;

public class CarCatDialog extends Dialog implements View.OnClickListener
{
    TextView btn_car;
    TextView btn_motogp;
    TextView btn_motorcycle;

    Context context;

    /**
     * Must be set before any button is pressed, since onClick calls it without checking for null.
     */
    OnClickListener onClickListener;
    public CarCatDialog(Context context)
    {
        super(context, R.style.MyDialog);

        this.context = context;
    }

    /**
     * Callback for the chosen category. It is separate from View.OnClickListener, which this
     * dialog implements for its own buttons.
     */
    public interface OnClickListener
    {
        void onclick(int cat);
    }

    public void setOnClickListener(OnClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_car_cat);
        initView();
    }

    private void initView()
    {
        btn_car = (TextView)findViewById(R.id.btn_car);
        btn_motogp = (TextView)findViewById(R.id.btn_motogp);
        btn_motorcycle = (TextView)findViewById(R.id.btn_motorcycle);

        btn_car.setOnClickListener(this);
        btn_motogp.setOnClickListener(this);
        btn_motorcycle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // category codes: 1 car, 2 motorcycle, 3 motogp
        switch (v.getId())
        {
            case R.id.btn_car:
                // The callback runs before dismiss, so the caller receives the code while the
                // dialog is still showing.
                onClickListener.onclick(1);
                this.dismiss();
                break;
            case R.id.btn_motorcycle:
                onClickListener.onclick(2);
                this.dismiss();
                break;
            case R.id.btn_motogp:
                onClickListener.onclick(3);
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
