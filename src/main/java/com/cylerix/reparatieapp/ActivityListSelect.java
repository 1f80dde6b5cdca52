/*
 * Shows a single-choice list of either buildings or corporations taken from the shared
 * DATA_BRIDGE, and hands back the tapped item by storing it in DATA_BRIDGE.RESULT_OBJECT before
 * closing. The list type, the header texts and the lists themselves must be set on DATA_BRIDGE
 * before this activity starts. In corporation mode a search field filters the list on every
 * keystroke, always starting again from the full list, and a clear button empties the query.
 */
package com.cylerix.reparatieapp;

import android.app.ListActivity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cylerix.reparatieapp.data.DATA_BRIDGE;
import com.cylerix.reparatieapp.model.ModelObjectBuilding;
import com.cylerix.reparatieapp.model.ModelObjectCorporation;
import com.cylerix.reparatieapp.registration.AdapterBuilding;
import com.cylerix.reparatieapp.registration.AdapterCorporation;
import com.cylerix.reparatieapp.views.HeaderView;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityListSelect extends ListActivity implements View.OnClickListener {

	//ArrayList holding corporations
	private ArrayList<ModelObjectCorporation> _listCorporations;
	//ArrayList holding buildings
	private ArrayList<ModelObjectBuilding> _listBuildings;
	//EditText for entering search-query
	private EditText _textSearch;
	//Button the remove search-query
	private ImageView _removeTextButton;
	//Container for extra list-selection-info
	private RelativeLayout _searchContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.layout_list_select);
	    this.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    
	    //Set up views
	    _textSearch = (EditText)this.findViewById(R.id.edittext_search_list_select);
	    _searchContainer = (RelativeLayout)this.findViewById(R.id.search_container);
	    // Hidden by default; the type branch below sets the final visibility.
	    _searchContainer.setVisibility(View.GONE);
	    _removeTextButton = (ImageView)this.findViewById(R.id.search_right_image);
	    // Stays invisible until the query has text; onTextChanged and onClick toggle it.
	    _removeTextButton.setVisibility(View.INVISIBLE);
	    _removeTextButton.setOnClickListener(this);
	    
	    setHeaderText();

	    //Create list based on type
	    if(DATA_BRIDGE.LIST_SELECT_TYPE == DATA_BRIDGE.LIST_SELECT_TYPE_BUILDINGS){
	    	
	    	_searchContainer.setVisibility(View.GONE);
	    	
	    	_listBuildings = DATA_BRIDGE.LIST_BUILDINGS;
	 	    setListAdapter(new AdapterBuilding(getBaseContext(), _listBuildings));
	    }
	    else{
	    	
	    	_searchContainer.setVisibility(View.VISIBLE);
	    	
	    	_listCorporations = DATA_BRIDGE.LIST_CORPORATIONS;
	    	setListAdapter(new AdapterCorporation(getBaseContext(), _listCorporations));
	    	
	    	//Possibility to search when selecting corporation
	    	_textSearch.addTextChangedListener(new TextWatcher()
	        {  
	            @Override
	            public void afterTextChanged(Editable s) {}

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	            @Override 
	            public void onTextChanged(CharSequence s, int start, int before, int count) 
	            {  
	                // Lowercased with the Dutch locale, the same as the names below, so matching
	                // ignores case.
	                String searchText = _textSearch.getText().toString().toLowerCase(new Locale("nl"));  
	                int textlength = searchText.length();
	                
	                // The full list is re-read each time, so deleting characters widens the
	                // results again instead of filtering the previous result.
	                _listCorporations = DATA_BRIDGE.LIST_CORPORATIONS;
	                
	                ArrayList<ModelObjectCorporation> listFiltered = new ArrayList<ModelObjectCorporation>();
	                
	                for (int i = 0; i < _listCorporations.size(); i++) {
	                	
	                	ModelObjectCorporation moCorporation = _listCorporations.get(i);
	                    String corporationName = moCorporation.getName().toLowerCase(new Locale("nl"));
	                    
	                    // A query longer than the name can never match. An empty query has length
	                    // 0 and indexOf("") returns 0, so every corporation is kept. For example,
	                    // "ab" keeps "Grab Co", because "grab co" contains "ab".
	                    if(textlength <= corporationName.length())
	                    	if(corporationName.indexOf(searchText) != -1)
	                    		listFiltered.add(moCorporation);
	                }
	                
	                // A new adapter on each keystroke; list positions then refer to the filtered
	                // list, which onListItemClick reads through the ListView.
	                setListAdapter(new AdapterCorporation(getBaseContext(), listFiltered));
	                _removeTextButton.setVisibility(_textSearch.getText().toString().length() == 0 ? View.INVISIBLE : View.VISIBLE);
	            }  
	        }); 
	    }
	}
	
	//Button to remove search-query
	public void onClick(View target) 
	{  
		// The clear button only acts in corporation mode, the only mode that shows the search
		// field.
		if(DATA_BRIDGE.LIST_SELECT_TYPE == DATA_BRIDGE.LIST_SELECT_TYPE_CORPORATIONS){
			
			if(target.equals(_removeTextButton)){
				// Clearing the text also fires onTextChanged, which restores the full list.
				_textSearch.setText("");
				_removeTextButton.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	//Choose item from list click listener
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Stored as a plain Object, so whoever reads RESULT_OBJECT must cast it to the type that
		// was listed.
		DATA_BRIDGE.RESULT_OBJECT = l.getItemAtPosition(position);
		finish();
	}
	
	//Set text in header
	private void setHeaderText(){

		// Both texts come from DATA_BRIDGE, so they must be set before launch.
		HeaderView headerText = (HeaderView)this.findViewById(R.id.header_view);
		headerText.setText(DATA_BRIDGE.HEADER_TEXT);
		headerText.setSubText(DATA_BRIDGE.HEADER_SUB_TEXT);
	}
}
