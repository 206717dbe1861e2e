package gov.ralronix.ldap.dao;

/**
 * Entity Dao, shared interface for authentication and password handling.
 *
 */
public interface EntityDao {

	/**
	 * Authenticate User.
	 * 
	 * @param userId
	 * @param password
	 * @return True if password match for specific user. 
	 */
	public boolean authenticate(String userId, String password);
	
	/**
	 * Change Password.
	 * 
	 * @param userId
	 * @param oldPassword 
	 * @param newPassword
	 * @return True if the user can authenticate with the new password afterwards.
	 */
	public boolean changePassword(String userId, String oldPassword, String newPassword);
	
	/**
	 * Reset Password.
	 * 
	 * @param userId
	 * @param newPassword
	 */
	public boolean resetPassword(String userId, String newPassword);

}
