package com.cisco.veop.sf_ui.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListFilter
    {
    //////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    //////////////////////////////////////////////////////////////////////

    /**
     * Filter the entries in the given list
     * 
     * @param list
     *   The list to filter
     * 
     * @param filterMethod
     *   A method to test the ability of each entry to pass the filter
     * 
     * @return
     *   A filtered list
     */
    public static < T > List< T > filter( Collection< T > list , Filter< T > filterMethod )
        {
        // Returns a new list in input order; the input is left unchanged, and an empty input gives
        // an empty list.
        List< T > filtered = new ArrayList<>();
        
        for ( T entry : list )
            {
            if ( filterMethod.test( entry ) )
                {
                filtered.add( entry );
                }
            }
        
        return filtered;
        }
    }
