/*
 * Checks ComponentMgr's view of a component version from the document fixture. The view gives its
 * reference attributes with their versions in order, a version with no references yields null and
 * false, and calls from many threads at once give the same answers. The server boots once per
 * class, and the fixture loads before the bean is looked up.
 */
package com.dorviza.webcenter.component;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.DocumentFixture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ComponentMgrBeanTest {

    private static TestServer server;
    private static ComponentMgr bean;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        bean = server.bean("ComponentMgr", ComponentMgr.class);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void givesTheReferencedVersionsInTheirOrder() {
        ViewableComponent component = bean.getViewableComponent(DocumentFixture.COMPONENT);
        // the "Spares" reference attribute holds no versions and is left out
        assertEquals(1, component.getDocumentReferences().size());
        // getDocumentReferences is a map; with size 1, taking the first value gives the only
        // reference.
        ViewableComponentDocumentReference layers = component.getDocumentReferences().values().iterator().next();
        assertEquals("Layers", layers.getName());
        // The lists are compared with equals, so FRONT, LID, BACK must also come in that order.
        assertEquals(Arrays.asList(DocumentFixture.FRONT, DocumentFixture.LID, DocumentFixture.BACK),
                layers.getDocVersions().stream().map(ViewableComponentDocVersion::getDocVerId).collect(Collectors.toList()));
        assertTrue(bean.isViewableComponent(DocumentFixture.COMPONENT));
    }

    @Test
    public void aVersionWithoutReferencesIsNoComponent() {
        assertNull(bean.getViewableComponent(DocumentFixture.FRONT));
        assertFalse(bean.isViewableComponent(DocumentFixture.FRONT));
        // An id with no row gives false rather than an exception.
        assertFalse(bean.isViewableComponent("00001_0000099999"));
    }

    @Test
    public void answersConcurrentCallsAlike() throws Exception {
        // 8 threads run 320 calls, 160 of each kind, so calls overlap on the same bean.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Callable<Boolean>> calls = new ArrayList<>();
        for (int i = 0; i < 160; i++) {
            calls.add(() -> bean.getViewableComponent(DocumentFixture.COMPONENT) != null);
            calls.add(() -> bean.isViewableComponent(DocumentFixture.COMPONENT));
        }
        try {
            // invokeAll returns once all calls have ended. get wraps any exception a call threw in
            // ExecutionException, which fails the test.
            for (Future<Boolean> answer : pool.invokeAll(calls)) {
                assertTrue(answer.get());
            }
        } finally {
            // The pool is shut down in finally, so its threads end even when an assertion fails.
            pool.shutdown();
        }
    }
}
