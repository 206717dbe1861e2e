/*
 * Verifies and changes user passwords in an LDAP directory through Spring LDAP. Authentication
 * searches for an inetOrgPerson entry by cn and binds with the given password. A password change
 * resolves the user's DN, binds as that user with the old password, swaps the userPassword value,
 * then re-authenticates with the new one. changePassword needs setLdapTemplate to have run first.
 */
package gov.ralronix.ldap.dao;

import com.jaltetix.ldap.utility.LdapUtility;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.dao.IncorrectUpdateSemanticsDataAccessException;
import org.springframework.ldap.core.ContextSource;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.simple.SimpleLdapTemplate;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.support.LdapUtils;

public class EntityDaoImpl implements EntityDao {

	/**
	 * The template can come from field injection or from setLdapTemplate, but only the setter also
	 * fills contextSource.
	 */
	@Autowired(required = true)
	private SimpleLdapTemplate simpleLdapTemplate;

	private ContextSource contextSource;

	@Override
	public boolean authenticate(String userId, String password) {
		AndFilter filter = new AndFilter();
		// For userId "abc" this builds (&(objectclass=inetOrgPerson)(cn=abc)), searched from the
		// base of the template's context.
		filter.and(new EqualsFilter("objectclass", "inetOrgPerson")).and(new EqualsFilter("cn", userId));
		return simpleLdapTemplate.authenticate(DistinguishedName.EMPTY_PATH, filter.toString(), password);
	}

	@Override
	public boolean changePassword(String id, String oldPassword, String newPassword) {
		Name name = LdapUtility.findDistinguishedNameById(simpleLdapTemplate, id, null);
		if (name == null) {
			throw new EmptyResultDataAccessException("查無此ID(" + id + ")", 1);
		}
		String dn = name.toString();
		String attributeName = "userPassword";
		// Binding with the old password makes a wrong old password fail here, before any attribute
		// is touched.
		DirContext context = contextSource.getContext(dn, oldPassword);
		Attribute oldAttribute = new BasicAttribute(attributeName, oldPassword);
		ModificationItem delItem = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, oldAttribute);
		Attribute newAttribute = new BasicAttribute(attributeName, newPassword);
		ModificationItem addItem = new ModificationItem(DirContext.ADD_ATTRIBUTE, newAttribute);
		try {
			// The removal of the old value and the addition of the new one go in one request, in
			// that order.
			context.modifyAttributes(name, new ModificationItem[] { delItem, addItem });
		} catch (NamingException e) {
			throw new IncorrectUpdateSemanticsDataAccessException("密碼變更失敗", e);
		} finally {
			LdapUtils.closeContext(context);
		}
		return authenticate(id, newPassword);
	}

	@Override
	public boolean resetPassword(String id, String password) {
		throw new UnsupportedOperationException();
	}

	public void setLdapTemplate(SimpleLdapTemplate ldapTemplate) {
		this.simpleLdapTemplate = ldapTemplate;
		this.contextSource = LdapUtility.getContextSource(ldapTemplate);
	}
}
