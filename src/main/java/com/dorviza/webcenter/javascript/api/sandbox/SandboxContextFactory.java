/*
 * Builds Rhino contexts that run scripts in interpreted mode under a class filter, a stack-depth
 * cap and an optional instruction budget. The setters store limits on the factory, and makeContext
 * copies them into every new context. Rhino then reports executed instructions to
 * observeInstructionCount, which adds them to that context's own counter and aborts the script
 * once the budget is passed.
 */
package com.dorviza.webcenter.javascript.api.sandbox;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;

class SandboxContextFactory extends ContextFactory {
    private final static Logger log = LogMgr.getLogger(SandboxContextFactory.class);
    private final static int INSTRUCTION_OBSERVER_THRESHOLD = 100000;
    private ClassShutter classShutter;
    private int maxStackDepth;
    /**
     * Zero or a negative value disables the instruction limit.
     */
    private long maxInstructionCount;
  
    /**
     * Context subclass that carries a running instruction total, so each context is counted
     * separately and starts at zero.
     */
    private class SandboxedContext extends Context {
      private long instructions = 0;
      SandboxedContext() { super(SandboxContextFactory.this); }
      long getInstructions() { return instructions; }
      void setInstructions(final long instructions) { this.instructions = instructions; }
    }
  
    public void setClassShutter(final ClassShutter classShutter) { this.classShutter = classShutter; }
    public void setMaxStackDepth(final int maxStackDepth) throws IllegalArgumentException {
        // Values of 1 and above are accepted.
        if (maxStackDepth < 1) {
            throw new IllegalArgumentException("Maximum Stack Depth should be larger than 1");
        }
        this.maxStackDepth = maxStackDepth;
    }
    public void setMaxInstructionCount(final long maxInstructionCount) { this.maxInstructionCount = maxInstructionCount; }
  
    @Override
    protected Context makeContext() {
        SandboxedContext cx = new SandboxedContext();
        SandboxWrapFactory wrapFactory = new SandboxWrapFactory();
        wrapFactory.setJavaPrimitiveWrap(false);
        cx.setWrapFactory(wrapFactory);
        cx.setClassShutter(classShutter);
        // Level -1 selects the Rhino interpreter, which instruction observation and the
        // interpreter stack-depth limit set next both need, so this call has to come before that
        // one.
        cx.setOptimizationLevel(-1);
        cx.setMaximumInterpreterStackDepth(maxStackDepth);
        // Rhino calls observeInstructionCount about once per this many executed instructions,
        // passing the count since the previous call.
        cx.setInstructionObserverThreshold(INSTRUCTION_OBSERVER_THRESHOLD);
        return cx;
    }

    @Override
    protected void observeInstructionCount(final Context cx, final int instructionCount) {
      if (cx instanceof SandboxedContext) {
        SandboxedContext context = (SandboxedContext)cx;
        long newNumberOfInstructions = context.getInstructions() + (long)instructionCount;
        log.log(Level.FINE, "Current number of instructions " + newNumberOfInstructions);
        // With a budget of 250000, the calls at 100000 and 200000 pass and the third brings the
        // total to 300000 and throws, so a script can run up to one threshold past the budget. The
        // total is not stored when throwing.
        if (maxInstructionCount > 0 && newNumberOfInstructions > maxInstructionCount) {
          // throwAsScriptRuntimeEx throws by itself; the outer throw only marks that this path
          // never continues.
          throw Context.throwAsScriptRuntimeEx(new EvaluatorException("Maximum instruction count " + maxInstructionCount + " reached: " + newNumberOfInstructions));
        }
        context.setInstructions(newNumberOfInstructions);
      }
      super.observeInstructionCount(cx, instructionCount);
    }
}
