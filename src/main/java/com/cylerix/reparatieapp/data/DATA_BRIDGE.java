/*
 * Static fields that screens write and read to pass data between them: list contents and type,
 * header texts, a report, a work order, a generic result, a home image and corporation, and an
 * edit flag. Nothing here resets them, so a reader sees whatever the last writer left.
 */
package com.cylerix.reparatieapp.data;

import android.graphics.Bitmap;

import com.cylerix.reparatieapp.model.ModelObjectBuilding;
import com.cylerix.reparatieapp.model.ModelObjectCorporation;
import com.cylerix.reparatieapp.model.ModelObjectListWorkOrder;
import com.cylerix.reparatieapp.model.ModelObjectReport;

import java.util.ArrayList;

public class DATA_BRIDGE {

	public static int LIST_SELECT_TYPE_CORPORATIONS = 0;
	public static int LIST_SELECT_TYPE_BUILDINGS = 1;

	public static String HEADER_TEXT = "";
	public static String HEADER_SUB_TEXT = "";

	/**
	 * -1 matches neither LIST_SELECT_TYPE_CORPORATIONS (0) nor LIST_SELECT_TYPE_BUILDINGS (1), so
	 * it means no list type has been chosen yet.
	 */
	public static int LIST_SELECT_TYPE = -1;
	public static ArrayList<ModelObjectCorporation> LIST_CORPORATIONS = null;
	public static ArrayList<ModelObjectBuilding> LIST_BUILDINGS = null;

	public static ModelObjectReport REPORT_RESULT_OBJECT;

	public static ModelObjectListWorkOrder LIST_WORK_ORDER_OBJECT;

	public static Object RESULT_OBJECT = null;

	public static Bitmap HOME_BITMAP = null;

	public static ModelObjectCorporation HOME_MO_CORPORATION = null;

	public static boolean REPORT_EDIT_MODE = false;

}
