/*
 * Callback that takes one input and returns nothing.
 */
package com.sencha.util.functional;

public interface Action<T>
{
    void process (T input);
}
