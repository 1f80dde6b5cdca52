/*
 * Supplies a list view with building rows drawn from a list of ModelObjectBuilding given at
 * construction. getCount and getItem read that list directly, so the adapter reflects its current
 * contents. getView inflates a row layout and fills a header with street, number and letter and a
 * detail line with postal code and city.
 */
package com.cylerix.reparatieapp.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.model.ModelObjectBuilding;

import java.util.ArrayList;

//*********************************************************************************************************************
public class AdapterBuilding extends BaseAdapter
{
    /**
     * Used only to get the layout inflater in getView.
     */
    Context                       _context;
    /**
     * The caller's list itself is kept, so items the caller adds or removes change what getCount
     * and getItem report.
     */
    ArrayList<ModelObjectBuilding> _moObjects;


    //******************************************************************************************************************
    public AdapterBuilding( Context context, ArrayList<ModelObjectBuilding> moObjects )
    {
        _context = context;
        _moObjects = moObjects;
    }


    //******************************************************************************************************************
    @Override
    public int getCount()
    {
        // The count follows the held list, so a row for position p exists only while p is below
        // the list size.
        return _moObjects.size();
    }


    //******************************************************************************************************************
    @Override
    public Object getItem( int position )
    {
        return _moObjects.get( position );
    }


    //******************************************************************************************************************
    @Override
    public long getItemId( int position )
    {
        // The position serves as the id, so an id names a slot rather than a building and shifts
        // when the list changes.
        return position;
    }


    //******************************************************************************************************************
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        LayoutInflater layoutInflador = ( LayoutInflater ) _context .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it, because the list view attaches returned rows itself.
        View           rowView        = layoutInflador.inflate( R.layout.layout_list_select_building, parent, false );

        // Set street + housenumber + letter
        TextView textViewStreet = ( TextView ) rowView.findViewById( R.id.list_select_building_text_header );
        // Parts are joined with single spaces, so street "Kerkstraat", number 5 and an empty
        // letter give "Kerkstraat 5 " with a trailing space; a null part prints as "null".
        textViewStreet.setText( _moObjects.get( position ).getStreet() + " " + _moObjects.get( position ).getNumber() + " " + _moObjects.get( position ).getLetter() );

        // Set postal + city
        TextView textViewCity = ( TextView ) rowView.findViewById( R.id.list_select_building_text_detail  );
        textViewCity.setText( _moObjects.get( position ).getPostalCode() + " " + _moObjects.get( position ).getCity() );

        return  rowView;
    }


}
