/*
 * Marks a field whose List value LdapUtility.buildAttributes turns into one multi-valued LDAP
 * attribute named by value.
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
public @interface MultipleLdapAttribute {
	String value();
	boolean ignoreNonExisting() default false;
}
