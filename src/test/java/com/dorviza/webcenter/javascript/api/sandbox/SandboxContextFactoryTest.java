/*
 * Runs each script in a new SandboxContextFactory whose class shutter admits only
 * java.lang.Integer, with a stack depth of 50 and a cap of 1,000,000 instructions, and checks that
 * an allowed call works while the limits and the shutter raise Rhino errors.
 */
package com.dorviza.webcenter.javascript.api.sandbox;

import org.junit.Test;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class SandboxContextFactoryTest {

    private static Object run(String script) {
        SandboxContextFactory factory = new SandboxContextFactory();
        // Any Java class name other than java.lang.Integer is refused.
        factory.setClassShutter(name -> name.equals("java.lang.Integer"));
        factory.setMaxStackDepth(50);
        factory.setMaxInstructionCount(1_000_000);
        // A fresh factory and standard scope per script, so no script sees another's state.
        return factory.call(cx -> cx.evaluateString(cx.initStandardObjects(), script, "script", 1, null));
    }

    @Test
    public void runsAScript() {
        // parseInt('40') + 2 gives 42; the result is read through Number because the script's
        // number may come back as a Double.
        assertEquals(42, ((Number) run("java.lang.Integer.parseInt('40') + 2")).intValue());
    }

    @Test
    public void stopsAScriptPastTheInstructionCapOrTheStackDepth() {
        // An endless loop passes the instruction cap, and endless recursion passes depth 50; both
        // end in EvaluatorException.
        assertThrows(EvaluatorException.class, () -> run("while (true) {}"));
        assertThrows(EvaluatorException.class, () -> run("function f(n) { return f(n + 1); } f(0)"));
    }

    @Test
    public void refusesAClassTheShutterDoesNotAllowAndHidesGetClass() {
        assertThrows(EcmaError.class, () -> run("java.lang.System.getProperty('user.home')"));
        // getClass is refused even on an Integer the shutter allows.
        assertThrows(EcmaError.class, () -> run("new java.lang.Integer(5).getClass()"));
    }
}
