/*
 * Instrumentation test placeholder that asserts two equal constants, so it always passes.
 */
package test;

import android.test.InstrumentationTestCase;

public class ExampleTest extends InstrumentationTestCase {
	public void test() throws Exception {
	    final int expected = 1;
	    final int reality = 1;
	    assertEquals(expected, reality);
	}
}
