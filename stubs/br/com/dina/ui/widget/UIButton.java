// Replacement for android-uitableview's UIButton (not served by any registry): a clickable row
// showing the text of the layout's android:text (or title) attribute.
package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UIButton extends FrameLayout {

	public interface ClickListener {
		void onClick(View view);
	}

	public UIButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		CharSequence text = "";
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			String name = attrs.getAttributeName(i);
			if ("text".equals(name) || "title".equals(name)) {
				int res = attrs.getAttributeResourceValue(i, 0);
				text = res != 0 ? context.getText(res) : attrs.getAttributeValue(i);
			}
		}
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(pad, pad, pad, pad);
		tv.setBackgroundColor(Color.WHITE);
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setClickable(true);
	}

	public void addClickListener(final ClickListener listener) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}
}
