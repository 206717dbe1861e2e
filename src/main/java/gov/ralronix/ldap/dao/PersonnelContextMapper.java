/*
 * Builds a Personnel from a directory entry by reflection. It passes the entry's DN to the
 * constructor, then fills each field declared on Personnel that carries a RelativeDN,
 * LdapAttribute or MultipleLdapAttribute annotation. Inherited fields are not seen.
 */
package gov.ralronix.ldap.dao;

import com.jaltetix.ldap.annotations.LdapAttribute;
import com.jaltetix.ldap.annotations.MultipleLdapAttribute;
import com.jaltetix.ldap.annotations.RelativeDN;

import gov.ralronix.ldap.domain.Personnel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;

import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.simple.ParameterizedContextMapper;

/**
 * Context Mapper for Personnel.
 * 
 */
public class PersonnelContextMapper implements ParameterizedContextMapper<Personnel> {

	@Override
	public Personnel mapFromContext(Object ctx) {
		DirContextAdapter context = (DirContextAdapter) ctx;
		Personnel personnel = new Personnel(context.getDn());
		Field[] fields = Personnel.class.getDeclaredFields();
		for (Field field : fields) {
			// Annotations are checked in this order and the first one found wins, so a field
			// carrying several is filled only once.
			RelativeDN relativeDN = field.getAnnotation(RelativeDN.class);
			if (relativeDN != null) {
				field.setAccessible(true);
				// The relative DN part is read as an ordinary attribute of the entry, not parsed
				// from the DN.
				setFieldValue(personnel, field, context, relativeDN.value());
				continue;
			}
			LdapAttribute ldapAttribute = field.getAnnotation(LdapAttribute.class);
			if (ldapAttribute != null) {
				field.setAccessible(true);
				setFieldValue(personnel, field, context, ldapAttribute.value());
				continue;
			}
			MultipleLdapAttribute multipleLdapAttribute = field.getAnnotation(MultipleLdapAttribute.class);
			if (multipleLdapAttribute != null) {
				field.setAccessible(true);
				setFieldValues(personnel, field, context, multipleLdapAttribute.value());
				continue;
			}
		}
		return personnel;
	}

	private void setFieldValue(Personnel personnel, Field field, DirContextAdapter context, String attributeName) {
		try {
			// getObjectAttribute returns null when the entry lacks the attribute, so an absent
			// attribute sets the field to null.
			field.set(personnel, context.getObjectAttribute(attributeName));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void setFieldValues(Personnel personnel, Field field, DirContextAdapter context, String attributeName) {
		try {
			List<Object> result = new ArrayList<Object>();
			Attribute attribute = context.getAttributes().get(attributeName);
			// An absent attribute leaves the field as the constructor set it. Otherwise the field
			// gets a list of every value, and a field that cannot hold a List fails as a
			// RuntimeException.
			if (attribute != null) {
				for (NamingEnumeration<?> values = attribute.getAll(); values.hasMore();) {
					result.add(values.next());
				}
				field.set(personnel, result);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
