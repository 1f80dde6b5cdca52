/*
 * Builds a header bar from the view_header layout: a logo, a title, an optional right-hand image
 * button, and an optional sub-title with a line under it. The constructor reads four styled
 * attributes, falling back first to the HeaderViewDefaults style and then to hard defaults, and
 * applies them through the public setters. Each setter stores its value, which the matching getter
 * returns, and updates the child views. The button is handed out through getButton so the owner
 * can attach its own click handling.
 */
package com.cylerix.reparatieapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.reparatieapp.R;

public class HeaderView extends LinearLayout
{
	//---------------------------------------------------------------------------------------------------------------
	// PUBLIC CONSTANTS
	
	public static final int STYLE_ICON				= 0;
	/**
	 * STYLE_ICON shows the title next to the header_logo drawable; STYLE_LOGO hides the title and
	 * shows the header_logo_and_name drawable instead.
	 */
	public static final int STYLE_LOGO				= 1;
		
	/**
	 * Values for the rightButton attribute: NONE hides the button, while INFO and CLOSE show it
	 * with the btn_info or btn_close image.
	 */
	public static final int BUTTON_STYLE_NONE		= 0;
	public static final int BUTTON_STYLE_INFO		= 1;
	public static final int BUTTON_STYLE_CLOSE		= 2;
	
	//---------------------------------------------------------------------------------------------------------------
	// PRIVATE PROPERTIES
	
	private ImageView _logoView;
	private TextView _textView;
	private ImageButton _buttonView;
	
	private TextView _subTextView;
	private View _subTextLineView;
	
	/**
	 * Raw style values as last set, including unknown ones that the setters ignore.
	 */
	private int _logoStyle;
	private int _buttonStyle;
	private String _text;
	private String _subText;
	
	//---------------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	
	public HeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		//Setup view
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true adds the layout's views as children of this
		// LinearLayout, which the findViewById calls below rely on.
		li.inflate(R.layout.view_header, this, true);
		
		// HeaderViewDefaults supplies the fallbacks.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.Header,
				0,
				R.style.HeaderViewDefaults);
		_logoView = (ImageView) findViewById(R.id.header_logo);
		_textView = (TextView) findViewById(R.id.header_text);
		_buttonView = (ImageButton) findViewById(R.id.header_button);
	
		_subTextView = (TextView) findViewById(R.id.header_sub_text);
		_subTextLineView = findViewById(R.id.header_line_sub);
		
		// No ellipsis and no horizontal scrolling let long titles wrap instead of being cut. The
		// input type is multi-line text, as any other type would turn single-line mode on.
		_textView.setEllipsize(null);
		_textView.setHorizontallyScrolling(false);
		_textView.setEnabled(false);
		_textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		_subTextView.setEllipsize(null);
		_subTextView.setHorizontallyScrolling(false);
		_subTextView.setEnabled(false);
		_subTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		//Setup view from XML arguments
		setLogoStyle(a.getInt(R.styleable.Header_logoStyle, STYLE_ICON));
		setButtonStyle(a.getInt(R.styleable.Header_rightButton, BUTTON_STYLE_NONE));
		setText(a.getString(R.styleable.Header_headerText));
		setSubText(a.getString(R.styleable.Header_headerSubText));
		
		a.recycle();
	}
	
	//---------------------------------------------------------------------------------------------------------------
	// PUBLIC METHODS
	
	public int getLogoStyle()
	{
		return _logoStyle;
	}
	
	public void setLogoStyle(int logoStyle)
	{
		_logoStyle = logoStyle;
		// An unknown style is stored but leaves the title and logo as they were.
		switch (logoStyle)
		{
			case STYLE_ICON:
				_textView.setVisibility(View.VISIBLE);
				_logoView.setImageDrawable(getResources().getDrawable(R.drawable.header_logo));
				break;
			case STYLE_LOGO:
				_textView.setVisibility(View.GONE);
				_logoView.setImageDrawable(getResources().getDrawable(R.drawable.header_logo_and_name));
				break;
			default:
				break;
		}
	}
	
	public int getButtonStyle()
	{
		return _buttonStyle;
	}
	
	public void setButtonStyle(int buttonStyle)
	{
		_buttonStyle = buttonStyle;
		// An unknown style is stored but changes nothing on screen; NONE uses GONE, so the hidden
		// button takes no space.
		switch (buttonStyle)
		{
			case BUTTON_STYLE_NONE:
				_buttonView.setVisibility(View.GONE);
				break;
			case BUTTON_STYLE_INFO:
				_buttonView.setVisibility(View.VISIBLE);
				_buttonView.setImageDrawable(getResources().getDrawable(R.drawable.btn_info));
				break;
			case BUTTON_STYLE_CLOSE:
				_buttonView.setVisibility(View.VISIBLE);
				_buttonView.setImageDrawable(getResources().getDrawable(R.drawable.btn_close));
				break;
			default:
				break;
		}
	}
	
	public String getText()
	{
		return _text;
	}
	
	public void setText(String text)
	{
		// The raw string is kept for getText, so a null title from a missing attribute is returned
		// as null.
		_text = text;
		_textView.setText(text);
		
		SpannableString span = new SpannableString(_textView.getText());
		span.setSpan(
				new StyleSpan(android.graphics.Typeface.NORMAL),
				0, span.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);
	}
	
	public String getSubText()
	{
		return _subText;
	}
	
	public void setSubText(String text)
	{
		_subText = text;
		_subTextView.setText(text);
		
		SpannableString span = new SpannableString(_subTextView.getText());
		span.setSpan(
				new StyleSpan(android.graphics.Typeface.NORMAL),
				0, span.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);
		
		// The sub views are only visible if the set text is not null or empty.
		if (_subText == null || _subText.length() == 0)
		{
			_subTextView.setVisibility(GONE);
			_subTextLineView.setVisibility(GONE);
		}
		else
		{
			_subTextView.setVisibility(VISIBLE);
			_subTextLineView.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * The button is returned even when BUTTON_STYLE_NONE hides it; listeners set on it only matter
	 * once a visible style is chosen.
	 */
	public ImageButton getButton()
	{
		return _buttonView;
	}
}
