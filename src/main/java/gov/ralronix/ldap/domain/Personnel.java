package gov.ralronix.ldap.domain;

import com.jaltetix.ldap.annotations.LdapObject;
import com.jaltetix.ldap.annotations.MultipleLdapAttribute;
import com.jaltetix.ldap.annotations.RelativeDN;
import com.jaltetix.ldap.utility.LdapObjectBase;

import java.util.List;

import javax.naming.Name;

/**
 * A person in the directory: an inetOrgPerson entry whose cn is the id, with its fingerprint
 * codes.
 */
@LdapObject(objectClasses = { "inetOrgPerson" })
public class Personnel extends LdapObjectBase {

	private static final long serialVersionUID = 1L;

	@RelativeDN("cn")
	private String id;

	@MultipleLdapAttribute("fbcode")
	private List<String> fingerprintCodes;

	public Personnel(Name distinguishedName) {
		super(distinguishedName);
	}

	public String getId() {
		return id;
	}

	public List<String> getFingerprintCodes() {
		return fingerprintCodes;
	}
}
