/*
 * A pre-start step that asks any running instance to shut down over JMX, then waits five seconds
 * before the new process is started.
 */
package com.dorviza.webcenter.external.alternate;

import com.dorviza.webcenter.external.PreStartAction;

import java.rmi.ConnectException;
import java.rmi.UnmarshalException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KillExistingAlternate implements PreStartAction {

    private static final long TIMETOWAIT = 5000;

    public void execute(Logger logger) {
        logger.info("Will try to kill existing Alternate Jboss");
        try {
            AlternateProcWrap.stopAlternateJBoss();
        }
        catch (UnmarshalException e){
            logger.info("Expected UnmarshalException arrived");
        }
        catch (ConnectException e1){
            // Nothing accepted the connection, for instance when no earlier instance is running.
            logger.info("Expected ConnectException arrived");
        }
        catch (Exception e){
            // Every failure is only logged, so the launch always goes on.
            logger.info("recieved other exception: "+ e);
        }
        try {
            // The wait happens whether or not a server answered, giving a stopped instance time to
            // exit.
            Thread.sleep(TIMETOWAIT);
        } catch (InterruptedException e) {
            logger.log(Level.SEVERE, "Unexpected interruption", e);
        }
    }
}
