/*
 * Stand-in for the debug engine's text reply listener (com.ti.debug.engine.events.types): told the outcome of a
 * request, "SUCCESS" or an error text.
 */
package com.ti.debug.engine.events.types;

public interface IStringEventListener
{
    void event(String status);
}
