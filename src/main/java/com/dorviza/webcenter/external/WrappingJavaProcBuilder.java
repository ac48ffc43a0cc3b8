/*
 * Holds a fixed command line and launches it on demand. Each start call runs every pre-start
 * action again, then starts a fresh process and layers the wrapper classes over it. The last class
 * in the list ends up outermost.
 */
package com.dorviza.webcenter.external;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Starts a Java program: runs the pre-start actions, launches the program on the VM and wraps the
 * process in each wrapper in turn, through the wrapper's (Process) constructor.
 */
public class WrappingJavaProcBuilder {

    private final Logger logger;
    private final List<PreStartAction> preStartActions;
    private final List<Class<? extends ProcessWrapper>> wrappers;
    private final List<String> command = new ArrayList<>();

    public WrappingJavaProcBuilder(Logger logger, List<PreStartAction> preStartActions,
            List<Class<? extends ProcessWrapper>> wrappers, VM vm, String classPath, List<String> vmOpts,
            List<String> mainAndArgs) {
        this.logger = logger;
        this.preStartActions = preStartActions;
        this.wrappers = wrappers;
        command.add(vm.java());
        command.addAll(vmOpts);
        command.add("-cp");
        command.add(classPath);
        command.addAll(mainAndArgs);
    }

    public ProcessWrapper start() throws IOException {
        for (PreStartAction action : preStartActions) {
            action.execute(logger);
        }
        logger.info("Starting " + command);
        ProcessWrapper process = new ProcessWrapper(new ProcessBuilder(command).start());
        for (Class<? extends ProcessWrapper> wrapper : wrappers) {
            try {
                process = wrapper.getConstructor(Process.class).newInstance(process);
            } catch (ReflectiveOperationException e) {
                // Destroys the process as wrapped so far, so a failed wrap leaves no child
                // running; a wrapper constructor that throws also lands here, as
                // InvocationTargetException.
                process.destroy();
                throw new IOException("Cannot wrap the process in " + wrapper.getName(), e);
            }
        }
        return process;
    }
}
