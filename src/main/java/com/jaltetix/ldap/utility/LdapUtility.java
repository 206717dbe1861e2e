/*
 * Static helpers that map annotated classes onto LDAP through Spring LDAP and reflection. The
 * objectClasses of @LdapObject feed both search filters (makeObjectClassFilters) and the
 * objectclass attribute of built entries, while field annotations supply attribute names for
 * buildAttributes and getLdapAttributeName. findDistinguishedNameById runs a subtree search by cn
 * using the shared SUBTREE_SEARCH_CONTROLS and EMPTY_PROCESSOR. setProperties copies matching
 * Properties entries into bean setters. Apart from those two shared constants and the logger, no
 * state is kept between calls.
 */
package com.jaltetix.ldap.utility;

import com.jaltetix.ldap.annotations.LdapAttribute;
import com.jaltetix.ldap.annotations.LdapObject;
import com.jaltetix.ldap.annotations.MultipleLdapAttribute;
import com.jaltetix.ldap.annotations.RelativeDN;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.ldap.core.ContextSource;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextProcessor;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.simple.ParameterizedContextMapper;
import org.springframework.ldap.core.simple.SimpleLdapTemplate;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.Filter;

public final class LdapUtility {

	private LdapUtility() {
	}

	private static final Log log = LogFactory.getLog(LdapUtility.class);

	public static final SearchControls SUBTREE_SEARCH_CONTROLS = new SearchControls();

	static {
		// Subtree scope searches the base entry and everything below it.
		SUBTREE_SEARCH_CONTROLS.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// The mapper in findDistinguishedNameById casts each result to DirContextAdapter, which
		// Spring LDAP supplies only when the returning-object flag is set.
		SUBTREE_SEARCH_CONTROLS.setReturningObjFlag(true);
	}

	/**
	 * Does nothing; it fills the DirContextProcessor argument of the search overload when no
	 * request controls are needed.
	 */
	public static final DirContextProcessor EMPTY_PROCESSOR = new DirContextProcessor() {
		public void preProcess(DirContext ctx) throws NamingException {
		}

		public void postProcess(DirContext ctx) throws NamingException {

		}

	};

	/**
	 * For each bean property whose name is a key in properties, calls its setter with the raw
	 * String. For example, "port"="389" calls setPort("389"), which works only if that setter
	 * takes a String. A matching key with no setter, such as "class", gives a null write method.
	 * Every failure is rethrown as RuntimeException.
	 */
	public static void setProperties(Object object, Properties properties) {
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo(object.getClass());
			PropertyDescriptor[] propertyDescriptors = beanInfo
					.getPropertyDescriptors();
			for (PropertyDescriptor pd : propertyDescriptors) {
				String value = properties.getProperty(pd.getName());
				if (value != null) {
					Method writeMethod = pd.getWriteMethod();
					writeMethod.invoke(object, value);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 依ID查詢出 Name 物件
	 */
	public static Name findDistinguishedNameById(
			SimpleLdapTemplate simpleLdapTemplate, final String id,
			Filter filter) {
		log.info("BEGIN - findDistinguishedNameById()");
		// Joins the optional caller filter with cn=id; e.g. filter (objectClass=person) and id
		// "bob" encode to (&(objectClass=person)(cn=bob)).
		AndFilter andFilter = new AndFilter();
		if (filter != null) {
			andFilter.and(filter);
		}
		andFilter.and(new EqualsFilter("cn", id));
		if (log.isDebugEnabled()) {
			log.debug("id : " + id);
			if (filter != null) {
				log.debug("filter : " + filter.encode());
			}
			log.debug("andFilter : " + andFilter.encode());
		}

		// Searches from the empty path, i.e. the context source's base, through the whole subtree,
		// keeping only each hit's DN.
		List<Name> list = simpleLdapTemplate.search(DistinguishedName.EMPTY_PATH, //
				andFilter.encode(), //
				LdapUtility.SUBTREE_SEARCH_CONTROLS, //
				new ParameterizedContextMapper<Name>() {
					public Name mapFromContext(Object ctx) {
						DirContextAdapter context = (DirContextAdapter) ctx;
						return context.getDn();
					}
				}, LdapUtility.EMPTY_PROCESSOR);
		// Zero matches return null and more than one throws with expected 1 and the actual count,
		// so a non-null result is the single matching DN.
		if (list.size() == 0) {
			return null;
		} else if (list.size() > 1) {
			throw new IncorrectResultSizeDataAccessException("此ID有重覆(" + id
					+ "", 1, list.size());
		}
		if (log.isDebugEnabled()) {
			log.debug("result list : " + list);
		}
		log.info("END - findDistinguishedNameById()");
		return list.get(0);
	}

	public static ContextSource getContextSource(
			SimpleLdapTemplate simpleLdapTemplate) {
		// The cast assumes the wrapped operations object is an LdapTemplate; any other
		// implementation throws ClassCastException.
		return ((LdapTemplate) simpleLdapTemplate.getLdapOperations())
				.getContextSource();
	}

	public static <T> AndFilter makeObjectClassFilters(Class<T> clazz) {
		String[] objectClasses = LdapUtility.getObjectClasses(clazz);
		AndFilter filter = new AndFilter();
		for (String objectClass : objectClasses) {
			filter.and(new EqualsFilter("objectClass", objectClass));
		}
		return filter;
	}

	public static String[] getObjectClasses(Class<?> clazz) {
		// getAnnotation returns null when clazz lacks @LdapObject, so this then throws
		// NullPointerException.
		return clazz.getAnnotation(LdapObject.class).objectClasses();
	}

	/**
	 * 依Class 回傳LDAP資料表中的欄位名稱
	 */
	public static String getLdapAttributeName(Class<?> clazz, String fieldName)
			throws SecurityException, NoSuchFieldException {
		log.info("BEGIN - getLdapAttributeName()");
		if (log.isDebugEnabled()) {
			log.debug("clazz : " + clazz);
			log.debug("fieldName : " + fieldName);
		}
		// getDeclaredField searches only clazz itself, so a field inherited from a superclass
		// throws NoSuchFieldException.
		Field field = clazz.getDeclaredField(fieldName);
		Annotation[] annotations = field.getAnnotations();
		String result = null;
		// If a field has more than one of these annotations, the last in getAnnotations order
		// wins; with none, null is returned.
		for (Annotation annotation : annotations) {
			if (annotation instanceof RelativeDN) {
				result = ((RelativeDN) annotation).value();
			}
			if (annotation instanceof LdapAttribute) {
				result = ((LdapAttribute) annotation).value();
			}
			if (annotation instanceof MultipleLdapAttribute) {
				result = ((MultipleLdapAttribute) annotation).value();
			}

		}

		if (log.isDebugEnabled()) {
			log.debug("result : " + result);
		}
		log.info("END - getLdapAttributeName()");

		return result;

	}

	/**
	 * Starts with the objectclass attribute, then adds an attribute for each declared field
	 * annotated with LdapAttribute (one value) or MultipleLdapAttribute (list). Fields with
	 * neither, including RelativeDN-only fields and superclass fields, are skipped.
	 */
	public static <T> Attributes buildAttributes(Class<T> clazz, T object) {
		try {
			Attributes attributes = new BasicAttributes();
			attributes.put(setObjectClassAttributes(clazz));
			for (Field field : clazz.getDeclaredFields()) {
				for (Annotation annotation : field.getAnnotations()) {
					if (annotation instanceof LdapAttribute) {
						setAttributeByFieldValue(attributes, object, field,
								annotation);
					} else if (annotation instanceof MultipleLdapAttribute) {
						setAttributeByFieldValues(attributes, object, field,
								(MultipleLdapAttribute) annotation);
					}
				}
			}
			return attributes;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	private static <T> BasicAttribute setObjectClassAttributes(Class<T> clazz) {
		// A class without @LdapObject yields an objectclass attribute with no values.
		BasicAttribute attribute = new BasicAttribute("objectclass");
		for (Annotation annotation : clazz.getAnnotations()) {
			if (annotation instanceof LdapObject) {
				LdapObject ldapObject = (LdapObject) annotation;
				for (String objectClass : ldapObject.objectClasses()) {
					attribute.add(objectClass);
				}
			}
		}
		return attribute;
	}

	/**
	 * 單數欄位內容加入Attribute
	 */
	private static void setAttributeByFieldValue(Attributes attributes,
			Object object, Field field, Annotation annotation)
			throws SecurityException, IllegalArgumentException,
			NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {
		// Needed to read private fields; without it field.get throws IllegalAccessException.
		field.setAccessible(true);
		Object value = field.get(object);
		// Null fields are left out rather than written as empty attributes; put replaces any
		// earlier attribute with the same name.
		if (value != null) {
			attributes.put(getAnnotationValue(annotation), value);
		}
	}

	/**
	 * 複數欄位內容加入Attribute
	 */
	private static void setAttributeByFieldValues(Attributes attributes,
			Object object, Field field, MultipleLdapAttribute annotation)
			throws SecurityException, IllegalArgumentException,
			NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {
		// Each list element becomes one value. A null or non-List field adds nothing, an empty
		// list adds a valueless attribute, and BasicAttribute is unordered, so ["a","a"] stores
		// one value.
		BasicAttribute attribute = new BasicAttribute(
				getAnnotationValue(annotation));
		field.setAccessible(true);
		Object value = field.get(object);
		if (value != null && value instanceof List) {
			@SuppressWarnings("rawtypes")
			List list = (List) value;
			for (Object o : list) {
				attribute.add(o);
			}
			attributes.put(attribute);
		}
	}

	/**
	 * 抽出 Annotation 中 value 內容
	 */
	private static String getAnnotationValue(Annotation annotation)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// Calls value() reflectively so one helper serves every field annotation here; the String
		// cast holds because each declares String value().
		Method method = annotation.annotationType().getDeclaredMethod("value");
		return (String) method.invoke(annotation);
	}

}
