/*
 * Reads and writes string values in one private SharedPreferences file, and logs a fixed set of
 * its keys for inspection. Every value is stored as text, flags included: setPrefValue writes with
 * putString, getPrefValue reads with an empty-string default, and getPrefBooleanValue parses the
 * stored text with a default of true. dump and dumpLimbo open the same file and print one line per
 * listed key, and dump also prints display fields held by ActivityMain. Each method reopens the
 * file by name on every call, so any Context of the app reaches the same store.
 */
package com.cylerix.reparatieapp.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cylerix.reparatieapp.ActivityMain;

public class PrefsUtil
{
    /**
     * Name passed to getSharedPreferences by every method here; changing it points all reads and
     * writes at a different store, where earlier values would read back as "" (or true through
     * getPrefBooleanValue).
     */
    public static final String PREFS_FILE_NAME = "ReparatieAppPrefs";


    //*****************************************************************************************************************
    public static String getPrefValue( Context context, String key )
    {
        // The stored string for key is returned, or "" when the key is absent, so a caller cannot
        // tell a missing key from one saved as an empty string. Because SharedPreferences is
        // typed, a key written elsewhere with putInt or putBoolean would make getString throw
        // ClassCastException.
        SharedPreferences  prefs = context.getSharedPreferences( PREFS_FILE_NAME, Context.MODE_PRIVATE );

        return prefs.getString( key, "" );
    }


    //*****************************************************************************************************************
    public static boolean getPrefBooleanValue( Context context, String key )
    {
        // A flag is read from the same file that setPrefValue writes to, so it comes back as the
        // text that was saved, e.g. "false".
        SharedPreferences  prefs = context.getSharedPreferences( PREFS_FILE_NAME, Context.MODE_PRIVATE );

        // An empty default lets a missing key and a key stored as "" take the same branch below.
        String valueAsString = prefs.getString( key, "" );

        // NOTE: By default, all values are "TRUE"

        if( valueAsString.equals( "" ) )
        {
            // A flag is on until a non-empty value is written for it; setPrefValue(context, key,
            // null) removes the key and so also resets the flag to true.
            return true;  // Default
        }
        else
        {
            // Boolean.valueOf is true only for "true" ignoring case: "TRUE" gives true, while
            // "false", "1" or "yes" all give false.
            return Boolean.valueOf( valueAsString );
        }
    }

    //*****************************************************************************************************************
    public static void setPrefValue( Context context, String key, String value )
    {
        // The same file as the readers is opened, so the written value is what getPrefValue and
        // getPrefBooleanValue return next.
        SharedPreferences          prefs  = context.getSharedPreferences( PREFS_FILE_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor  editor  = prefs.edit();

        // A null value makes the editor remove the key instead of storing it, after which
        // getPrefValue returns "".
        editor.putString( key, value );
        // commit writes the change synchronously, so the calling thread waits for the file write
        // and a read right after this call sees the new value.
        editor.commit();
    }


    //*****************************************************************************************************************
    public static void dump( Context context )
    {
        // A fixed list of keys grouped by topic is printed at error priority under tag
        // "PrefsUtil"; keys not listed here never appear, and an absent key prints as an empty
        // value after its label.
        SharedPreferences  prefs  = context.getSharedPreferences( PREFS_FILE_NAME, Context.MODE_PRIVATE );

        // Start and end marker lines bracket the block so one dump can be picked out of the log as
        // a whole.
        Log.println( Log.ERROR, "PrefsUtil", "-- START ---------------------------------------------------------" );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> registration_success:    "  + prefs.getString( "registration_success",        ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> corporation_is_customer: "  + prefs.getString( "corporation_is_customer",     ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> notification_status:     "  + prefs.getString( "notification_status",         ""        ) );

        Log.println( Log.ERROR, "PrefsUtil", "-- IDS -----------------------------------------------------------" );
        // The ids group reads each key separately, so an id that was never saved simply shows
        // blank rather than stopping the dump.
        Log.println( Log.ERROR, "PrefsUtil", "PREF> registration_id:         "  + prefs.getString( "registration_id",             ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> corporation_id:          "  + prefs.getString( "corporation_id",              ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> region_id:               "  + prefs.getString( "region_id",                   ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> address_id:              "  + prefs.getString( "address_id",                  ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> property_id:             "  + prefs.getString( "property_id",                 ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> person_id:               "  + prefs.getString( "person_id",                   ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> contact_id:              "  + prefs.getString( "contact_id",                  ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> request_id:              "  + prefs.getString( "request_id",                  ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> work_order_id:           "  + prefs.getString( "work_order_id",               ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> android_id:              "  + prefs.getString( "android_id",                  ""        ) );

        Log.println( Log.ERROR, "PrefsUtil", "-- ADDRESS / PROPERTY --------------------------------------------" );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_postalcodenumbers: "  + prefs.getString( "field_postalcodenumbers",     ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_postalcodeletters: "  + prefs.getString( "field_postalcodeletters",     ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_housenumber:       "  + prefs.getString( "field_housenumber",           ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_letter:            "  + prefs.getString( "field_letter",                ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_addition:          "  + prefs.getString( "field_addition",              ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_streetname:        "  + prefs.getString( "field_streetname",            ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_city:              "  + prefs.getString( "field_city",                  ""        ) );

        Log.println( Log.ERROR, "PrefsUtil", "-- PERSON --------------------------------------------------------" );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_firstname:        "  + prefs.getString( "field_firstname",              ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_prefix:           "  + prefs.getString( "field_prefix",                 ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_lastname:         "  + prefs.getString( "field_lastname",               ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_birthdate:        "  + prefs.getString( "field_birthdate",              ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_gender:           "  + prefs.getString( "field_gender",                 ""        ) );

        Log.println( Log.ERROR, "PrefsUtil", "-- CONTACT -------------------------------------------------------" );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_phone:            "  + prefs.getString( "field_phone",                  ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> field_email:            "  + prefs.getString( "field_email",                  ""        ) );

        Log.println( Log.ERROR, "PrefsUtil", "-- PROBLEM -------------------------------------------------------" );
        // Problem choices use four numbered slots, 0 through 3, each printed as a choice number,
        // type id and name; a slot numbered 4 or higher would not be shown.
        Log.println( Log.ERROR, "PrefsUtil", "PREF> problem_type_scheme_id:  "  + prefs.getString( "problem_type_scheme_id",      ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> problem_choice_num_0:    "  + prefs.getString( "problem_choice_num_0",        ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> problem_type_id_0:       "  + prefs.getString( "problem_type_id_0",           ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> problem_name_0:          "  + prefs.getString( "problem_name_0",              ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> problem_choice_num_1:    "  + prefs.getString( "problem_choice_num_1",        ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> problem_type_id_1:       "  + prefs.getString( "problem_type_id_1",           ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> problem_name_1:          "  + prefs.getString( "problem_name_1",              ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> problem_choice_num_2:    "  + prefs.getString( "problem_choice_num_2",        ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> problem_type_id_2:       "  + prefs.getString( "problem_type_id_2",           ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> problem_name_2:          "  + prefs.getString( "problem_name_2",              ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> problem_choice_num_3:    "  + prefs.getString( "problem_choice_num_3",        ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> problem_type_id_3:       "  + prefs.getString( "problem_type_id_3",           ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> problem_name_3:          "  + prefs.getString( "problem_name_3",              ""        ) );

        Log.println( Log.ERROR, "PrefsUtil", "-- WORK ORDER ----------------------------------------------------" );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> supplier_id:             "  + prefs.getString( "supplier_id",                 ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> supplier_name:           "  + prefs.getString( "supplier_name",               ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> report_remarks:          "  + prefs.getString( "report_remarks",              ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> work_order_day:          "  + prefs.getString( "work_order_day",              ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> work_order_month:        "  + prefs.getString( "work_order_month",            ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> work_order_year:         "  + prefs.getString( "work_order_year",             ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> work_order_time_id:      "  + prefs.getString( "work_order_time_id",          ""        ) );
        // The label is shortened to work_order_time_desc, but the key actually read is
        // work_order_time_description.
        Log.println( Log.ERROR, "PrefsUtil", "PREF> work_order_time_desc:    "  + prefs.getString( "work_order_time_description", ""        ) );

        Log.println( Log.ERROR, "PrefsUtil", "-- GRAPHICS -------------------------------------------------------" );
        // These three lines read static fields of ActivityMain, not preferences, so they show
        // whatever that class holds at the moment dump is called.
        Log.println( Log.ERROR, "PrefsUtil", "LOGICAL_DENSITY:               " + ActivityMain.LOGICAL_DENSITY    );
        Log.println( Log.ERROR, "PrefsUtil", "DISPLAY_WIDTH:                 " + ActivityMain.DISPLAY_WIDTH      );
        Log.println( Log.ERROR, "PrefsUtil", "DISPLAY_HEIGHT:                " + ActivityMain.DISPLAY_HEIGHT     );

        Log.println( Log.ERROR, "PrefsUtil", "-- END -----------------------------------------------------------" );
    }

    //*****************************************************************************************************************
    public static void dumpLimbo( Context context )
    {
        // Only temp_-prefixed keys from the same file are printed: the customer flag, six ids and
        // the problem type scheme id, with blank output for any that are absent.
        SharedPreferences  prefs  = context.getSharedPreferences( PREFS_FILE_NAME, Context.MODE_PRIVATE );

        Log.println( Log.ERROR, "PrefsUtil", "-- START ---------------------------------------------------------" );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> temp_corporation_is_customer: "  + prefs.getString( "temp_corporation_is_customer", ""        ) );

        Log.println( Log.ERROR, "PrefsUtil", "-- IDS -----------------------------------------------------------" );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> temp_corporation_id:          "  + prefs.getString( "temp_corporation_id",          ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> temp_region_id:               "  + prefs.getString( "temp_region_id",               ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> temp_address_id:              "  + prefs.getString( "temp_address_id",              ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> temp_property_id:             "  + prefs.getString( "temp_property_id",             ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> temp_person_id:               "  + prefs.getString( "temp_person_id",               ""        ) );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> temp_contact_id:              "  + prefs.getString( "temp_contact_id",              ""        ) );

        Log.println( Log.ERROR, "PrefsUtil", "-- PROBLEM -------------------------------------------------------" );
        Log.println( Log.ERROR, "PrefsUtil", "PREF> temp_problem_type_scheme_id:  "  + prefs.getString( "temp_problem_type_scheme_id",  ""        ) );

        Log.println( Log.ERROR, "PrefsUtil", "-- END -----------------------------------------------------------" );
    }
}
