/*
 * Makes new modifiable ArrayLists from given items or from a collection.
 */
package com.sencha.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CollectionUtil
{
    /**
     * A new, modifiable list of the items.
     */
    @SafeVarargs
    public static <T> List<T> wrap (T... items)
    {
        List<T> list = new ArrayList<> ();
        Collections.addAll (list, items);
        return list;
    }

    public static <T> List<T> wrap (Collection<T> items)
    {
        // A copy in the collection's iteration order; later changes to either leave the other
        // alone.
        return new ArrayList<> (items);
    }
}
