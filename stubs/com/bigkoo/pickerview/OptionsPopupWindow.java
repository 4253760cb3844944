// Stand-in for the picker library's options popup (com.bigkoo.pickerview.OptionsPopupWindow), which
// is not served. A small working replacement, built in code with no layout resource: a popup with
// Cancel and OK buttons over two wheels (NumberPickers), each followed by its label. OK reports the
// chosen indexes to the OnOptionsSelectListener. Only the members the app calls: two flat lists of
// options, no third list and no linkage between the lists.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsPopupWindow extends PopupWindow
{
	public interface OnOptionsSelectListener
	{
		/**
		 * @param options3 always 0: there is no third list
		 */
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final NumberPicker wheelOptions1;
	private final NumberPicker wheelOptions2;
	private final TextView label1;
	private final TextView label2;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPopupWindow(Context context)
	{
		super(context);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		Button submit = new Button(context);
		submit.setText(android.R.string.ok);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dismiss();
				if (optionsSelectListener != null) {
					optionsSelectListener.onOptionsSelect(wheelOptions1.getValue(), wheelOptions2.getValue(), 0);
				}
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		wheels.setGravity(Gravity.CENTER);
		wheelOptions1 = new NumberPicker(context);
		label1 = new TextView(context);
		wheelOptions2 = new NumberPicker(context);
		label2 = new TextView(context);
		wheels.addView(wheelOptions1);
		wheels.addView(label1);
		wheels.addView(wheelOptions2);
		wheels.addView(label2);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(buttons);
		content.addView(wheels);

		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}

	/**
	 * Fills the two wheels; options3Items and linkage are not supported and are ignored.
	 */
	public void setPicker(ArrayList<String> options1Items, ArrayList<String> options2Items, ArrayList<String> options3Items,
			boolean linkage)
	{
		fill(wheelOptions1, options1Items);
		fill(wheelOptions2, options2Items);
	}

	private static void fill(NumberPicker wheel, ArrayList<String> items)
	{
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(items.size() - 1);
		wheel.setDisplayedValues(items.toArray(new String[items.size()]));
	}

	/**
	 * Each label is shown after its wheel.
	 */
	public void setLabels(String label1, String label2)
	{
		this.label1.setText(label1);
		this.label2.setText(label2);
	}

	/**
	 * Selects an index in each wheel; option3 is ignored.
	 */
	public void setSelectOptions(int option1, int option2, int option3)
	{
		wheelOptions1.setValue(option1);
		wheelOptions2.setValue(option2);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener)
	{
		this.optionsSelectListener = optionsSelectListener;
	}
}
