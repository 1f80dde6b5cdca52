/*
 * A header bar that shows one text over a coloured background, in a one-line or a two-line layout.
 * The constructor reads colours, text and line mode from XML attributes and keeps each in a field.
 * setLines inflates the chosen layout and binds its text and background views. Until that has
 * happened the setters only store their value, and setLines applies it later.
 */
package com.cylerix.reparatieapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.reparatieapp.R;

public class SubHeaderView extends LinearLayout
{
	/**
	 * Both child views stay null until setLines inflates a layout, and are looked up again each
	 * time it does.
	 */
	private TextView	_textView;
	private String		_text;

	private ImageView	_backgroundView;
	private int			_colorBackground;

	private int			_colorText;
	private int			_lines;

	private LayoutInflater	_layoutInflater;

	/**
	 * Values for setLines: LINES_ONE picks the single-line layout, and any other value, not only
	 * LINES_TWO, picks the two-line layout.
	 */
	public static final int	LINES_ONE	= 0;
	public static final int	LINES_TWO	= 1;


	public SubHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		_layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Attributes absent from the XML fall back to the SubHeaderViewDefaults style; the array
		// is recycled once all values are read.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SubHeader, 0, R.style.SubHeaderViewDefaults);

		_colorText = typedArray.getColor(R.styleable.SubHeader_textColor, getResources().getColor(R.color.white));
		_colorBackground = typedArray.getColor(R.styleable.SubHeader_backgroundColor, getResources().getColor(R.color.blue));
		// setText runs before any layout exists, so it only stores the text; setLines then
		// inflates and copies it in, and the colour calls after it reach the new child views.
		setText(typedArray.getString(R.styleable.SubHeader_text));
		setLines(typedArray.getInt(R.styleable.SubHeader_lines, LINES_ONE));
		setTextColor(_colorText);
		setBackgroundColor(_colorBackground);

		typedArray.recycle();
	}


	public String getText()
	{
		return _text;
	}


	/**
	 * The value, null included, is stored as is; the text view only receives it when a layout is
	 * already inflated.
	 */
	public void setText(String value)
	{
		_text = value;

		if (_textView != null)
		{
			_textView.setText(value);
			SpannableString oSp = new SpannableString(_textView.getText());
			StyleSpan sp = new StyleSpan(Typeface.NORMAL);
			oSp.setSpan(sp, 0, oSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}


	public int getTextColor()
	{
		return _colorText;
	}


	public void setTextColor(int value)
	{
		_colorText = value;

		if (_textView != null)
		{
			_textView.setTextColor(value);
		}
	}


	public int getBackgroundColor()
	{
		return _colorBackground;
	}


	/**
	 * Colours both the inner background image view and this layout itself, so the whole header
	 * area shows the same colour.
	 */
	@Override
	public void setBackgroundColor(int value)
	{
		_colorBackground = value;

		if (_backgroundView != null)
		{
			_backgroundView.setBackgroundColor(value);
		}

		super.setBackgroundColor(value);
	}


	public int getLines()
	{
		return _lines;
	}


	/**
	 * May be called again at runtime to switch layouts; the new children get the stored text, text
	 * colour and background colour.
	 */
	public void setLines(int value)
	{
		_lines = value;

		// A layout inflated earlier is removed first, so the lookups below find the new one.
		removeAllViews();

		if (value == LINES_ONE)
		{
			_layoutInflater.inflate(R.layout.view_sub_header_one, this, true);
		}
		else
		{
			_layoutInflater.inflate(R.layout.view_sub_header_two, this, true);
		}

		_textView = (TextView) findViewById(R.id.view_sub_header_text);
		_textView.setText(getText());
		_textView.setTextColor(getTextColor());
		// With no ellipsis and no horizontal scrolling, long text wraps instead of being cut off.
		// The input type is multi-line text, as any other type would turn single-line mode on.
		_textView.setEllipsize(null);
		_textView.setHorizontallyScrolling(false);
		_textView.setEnabled(false);
		_textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		_backgroundView = (ImageView) findViewById(R.id.view_sub_header_bg);
		_backgroundView.setBackgroundColor(_colorBackground);

		super.setBackgroundColor(_colorBackground);
	}
}
