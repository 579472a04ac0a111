/*
 * Stand-in for CDT's DSF annotation org.eclipse.cdt.dsf.service.DsfServiceEventHandler: marks the methods of a
 * service event listener that DsfSession.dispatchEvent calls with the events of their parameter type.
 */
package org.eclipse.cdt.dsf.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DsfServiceEventHandler
{
}
