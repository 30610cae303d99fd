package com.ixveren.myav.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ixveren.myav.AppState;

import java.util.List;

/**
 * The colour choices of a colour popup: preset colour squares, four to a row, filling width x
 * height from (x, y). A tapped square puts its colour ("#RRGGBB") in AppState.pendingMessage and
 * clicks the palette, tagged CBUTTONCOLOURHANGE, so the click listener set on the palette takes
 * the colour. popupY and screensQuery are not used.
 */
public class PresetColourPalette extends TableLayout implements View.OnClickListener {

	static final String[] COLOURS = { "#FFFFFF", "#C0C0C0", "#808080", "#404040",
			"#FF0000", "#FF8000", "#FFFF00", "#80FF00",
			"#00C000", "#00C0C0", "#1AB4F4", "#0000FF",
			"#8000FF", "#FF00FF", "#FF80C0", "#804000" };

	public PresetColourPalette(Activity activity, Context context, int x, int y, int width, int height, int popupY, List screensQuery) {
		super(context);
		setTag("CBUTTONCOLOURHANGE");
		setPadding(x, y, 0, 0);
		TableRow row = null;
		for (int i = 0; i < COLOURS.length; i++) {
			if (i % 4 == 0) {
				row = new TableRow(context);
				addView(row);
			}
			View square = new View(context);
			square.setTag(COLOURS[i]);
			square.setBackgroundColor(Color.parseColor(COLOURS[i]));
			square.setOnClickListener(this);
			row.addView(square, new TableRow.LayoutParams(width / 4, height / (COLOURS.length / 4)));
		}
	}

	/** A square tapped: its colour is the one chosen. */
	@Override
	public void onClick(View square) {
		AppState.pendingMessage = (String) square.getTag();
		performClick();
	}

	/** Only the squares take touches, so a touch beside them chooses nothing. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
