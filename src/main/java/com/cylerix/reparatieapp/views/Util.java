/*
 * Static helpers for the app's views: loading a photo from a path scaled to the display, saving a
 * reduced copy as a private JPEG, EXIF rotation, an e-mail format check, dp conversion, a
 * one-button dialog and word capitalization. Image loading decodes twice: a bounds-only pass gives
 * the size, a scale factor becomes the sample size for the real decode, then the bitmap is resized
 * exactly and rotated by executeExif. getImageDrawable resets and sets the shared static
 * ERROR_LATEST, and the loaders read it right after each call to decide whether to stop.
 */
package com.cylerix.reparatieapp.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cylerix.reparatieapp.ActivityMain;
import com.cylerix.reparatieapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class Util
{
	public static String		CHARACTER_AD						= "@";

	/**
	 * Name of the file in the app's private storage that saveImageToInternalStorage writes; each
	 * save replaces the previous file.
	 */
	public static String		TEMP_FILE_PATH						= "temp_file_reparatie_app.jpg";

	public static float			PORTRAIT_WIDTH						= 316;
	public static float			PORTRAIT_HEIGHT						= 450;

	/**
	 * Box the saved image is fitted into by getSaveScale, swapped to 450 wide by 640 high for
	 * rotated photos.
	 */
	public static float			LANDSCAPE_WIDTH						= 640;
	public static float			LANDSCAPE_HEIGHT					= 450;

	/**
	 * Holds the message of the latest failure. getImageDrawable resets it to ERROR_NONE on entry,
	 * so callers compare it with ERROR_NONE directly after that call.
	 */
	public static String		ERROR_LATEST						= "";
	public static String		ERROR_OUT_OF_MEMORY					= "Niet genoeg geheugen voor conversie van het bestand";
	public static String		ERROR_FILE_NOT_FOUND				= "Bestand niet gevonden, of ongeldig bestand geselecteerd";
	public static String		ERROR_NONE							= "";
	public static String		ERROR_UNDEFINED						= "Er is een onbepaalde fout opgetreden";


	public Util()
	{
	}


	/**
	 * Returns the image at path fitted within the display and turned upright per its EXIF
	 * orientation, or null on failure, with ERROR_LATEST then holding the reason.
	 */
	public static Drawable loadImageFromFilesystem(Context context, String path, int density)
	{
		Drawable oReturnDrawable = null;
		BitmapFactory.Options oOptions = new BitmapFactory.Options();
		Drawable oScaledDrawable = null;

		oOptions.inDensity = density;
		// Bounds-only decode: no pixels are allocated and only outWidth and outHeight are filled,
		// so the returned drawable is null here.
		oOptions.inJustDecodeBounds = true;
		oOptions.inPurgeable = true;

		oReturnDrawable = getImageDrawable(context, path, oOptions);
		if (ERROR_LATEST != ERROR_NONE)
		{
			return null;
		}

		// Example: a 4000x3000 photo on a 1080x1920 display gives max(4000/1080, 3000/1920) =
		// 3.70, cast to a sample size of 3 for the real decode.
		float fScale = getScreenScale(oOptions, checkExifRotated(context.getResources(), path, oReturnDrawable));

		oOptions.inDensity = density;
		oOptions.inJustDecodeBounds = false;
		oOptions.inPurgeable = true;
		oOptions.inSampleSize = (int) fScale;
		oScaledDrawable = getImageDrawable(context, path, oOptions);
		if (ERROR_LATEST != ERROR_NONE)
		{
			return null;
		}
		if (oScaledDrawable == null)
		{
			return null;
		}
		// The options now hold the sampled size, so this second scale resizes the decoded bitmap
		// exactly to the display; a 2000x1500 decode gives 2000/1080 = 1.85 and about 1080x810.
		fScale = getScreenScale(oOptions, checkExifRotated(context.getResources(), path, oScaledDrawable));

		Bitmap oBitmap;
		try
		{
			oBitmap = ((BitmapDrawable) oScaledDrawable).getBitmap();
		}
		catch (Exception e)
		{
			Log.println(Log.ERROR, "Util", "loadImageFromFilesystem> BitmapDrawable error " + e.toString());
			ERROR_LATEST = ERROR_UNDEFINED;
			return null;
		}



		if (oBitmap != null)
		{
			try
			{
				oBitmap = Bitmap.createScaledBitmap(oBitmap,
						Math.round((1 / fScale) * oScaledDrawable.getIntrinsicWidth()),
						Math.round((1 / fScale) * oScaledDrawable.getIntrinsicHeight()),
						true
				);
				oReturnDrawable = new BitmapDrawable(context.getResources(), oBitmap);
			}
			catch (OutOfMemoryError e)
			{
				Log.println(Log.ERROR, "Util", "loadImageFromFilesystem OutOfMemoryError in createScaledBitmap " + e.getMessage());
				ERROR_LATEST = ERROR_OUT_OF_MEMORY;
				return null;
			}
			catch (IllegalArgumentException e)
			{
				Log.println(Log.ERROR, "Util", "loadImageFromFilesystem IllegalArgumentException in createScaledBitmap " + e.getMessage());
				ERROR_LATEST = ERROR_UNDEFINED;
				return null;
			}
			catch (Exception e)
			{
				Log.println(Log.ERROR, "Util", "loadImageFromFilesystem Exception in createScaledBitmap " + e.getMessage());
				ERROR_LATEST = ERROR_UNDEFINED;
				return null;
			}

			// Rotation runs last, on the already reduced bitmap, so the matrix transform works on
			// the smallest possible pixel count.
			oScaledDrawable = executeExif(context.getResources(), path, oReturnDrawable);
		}
		else
		{
			Log.println(Log.ERROR, "Util", "loadImageFromFilesystem ERROR bitmap is null");
			ERROR_LATEST = ERROR_UNDEFINED;
			return null;
		}



		return oScaledDrawable;
	}


	/**
	 * Writes a copy of the image at path, fitted within 640x450 and turned upright, to
	 * TEMP_FILE_PATH as JPEG at quality 80; true only when the file was written.
	 */
	public static boolean saveImageToInternalStorage(Context context, String path, int density)
	{
		boolean bReturn = false;
		BitmapFactory.Options oOptions = new BitmapFactory.Options();
		Drawable oScaledDrawable = null;
		float fScale;
		Bitmap oBitmap;

		oOptions.inDensity = density;
		oOptions.inJustDecodeBounds = true;
		oOptions.inPurgeable = true;

		oScaledDrawable = getImageDrawable(context, path, oOptions);

		if (ERROR_LATEST != ERROR_NONE)
		{
			return false;
		}

		fScale = getScreenScale(oOptions, checkExifRotated(context.getResources(), path, oScaledDrawable));

		// Fresh options so that no values from the bounds pass carry over into the full decode.
		oOptions = new BitmapFactory.Options();
		oOptions.inDensity = density;
		oOptions.inJustDecodeBounds = false;
		oOptions.inPurgeable = true;
		oOptions.inSampleSize = (int) fScale;

		oScaledDrawable = getImageDrawable(context, path, oOptions);

		if (ERROR_LATEST != ERROR_NONE)
		{
			return false;
		}

		if (oScaledDrawable == null)
		{
			return false;
		}

		// Example: a 2000x1500 decode gives max(2000/640, 1500/450) = 3.33 and a 600x450 result; a
		// photo whose EXIF says rotate 90 divides by 450 and 640 instead, giving 450x338, which
		// becomes 338x450 after rotation.
		fScale = getSaveScale(oOptions, context, checkExifRotated(context.getResources(), path, oScaledDrawable));

		if (fScale != -1)
		{

			Drawable oPreExifDrawable = null;

			try
			{
				oBitmap = ((BitmapDrawable) oScaledDrawable).getBitmap();
			}
			catch (Exception e)
			{
				Log.println(Log.ERROR, "Util", "saveImageToInternalStorage> BitmapDrawable error " + e.toString());
				return false;
			}

			if (oBitmap != null)
			{
				try
				{
					oBitmap = Bitmap.createScaledBitmap(oBitmap,
							Math.round((1 / fScale) * oBitmap.getWidth()),
							Math.round((1 / fScale) * oBitmap.getHeight()),
							true
					);
					oPreExifDrawable = new BitmapDrawable(context.getResources(), oBitmap);
				}
				catch (OutOfMemoryError e)
				{
					Log.println(Log.ERROR, "Util", "saveImageToInternalStorage OutOfMemoryError in createScaledBitmap " + e.getMessage());
					return false;
				}
				catch (IllegalArgumentException e)
				{
					Log.println(Log.ERROR, "Util", "saveImageToInternalStorage IllegalArgumentException in createScaledBitmap " + e.getMessage());
					return false;
				}
				catch (Exception e)
				{
					Log.println(Log.ERROR, "Util", "saveImageToInternalStorage Exception in createScaledBitmap " + e.getMessage());
					return false;
				}


				oScaledDrawable = executeExif(context.getResources(), path, oPreExifDrawable);

				try
				{
					oBitmap = ((BitmapDrawable) oScaledDrawable).getBitmap();
				}
				catch (Exception e)
				{
					Log.println(Log.ERROR, "Util", "saveImageToInternalStorage 2> BitmapDrawable error " + e.toString());
					return false;
				}

				if (oBitmap != null)
				{
					try
					{
						// MODE_PRIVATE replaces any earlier file of this name with the new image.
						FileOutputStream fos = context.openFileOutput(TEMP_FILE_PATH, Context.MODE_PRIVATE);
						oBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
						fos.close();

						bReturn = true;
					}
					catch (Exception e)
					{
						Log.println(Log.ERROR, "Util", "saveImageToInternalStorage ERROR " + e.getMessage());
						return false;
					}
				}
				else
				{
					Log.println(Log.ERROR, "Util", "saveImageToInternalStorage 2> ERROR bitmap is null");
					return false;
				}
			}
			else
			{
				Log.println(Log.ERROR, "Util", "saveImageToInternalStorage ERROR bitmap is null");
				return false;
			}
		}
		else
		{
			Log.println(Log.ERROR, "Util", "saveImageToInternalStorage ERROR saveScale is 0");
			return false;
		}


		return bReturn;
	}


	/**
	 * Decodes the file with the given options and resets ERROR_LATEST first. In bounds-only mode
	 * it returns null and only fills the size fields of options; otherwise it returns a drawable,
	 * or null with ERROR_LATEST set when decoding fails or memory runs out.
	 */
	public static Drawable getImageDrawable(Context context, String path, BitmapFactory.Options options)
	{
		Drawable oReturnDrawable = null;

		ERROR_LATEST = ERROR_NONE;

		try
		{
			File file = new File(path);
			Bitmap oBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

			if (options.inJustDecodeBounds == false)
			{
				if (oBitmap != null)
				{
					oReturnDrawable = new BitmapDrawable(context.getResources(), oBitmap);
				}
				else
				{
					Log.println(Log.ERROR, "Util", "getImageDrawable> decodeFile bitmap is null");
					ERROR_LATEST = ERROR_UNDEFINED;
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			Log.println(Log.ERROR, "Util", "getImageDrawable> OutOfMemoryError: " + e.toString());
			ERROR_LATEST = ERROR_OUT_OF_MEMORY;
		}
		catch (Throwable t)
		{
			Log.println(Log.ERROR, "Util", "getImageDrawable> undefined error: " + t.toString());
			ERROR_LATEST = ERROR_UNDEFINED;
		}

		return oReturnDrawable;
	}


	/**
	 * Factor by which the image must shrink to fit the display, taking the larger of the width and
	 * height ratios so that both sides fit; -1 when the size is unknown. For rotated photos the
	 * display sides are swapped, because the stored width becomes the shown height.
	 */
	public static float getScreenScale(BitmapFactory.Options options, boolean isRotated)
	{
		float fReturnFloat;
		float fScaleWidth;
		float fScaleHeight;

		if ((options.outWidth == 0) || (options.outHeight == 0))
		{
			Log.println(Log.ERROR, "Util", "getScreenScale> outWidth or outHeight is 0");
			fReturnFloat = -1;
		}
		else
		{
			if (isRotated == false)
			{
				fScaleWidth = (float) options.outWidth / (float) ActivityMain.DISPLAY_WIDTH;
				fScaleHeight = (float) options.outHeight / (float) ActivityMain.DISPLAY_HEIGHT;
			}
			else
			{
				fScaleWidth = (float) options.outWidth / (float) ActivityMain.DISPLAY_HEIGHT;
				fScaleHeight = (float) options.outHeight / (float) ActivityMain.DISPLAY_WIDTH;
			}

			fReturnFloat = Math.max(fScaleWidth, fScaleHeight);
		}

		return fReturnFloat;
	}


	/**
	 * Same fitting rule as getScreenScale, but against the fixed 640x450 landscape box; -1 when
	 * the size is unknown.
	 */
	public static float getSaveScale(BitmapFactory.Options options, Context context, boolean isRotated)
	{
		float fReturnFloat;
		float fScaleWidth;
		float fScaleHeight;

		if ((options.outWidth == 0) || (options.outHeight == 0))
		{
			Log.println(Log.ERROR, "Util", "getSaveScale> outWidth or outHeight is 0");
			fReturnFloat = -1;
		}
		else
		{
			if (isRotated == false)
			{
				fScaleWidth = (float) options.outWidth / LANDSCAPE_WIDTH;
				fScaleHeight = (float) options.outHeight / LANDSCAPE_HEIGHT;
			}
			else
			{
				fScaleWidth = (float) options.outWidth / LANDSCAPE_HEIGHT;
				fScaleHeight = (float) options.outHeight / LANDSCAPE_WIDTH;
			}
			fReturnFloat = Math.max(fScaleWidth, fScaleHeight);
		}

		return fReturnFloat;
	}


	/**
	 * Converts dp to pixels with the display density, e.g. 16 dp at density 2.0 gives 32 px.
	 */
	public static int getPixelSize(Context context, float dp)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.round(dp * metrics.density);
	}


	/**
	 * Shows a message with one "ok" button; the listener takes no action, so tapping the button
	 * only dismisses the dialog.
	 */
	public static void showSimpleDialog(final Activity activity, String text)
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(text);
		builder.setPositiveButton("ok", dialogClickListener);
		builder.show();
	}


	public static String checkEmail(Resources resources, String email)
	{
		String strReturn = "";
		String[] strArray;
		String[] strArray2;

		if (email.indexOf(Util.CHARACTER_AD) == -1)
		{
			strReturn = resources.getString(R.string.check_email_no_ad);
		}
		else
		{
			strArray = email.split(CHARACTER_AD);
			if (strArray.length == 2)
			{
				if (strArray[0].equals(""))
				{
					strReturn = resources.getString(R.string.check_email_incorrect);
				}
				else if (strArray[1].equals(""))
				{
					strReturn = resources.getString(R.string.check_email_incorrect);
				}
				else
				{
					strArray2 = strArray[1].split("\\.");
					if (strArray2.length == 2)
					{
						if (strArray2[0].equals(""))
						{
							strReturn = resources.getString(R.string.check_email_incorrect);
						}
						else if (strArray2[1].equals(""))
						{
							strReturn = resources.getString(R.string.check_email_incorrect);
						}
					}
					else
					{
						strReturn = resources.getString(R.string.check_email_incorrect);
					}
				}
			}
			else
			{
				strReturn = resources.getString(R.string.check_email_incorrect);
			}
		}

		return strReturn;
	}


	/**
	 * True for EXIF orientations that swap width and height (transpose, 90, transverse, 270);
	 * false for all others and when the EXIF data cannot be read. Callers use it to swap the sides
	 * they fit against.
	 */
	public static boolean checkExifRotated(Resources resources, String path, Drawable oScaledDrawable)
	{
		boolean bReturn = false;
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		ExifInterface exif;

		try
		{
			exif = new ExifInterface(path);
			if (exif != null)
			{
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			}

			if (orientation == ExifInterface.ORIENTATION_TRANSPOSE || orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_TRANSVERSE || orientation == ExifInterface.ORIENTATION_ROTATE_270)
			{
				bReturn = true;
			}
		}
		catch (IOException e)
		{
			Log.println(Log.ERROR, "Util", "checkExif> loadImageFromFilesystem exif error " + e.toString());
		}

		return bReturn;
	}


	/**
	 * Returns a new drawable turned according to the file's EXIF orientation; on any read, cast or
	 * bitmap failure it returns the input drawable unchanged.
	 */
	public static Drawable executeExif(Resources resources, String path, Drawable oScaledDrawable)
	{
		Drawable oReturnDrawable;
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		ExifInterface exif;

		try
		{
			exif = new ExifInterface(path);
			if (exif != null)
			{
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			}
		}
		catch (IOException e)
		{
			Log.println(Log.ERROR, "Util", "executeExif> loadImageFromFilesystem exif error " + e.toString());
			return oScaledDrawable;
		}

		Matrix matrix = determineMatrix(orientation);
		Bitmap orginalBitmap;
		try
		{
			orginalBitmap = ((BitmapDrawable) oScaledDrawable).getBitmap();
		}
		catch (Exception e)
		{
			Log.println(Log.ERROR, "Util", "executeExif> BitmapDrawable exif error " + e.toString());
			return oScaledDrawable;
		}
		if (orginalBitmap == null)
		{
			return oScaledDrawable;
		}

		Bitmap oBitmap = null;
		try
		{
			oBitmap = Bitmap.createBitmap(orginalBitmap, 0, 0, orginalBitmap.getWidth(), orginalBitmap.getHeight(), matrix, true);
		}
		catch (OutOfMemoryError e)
		{
			Log.println(Log.ERROR, "Util", "executeExif> OutOfMemoryError error in createBitmap " + e.toString());
		}
		catch (IllegalArgumentException e)
		{
			Log.println(Log.ERROR, "Util", "executeExif> IllegalArgumentException error in createBitmap " + e.toString());
		}
		if (oBitmap != null)
		{
			oReturnDrawable = new BitmapDrawable(resources, oBitmap);
		}
		else
		{
			oReturnDrawable = oScaledDrawable;
		}

		return oReturnDrawable;
	}


	/**
	 * Builds the transform for an EXIF orientation; unknown values give the identity matrix. Flips
	 * are built from rotations: 180 degrees followed by a horizontal mirror equals a vertical
	 * flip, and 90 or 270 degrees plus a mirror gives transpose or transverse.
	 */
	public static Matrix determineMatrix(int orientation)
	{
		Matrix matrix = new Matrix();

		switch (orientation)
		{
			case ExifInterface.ORIENTATION_NORMAL:
				break;

			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.postScale(-1, 1);
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				break;

			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(270);
				break;

			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.postRotate(180);
				matrix.postScale(-1, 1);
				break;

			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.postRotate(90);
				matrix.postScale(-1, 1);
				break;

			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.postRotate(270);
				matrix.postScale(-1, 1);
				break;
		}

		return matrix;
	}


	/**
	 * Lowercases with the Dutch locale, then uppercases each letter that is the first letter after
	 * whitespace. "jan de VRIES" becomes "Jan De Vries" and "3d printer" becomes "3D Printer",
	 * while "anne-marie" stays "Anne-marie" because only whitespace starts a new word.
	 */
	@SuppressLint("DefaultLocale")
	public static String getCappitalizedWords(String value)
	{
		char[] valueArray = value.toLowerCase(new Locale("nl")).toCharArray();
		boolean bInWord = false;

		if (valueArray.length > 0)
		{
			valueArray[0] = Character.toUpperCase(valueArray[0]);
		}

		for (int xx = 0; xx < valueArray.length; xx++)
		{
			// First letter of a word: capitalize it
			if ((bInWord == false) && (Character.isLetter(valueArray[xx])))
			{
				valueArray[xx] = Character.toUpperCase(valueArray[xx]);
				bInWord = true;
			}
			// There is a whitespace, so the next letter starts a new word
			else if (Character.isWhitespace(valueArray[xx]))
			{
				bInWord = false;
			}
		}

		return String.valueOf(valueArray);
	}
}
