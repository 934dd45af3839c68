package com.prisatix.prisatix_dance.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisatix.prisatix_dance.R;

/**
 * 商品详情里的购买数量进行新增减少的的自定义view view
 */

public class NumberoPeration extends LinearLayout {

    private ImageView reduce;
    private ImageView add;
    private EditText number;

    public NumberoPeration(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and wires the buttons; the other two leave the
     * fields null, so the view works only when created from XML.
     */
    public NumberoPeration(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layoutcustom, this);
        reduce = (ImageView) findViewById(R.id.reduce);
        add = (ImageView) findViewById(R.id.add);
        number = (EditText) findViewById(R.id.number);
        reduce.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String numbers = number.getText().toString();
                // The text is editable by the user: a field that is empty or not a number of at
                // most nine digits counts as 0.
                int newnumber = numbers.matches("\\d{1,9}") ? Integer.parseInt(numbers) : 0;
                // The count stays within 1..99 via this button; at 1 or below it becomes 1.
                if (newnumber <= 1) {
                    newnumber = 1;
                } else {
                    newnumber = Math.min(newnumber - 1, 99);
                }
                number.setText(newnumber + "");
            }
        });
        add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String numbers = number.getText().toString();
                int newnumber = numbers.matches("\\d{1,9}") ? Integer.parseInt(numbers) : 0;
                // The button caps the count at 99, also when a larger value was typed.
                if (newnumber >= 99) {
                    newnumber = 99;
                } else {
                    newnumber = newnumber + 1;
                }
                number.setText(newnumber + "");
            }
        });
    }

    public NumberoPeration(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private String getnewnumber() {
        String newnumber = number.getText().toString();
        return newnumber;
    }


}
