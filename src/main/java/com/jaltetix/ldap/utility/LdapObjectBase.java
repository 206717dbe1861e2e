/*
 * Base class for mapped entries that holds the distinguished name given to the constructor and
 * offers Object's shallow clone, so clones share the same Name.
 */
package com.jaltetix.ldap.utility;

import java.io.Serializable;

import javax.naming.Name;

public abstract class LdapObjectBase implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private Name distinguishedName;

	protected LdapObjectBase(Name distinguishedName) {
		this.distinguishedName = distinguishedName;
	}

	public Name getDistinguishedName() {
		return this.distinguishedName;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
