// Stand-in for the material design widget library, which no registry serves: a colour picker with
// red, green and blue sliders over a swatch, starting at the given colour; OK hands the chosen
// colour to the listener.
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorSelector extends android.app.Dialog {
	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	public ColorSelector(Context context, int color, final OnColorSelectedListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View swatch = new View(context);
		swatch.setBackgroundColor(color);
		final SeekBar[] channels = new SeekBar[3];
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(32, 32, 32, 16);
		content.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 96);
		int[] start = {Color.red(color), Color.green(color), Color.blue(color)};
		for (int i = 0; i < 3; i++) {
			channels[i] = new SeekBar(context);
			channels[i].setMax(255);
			channels[i].setProgress(start[i]);
			channels[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					swatch.setBackgroundColor(Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress()));
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			content.addView(channels[i]);
		}
		Button ok = new Button(context);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				listener.onColorSelected(Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress()));
			}
		});
		content.addView(ok);
		setContentView(content);
	}
}
