/*
 * Builds a full-width button from the view_multi_button layout: a background image, a tinted arrow
 * bar and a text, all set to one height. Height, text size and background scale type are chosen by
 * index into the tables below, and the constructor converts the dp tables into pixel tables before
 * any setter reads them. The constructor reads the MultiButton attributes, falling back first to
 * MultiButtonViewDefaults and then to hard defaults, and applies them through the setters. Each
 * setter stores its value for the matching getter and updates the child views.
 */
package com.cylerix.reparatieapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.reparatieapp.R;

public class MultiButtonView extends LinearLayout
{
	//---------------------------------------------------------------------------------------------------------------
	//	PUBLIC CONSTANTS
	
	public static final int BUTTON_HEIGHT_SMALL		= 0;
	/**
	 * Indices into BUTTON_HEIGHT_DP, BUTTON_HEIGHT and TEXT_PADDING: SMALL is 40dp high with 12dp
	 * side padding, DEFAULT is 50dp/15dp, LARGE is 60dp/16dp and SPECIAL is 80dp/20dp.
	 */
	public static final int BUTTON_HEIGHT_DEFAULT	= 1;
	public static final int BUTTON_HEIGHT_LARGE		= 2;
	public static final int BUTTON_HEIGHT_SPECIAL	= 3;
	private static final float[] BUTTON_HEIGHT_DP	= new float[] { 40f, 50f, 60f, 80f };
	/**
	 * The pixel heights are static, so they stay zero until the first instance is built, and each
	 * new instance rewrites them using its own context.
	 */
	private static final int[] BUTTON_HEIGHT		= new int[BUTTON_HEIGHT_DP.length];
	
	public static final int TEXT_SIZE_SMALL		= 0;
	public static final int TEXT_SIZE_DEFAULT	= 1;
	public static final int TEXT_SIZE_LARGE		= 2;
	/**
	 * Sizes go to TextView.setTextSize(float), which reads them as sp; only indices 0 to 2 exist
	 * here, unlike the four height indices.
	 */
	public static final int[] TEXT_SIZE			= new int[] { 14, 16, 20 };
	
	private static final float[] TEXT_PADDING_DP	= new float[] { 12f, 15f, 16f, 20f };
	/**
	 * Filled in the constructor like BUTTON_HEIGHT and indexed by the height index, so the padding
	 * grows with the button.
	 */
	public static final int[] TEXT_PADDING			= new int[TEXT_PADDING_DP.length];
	
	public static final int SCALE_TYPE_CENTER			= 0;
	public static final int SCALE_TYPE_CENTER_CROP		= 1;
	public static final int SCALE_TYPE_CENTTER_INSIDE	= 2;
	public static final int SCALE_TYPE_FIT_CENTER		= 3;
	public static final int SCALE_TYPE_FIT_START		= 4;
	public static final int SCALE_TYPE_FIT_END			= 5;
	public static final int SCALE_TYPE_FIT_XY			= 6;
	/**
	 * Ordered so that each SCALE_TYPE_* constant is its own index.
	 */
	public static final ScaleType[] SCALE_TYPES			= new ScaleType[] {
		ScaleType.CENTER,
		ScaleType.CENTER_CROP,
		ScaleType.CENTER_INSIDE,
		ScaleType.FIT_CENTER,
		ScaleType.FIT_START,
		ScaleType.FIT_END,
		ScaleType.FIT_XY,
	};
	
	//---------------------------------------------------------------------------------------------------------------
	// PRIVATE PROPERTIES
	
	private LayoutInflater _layoutInflater;
	
	private ImageView _backgroundView;
	private ImageView _arrowBarView;
	private TextView _textView;
	
	private int _buttonHeight;
	private Drawable _backgroundDrawable;
	private int _backgroundColor;
	private int _backgroundScaleType;
	private int _arrowColor;
	private String _text;
	private int _textColor;
	private int _textSize;
	
	//---------------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	
	public MultiButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		_layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		
		//Setup view
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MultiButton,
				0,
				R.style.MultiButtonViewDefaults);
		
		//Convert dp values to pixel sizes
		for (int i = 0; i < BUTTON_HEIGHT_DP.length; i++)
		{
			BUTTON_HEIGHT[i] = Util.getPixelSize(getContext(), BUTTON_HEIGHT_DP[i]);
		}
		
		for (int j = 0; j < TEXT_PADDING_DP.length; j++)
		{
			TEXT_PADDING[j] = Util.getPixelSize(getContext(), TEXT_PADDING_DP[j]);
		}
		
		//Initialize current view
		_layoutInflater.inflate(R.layout.view_multi_button, this, true);
		
		_backgroundView = (ImageView) findViewById(R.id.multi_button_bg);
		_arrowBarView = (ImageView) findViewById(R.id.multi_button_arrow_bar);
		_textView = (TextView) findViewById(R.id.multi_button_text);
		
		//Get user configured variables
		_buttonHeight = a.getInt(R.styleable.MultiButton_buttonHeight, BUTTON_HEIGHT_DEFAULT);
		_backgroundColor = a.getColor(R.styleable.MultiButton_backgroundColor, getResources().getColor(R.color.blue));
		_backgroundDrawable = a.getDrawable(R.styleable.MultiButton_backgroundImage);
		// Read before setBackgroundImage runs, because that setter applies the scale type from
		// this field; no setter changes it.
		_backgroundScaleType = a.getInt(R.styleable.MultiButton_backgroundScaleType, SCALE_TYPE_CENTER_CROP);
		_arrowColor = a.getColor(R.styleable.MultiButton_arrowColor, getResources().getColor(R.color.white));
		_text = a.getString(R.styleable.MultiButton_text);
		_textColor = a.getInt(R.styleable.MultiButton_textColor, getResources().getColor(R.color.gray));
		_textSize = a.getInt(R.styleable.MultiButton_textSize, TEXT_SIZE_DEFAULT);
		
		//Call setters for user variables
		setButtonHeight(_buttonHeight);
		setBackgroundColor(_backgroundColor);
		setBackgroundImage(_backgroundDrawable);
		setArrowColor(_arrowColor);
		setText(_text);
		setTextColor(_textColor);
		setTextSize(_textSize);
		
		a.recycle();
	}
	
	//---------------------------------------------------------------------------------------------------------------
	// PUBLIC ACCESSORS
	
	public int getButtonHeight()
	{
		return _buttonHeight;
	}
	
	public void setButtonHeight(int buttonHeight)
	{
		//Also resizes interactable views to make them take up the right amount of space
		_buttonHeight = buttonHeight;
		if (_backgroundView != null)
		{
			// New RelativeLayout params replace any that the layout file gave these views, so each
			// view gets full width and the table height.
			_backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, BUTTON_HEIGHT[_buttonHeight]));
		}
		if (_arrowBarView != null)
		{
			_arrowBarView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, BUTTON_HEIGHT[_buttonHeight]));
		}
		if (_textView != null)
		{
			// Example: BUTTON_HEIGHT_LARGE gives the text 16dp of padding on each side and a 60dp
			// height, both converted to pixels.
			_textView.setPadding(TEXT_PADDING[_buttonHeight], 0, TEXT_PADDING[_buttonHeight], 0);
			_textView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, BUTTON_HEIGHT[_buttonHeight]));
		}
	}
	
	public int getBackgroundColor()
	{
		return _backgroundColor;
	}
	
	/**
	 * Overrides LinearLayout's method: the color goes to the background image view, not to this
	 * layout's own background.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor)
	{
		_backgroundColor = backgroundColor;
		if (_backgroundView != null)
		{
			_backgroundView.setBackgroundColor(_backgroundColor);
		}
	}
	
	public Drawable getBackgroundImage()
	{
		return _backgroundDrawable;
	}
	
	public void setBackgroundImage(Drawable backgroundDrawable)
	{
		_backgroundDrawable = backgroundDrawable;
		if (_backgroundView != null)
		{
			// A null drawable keeps whatever image the view already shows.
			if (_backgroundDrawable != null)
			{
				_backgroundView.setImageDrawable(_backgroundDrawable);
			}
		}
		_backgroundView.setScaleType(SCALE_TYPES[_backgroundScaleType]);
	}
	
	public int getArrowColor()
	{
		return _arrowColor;
	}
	
	public void setArrowColor(int arrowColor)
	{
		_arrowColor = arrowColor;
		if (_arrowBarView != null)
		{
			// ImageView.setColorFilter(int) tints the arrow bar image in SRC_ATOP mode, so its
			// shape stays and only its color changes.
			_arrowBarView.setColorFilter(_arrowColor);
		}
	}
	
	public String getText()
	{
		return _text;
	}
	
	public void setText(String text)
	{
		_text = text;
		if (_textView != null)
		{
			_textView.setText(text);
		}
	}
	
	public int getTextColor()
	{
		return _textColor;
	}
	
	public void setTextColor(int color)
	{
		_textColor = color;
		if (_textView != null)
		{
			_textView.setTextColor(_textColor);
		}
	}
	
	public int getTextSize()
	{
		return _textSize;
	}
	
	public void setTextSize(int textSize)
	{
		_textSize = textSize;
		if (_textView != null)
		{
			// textSize is an index into TEXT_SIZE; for example, TEXT_SIZE_LARGE gives 20sp.
			_textView.setTextSize(TEXT_SIZE[_textSize]);
		}
	}
}
