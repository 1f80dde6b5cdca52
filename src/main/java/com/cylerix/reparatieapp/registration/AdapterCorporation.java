/*
 * Supplies a list view with corporation rows drawn from a list of ModelObjectCorporation given at
 * construction. Count and items are read straight from that list, and getView inflates a row
 * layout showing the corporation's name as header and its city as detail.
 */
package com.cylerix.reparatieapp.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylerix.reparatieapp.R;
import com.cylerix.reparatieapp.model.ModelObjectCorporation;

import java.util.ArrayList;

//*********************************************************************************************************************
public class AdapterCorporation extends BaseAdapter
{
    /**
     * Used only to obtain the layout inflater in getView.
     */
    Context                           _context;
    /**
     * The caller's list is held as is, so later changes to it show up in getCount and getItem.
     */
    ArrayList<ModelObjectCorporation> _moObjects;


    //******************************************************************************************************************
    public AdapterCorporation( Context context, ArrayList<ModelObjectCorporation> moObjects )
    {
        _context = context;
        _moObjects = moObjects;
    }


    //******************************************************************************************************************
    @Override
    public int getCount()
    {
        // Position indexes run from 0 to this size minus one; getItem and getView read the list at
        // that index.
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
        // Ids equal positions, so they follow the row's place in the list, not a particular
        // corporation.
        return position;
    }


    //******************************************************************************************************************
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        LayoutInflater layoutInflador = ( LayoutInflater ) _context .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflating against parent without attaching gives the row correct layout params while
        // leaving attachment to the list view.
        View           rowView        = layoutInflador.inflate( R.layout.layout_list_select_corporation, parent, false );

        // Set corporation name
        TextView textViewName = ( TextView ) rowView.findViewById( R.id.list_select_corporation_text_header );
        // A null name makes setText show an empty line, since TextView treats a null text as
        // empty.
        textViewName.setText( _moObjects.get( position ).getName() );

        // Set corporation city
        TextView textViewCity = ( TextView ) rowView.findViewById( R.id.list_select_corporation_text_detail );
        textViewCity.setText( _moObjects.get( position ).getCity() );

        return  rowView;
    }


}
