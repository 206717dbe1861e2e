/*
 * Runtime annotation naming the LDAP attribute for a field or method; LdapUtility reads it from
 * fields by reflection.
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
public @interface LdapAttribute {
	String value();
}
