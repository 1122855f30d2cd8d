/*
 * A TextView whose typeface comes from a font file in the app's assets, picked by an integer id.
 * The two constructors that take an AttributeSet read that id from the CustomFont styleable and
 * pass it through setFont, while the one-argument constructor keeps the default typeface.
 */
package com.alralor.people.celebwatch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;

/**
 * Custom Text View which uses a Custom Font specified using
 * the <b>CustomFont</b> styleable attribute.
 */
public class CustomTextView extends TextView {

	/**
	 * Each constant holds the asset path that setFont loads.
	 */
	public enum Font {
		Verlang("fonts/Verlag-Book.otf"),
		VerlangBold("fonts/Verlag-Bold.otf"),
		VerlagCondensed("fonts/VerlagCondensed-Book.otf"),
		VerlagCondensedBlack("fonts/VerlagCondensed-Black.otf"),
		VerlagCondensedBold("fonts/VerlagCondensed-Bold.otf");

		public final String fileName;

		private Font(final String fileName) {
			this.fileName = fileName;
		}

	}

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFontFromAttributeSet(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFontFromAttributeSet(context, attrs);
	}

	public void setFontFromAttributeSet(final Context context, final AttributeSet attrs) {
		// The array is recycled at the end of this method.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);

		final int N = a.length();

		if (N > 0) {
			// -1 means no font attribute was found, so the default typeface stays.
			int fontId = -1;
			for (int i = 0; i < N; i++) {
				final int attr = a.getIndex(i);

				// Only the attribute at styleable index 0 supplies the font id.
				if (attr == 0) {
					fontId = a.getInt(attr, -1);
				}

			}

			if (fontId != -1) {
				setFont(fontId);
			}
		}
		a.recycle();

	}

	/**
	 * Ids 0 to 4 map to the Font constants in declaration order, and any other id returns null.
	 */
	public Font getFontFromId(final int fontId) {

		Font f = null;
		switch (fontId) {
		case 0:
			f = Font.Verlang;
			break;
		case 1:
			f = Font.VerlangBold;
			break;
		case 2:
			f = Font.VerlagCondensed;
			break;
		case 3:
			f = Font.VerlagCondensedBlack;
			break;
		case 4:
			f = Font.VerlagCondensedBold;
			break;

		}

		return f;
	}

	public void setFont(final int fontId) {
		final Font f = getFontFromId(fontId);
		// The font file is read from the assets on every call and is not cached.
		final Typeface face = Typeface.createFromAsset(getContext().getAssets(), f.fileName);
		setTypeface(face);
	}

}
