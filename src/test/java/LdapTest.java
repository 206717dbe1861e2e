/*
 * Runs the Ldap main class in a child JVM with this JVM's java binary and classpath, while the
 * base class serves the directory, and expects exit status 0 and auth:true in its combined output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.ralronix.ldap.dao.DirectoryTestSupport;

import java.io.File;
import java.util.Scanner;

import org.junit.Test;

public class LdapTest extends DirectoryTestSupport {

	/** Ldap calls System.exit, so it runs in a child JVM on the test classpath. */
	@Test
	public void programAuthenticatesTheAdmin() throws Exception {
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "Ldap")
				.redirectErrorStream(true).start();
		// The \A delimiter makes next() return the whole output as one token, and reading it
		// before waitFor keeps a full pipe from stalling the child.
		String output = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals(0, process.waitFor());
		assertTrue(output, output.contains("auth:true"));
	}
}
