/*
 * Checks that ListFilter.filter returns the entries its predicate accepts, in their original
 * order, and leaves the input list unchanged.
 */
package com.cisco.veop.sf_ui.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListFilterTest {

    @Test
    public void keepsPassingEntriesInInputOrderAndLeavesTheInputAlone() {
        List<Integer> input = Arrays.asList(5, 2, 8, 1, 6);

        List<Integer> filtered = ListFilter.filter(input, value -> value > 4);

        assertEquals(Arrays.asList(5, 8, 6), filtered);
        assertEquals(Arrays.asList(5, 2, 8, 1, 6), input);
    }
}
