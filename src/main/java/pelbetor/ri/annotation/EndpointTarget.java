/*
 * Marks a method as the handler for a named request target, read at runtime through reflection.
 */
package pelbetor.ri.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EndpointTarget
{ public String target() default "__notarget__"; }
