/*
 * Hosts a filter panel for search results, with three spinners for search field, ordering and
 * language plus a secondary search box. onCreate inflates the layout, locates the widgets and only
 * then fills the spinners, since initSpinner dereferences the spinner fields set by
 * initFilterView. One shared selection listener records in sortType which spinner reported a
 * selection last and remembers each spinner's position. A language change also calls setSpinner
 * for the field spinner with the array matching the new language and resets the remembered field
 * position.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.R;

public class SearchFilterActivity extends DefaultActivity{
    
    private LinearLayout 
        llFilterView,
        llSecondSearch;
    private EditText etSecondSearch;
    private Spinner  spAllField;
    private Spinner spRelation;
    private Spinner spLanguage;
    private View filterView;
    
    protected final int LANGUAGECHINESE = 0;
    protected final int LANGUAGEFOREIGN = 1;
    protected final int  RELATION = 0;
    
    protected final int  TIME = 1;
    protected final int  ALLFIELD = 0;
    protected final int  ALLFIELD_BOOK_NAME = 1;
    protected final int  ALLFIELD_BOOK_AUTHOR = 2;
    
    protected final int  ALLFIELD_BOOKCH_SUBTITLE = 3;
    protected final int  ALLFIELD_BOOKEN_CATELOG = 3;
    
    protected final int ALLFIELD_JOUR_TITLE = 1;
    protected final int ALLFIELD_JOUR_AUTHOR = 2;
    protected final int ALLFIELD_JOUR_NAME = 3;
    protected final int ALLFIELD_JOURCH_AUTHOR_UNIT = 4;
    protected final int ALLFIELD_JOURCH_CATELOG = 5;
    
    protected final int ALLFIELD_JOUREN_CATELOG = 4;
    
    /**
     * Unlike the constants above, these are mutable instance fields; sortType holds one of them,
     * starting at SORT_RELATIN.
     */
    protected int SORT_RELATIN = 0;
    protected int SORT_TIME = 1;
    protected int SORT_SECOND_SEARCH = 2;
    protected int SORT_ALL_FIELD = 3;
    protected int SORT_LANGUAGE = 4;
    
    protected int sortType = SORT_RELATIN;
    
    /**
     * Last known positions per spinner all start at 0, so a selection callback at position 0
     * stores nothing new.
     */
    protected int lastSpAllFieldPostion = 0;
    protected int lastSpRelation = 0;
    protected int lastSpLanguage = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_filter_view);
        
        initFilterView();
        
        initSpinner();
    }

    private void initSpinner() {


            // The field spinner starts with all_field_bookch, the same array the language listener
            // picks again for language position 0.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    this, R.array.all_field_bookch, R.layout.spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spAllField.setAdapter(adapter);

            adapter = ArrayAdapter.createFromResource(
                    this, R.array.by_relation, R.layout.spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spRelation.setAdapter(adapter);

            adapter = ArrayAdapter.createFromResource(
                    this, R.array.by_language, R.layout.spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spLanguage.setAdapter(adapter);

            // All three spinners share spListener, which tells them apart by comparing the parent
            // view.
            spAllField.setOnItemSelectedListener( spListener );
            spRelation.setOnItemSelectedListener( spListener );
            spLanguage.setOnItemSelectedListener( spListener );
    }
    
    private AdapterView.OnItemSelectedListener spListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int postion, long id) {
            if (parent.equals(spAllField)) {
                sortType = SORT_ALL_FIELD;
                if ( lastSpAllFieldPostion != postion ) {
                    lastSpAllFieldPostion = postion;
                }
            } else if (parent.equals(spRelation)) {
                sortType = SORT_RELATIN;
                if (lastSpRelation != postion) {
                    lastSpRelation = postion;
                }
            }else if (parent.equals(spLanguage)) {
                sortType = SORT_LANGUAGE;
                if (lastSpLanguage != postion ){
                    if (postion == 0 ) {
                        setSpinner(spAllField, R.array.all_field_bookch);
                    } else {
                        setSpinner(spAllField, R.array.all_field_booken);
                    }
                    lastSpLanguage = postion;
                    // The field spinner is being handed a new array, so the stored field position
                    // is reset to its first entry.
                    lastSpAllFieldPostion = 0;
                }
            } 
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            
        }
    };
    
    private void setSpinner(Spinner spinner, int arrayRes){
        
    }
    
    /**
     * Builds an adapter configured the same way as those in initSpinner, with spinner_item rows
     * and the platform dropdown layout.
     */
    protected ArrayAdapter<CharSequence> getSpinnerAdapter(int res){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, res, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
    
    private void initFilterView() {
        
        // Lookups start from the activity's content root, which holds the layout set in onCreate.
        filterView = findViewById(android.R.id.content);
        
        llFilterView = (LinearLayout) filterView.findViewById(R.id.llFilterView);
        
        etSecondSearch = (EditText) filterView.findViewById(R.id.etSecondSearch);
        
        View allFields = filterView.findViewById(R.id.loAllField);
        // Each spinner sits in its own included container and shares the id R.id.spinner, so it
        // must be looked up inside that container rather than from the root.
        spAllField = (Spinner) allFields.findViewById(R.id.spinner);
        
        View relations = filterView.findViewById(R.id.loRelation);
        spRelation = (Spinner) relations.findViewById(R.id.spinner);
        
        View language = filterView.findViewById(R.id.loLanguage);
        spLanguage = (Spinner) language.findViewById(R.id.spinner);
        
        llSecondSearch = (LinearLayout) filterView.findViewById(R.id.llSecondSearch);
    }
}
