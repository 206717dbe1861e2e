/*
 * Runtime annotation naming the relative-DN attribute; getLdapAttributeName returns it, while
 * buildAttributes adds no attribute for it.
 */
package com.jaltetix.ldap.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD,ElementType.METHOD})
@Documented
public @interface RelativeDN {
	String value();
}
