// Stand-in for AppDynamics' InfoPoint annotation (marks a method whose calls the agent tracks).
package com.appdynamics.eumagent.runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface InfoPoint {
}
