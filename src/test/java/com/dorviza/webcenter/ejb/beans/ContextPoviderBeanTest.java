/*
 * Boots an embedded TestServer once for the class and takes the deployed ContextPoviderBean from
 * it, so all tests share one server that is closed in stop. Each test hands the bean a lambda and
 * checks what the lambda saw. A synchronous execInContext call gives the lambda a context whose
 * JDBC connection is closed once the call returns. The async variants run on a named pool thread
 * and deliver the lambda's value through the returned future, with or without a delay.
 * LocalBeanFinder can reach another deployed bean from inside such a context.
 */
package com.dorviza.webcenter.ejb.beans;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.src.root.CompanyTypeTMBean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ContextPoviderBeanTest {

    private static TestServer server;
    private static ContextPoviderBean bean;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        bean = server.bean("ContextPoviderBean", ContextPoviderBean.class);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void runsInASetUpContextAndReleasesIt() throws Exception {
        // The lambda can only capture effectively final locals, so a one-slot array carries the
        // connection out to be checked after the context has been released.
        Connection[] used = new Connection[1];
        int one = bean.execInContext(ctx -> {
            used[0] = ctx.getConnection();
            try (Statement stmt = used[0].createStatement();
                    ResultSet rs = stmt.executeQuery("SELECT ID FROM WEBCENTER.ONEROW_TABLE")) {
                // The result of next() is not checked, because the table is expected to hold
                // exactly one row; the assert on the returned value catches a wrong or missing
                // row.
                rs.next();
                return rs.getInt(1);
            }
        });
        assertEquals(1, one);
        // isClosed is asked only after execInContext has returned, so it shows that the bean
        // releases the connection it handed to the lambda.
        assertTrue(used[0].isClosed());
    }

    @Test
    public void runsOnThePoolAndTheFutureGivesTheResult() throws Exception {
        // Joining the thread name and the context's site ID in one string proves both where the
        // lambda ran and that a context was set up on that thread. The 10 second limit on get
        // makes a lost task fail the test instead of hanging it.
        String thread = bean.asyncExecInContextDaemon(ctx -> Thread.currentThread().getName() + ctx.getSiteID())
                .getFuture().get(10, TimeUnit.SECONDS);
        assertTrue(thread, thread.startsWith("ContextPoviderBean-Async") && thread.endsWith("00001"));
        // The overload with a delay of 10 milliseconds must still complete the future with the
        // lambda's own value.
        assertEquals("later", bean.asyncExecInContextDaemon(ctx -> "later", 10, TimeUnit.MILLISECONDS)
                .getFuture().get(10, TimeUnit.SECONDS));
    }

    @Test
    public void localBeanFinderFindsTheDeployedBean() throws Exception {
        String admin = TestServer.session(TestServer.ADMIN);
        CompanyTypeTMBean found = bean.execInContext(ctx -> LocalBeanFinder.find(CompanyTypeTMBean.class));
        // The found reference is used at once, so a failed lookup would already break here; for
        // this ID the bean is expected to answer null rather than throw.
        assertNull(found.findById(admin, "00001_0000099999"));
    }
}
