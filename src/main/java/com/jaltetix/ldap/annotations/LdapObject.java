/*
 * Class-level runtime annotation listing objectClass values, which LdapUtility uses for search
 * filters and new-entry attributes.
 */
package com.jaltetix.ldap.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface LdapObject {
	String[] objectClasses();

}
