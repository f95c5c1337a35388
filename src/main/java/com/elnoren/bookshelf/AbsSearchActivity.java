package com.elnoren.bookshelf;

import com.elnoren.core.DefaultActivity;

/**
 * A screen with a search bar: the search key (onSearchRequested) shows the bar, and a screen
 * that is a SearchBarControl.SearchBarActionListener gets the key words searched.
 * Subclasses look up their views in injectViews().
 */
public abstract class AbsSearchActivity extends DefaultActivity {

    private SearchBarControl searchBarControl;

    protected abstract void injectViews();

    @Override
    public boolean onSearchRequested() {
        if (searchBarControl == null) {
            searchBarControl = new SearchBarControl(this);
            if (this instanceof SearchBarControl.SearchBarActionListener) {
                searchBarControl.setSearchBarActionListener((SearchBarControl.SearchBarActionListener) this);
            }
        }
        searchBarControl.show(true);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (searchBarControl != null) {
            searchBarControl.show(false);
        }
        super.onDestroy();
    }
}
