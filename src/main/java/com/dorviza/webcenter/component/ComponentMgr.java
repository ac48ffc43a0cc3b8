/*
 * Declares the remote calls that look up a component by the id of a document version.
 */
package com.dorviza.webcenter.component;

/**
 * Remote view of the ComponentMgr bean.
 */
public interface ComponentMgr {

    ViewableComponent getViewableComponent(String docVerId);

    boolean isViewableComponent(String docVerId);
}
